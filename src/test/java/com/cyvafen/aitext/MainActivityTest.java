package com.cyvafen.aitext;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Blocks wait on the wall clock, so time passes for real while the main looper runs. */
    static void play(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void startShowsMenuAndFirstBlock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        play(1500);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_screen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_screen).getVisibility());
        ListView messages = activity.findViewById(R.id.messages);
        assertEquals(1, messages.getAdapter().getCount());
        View block = (View) messages.getAdapter().getItem(0);
        assertEquals("Hello. I am the face that talks.", ((TextView) block.findViewById(R.id.question)).getText().toString());
    }
}
