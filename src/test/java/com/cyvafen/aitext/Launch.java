/*
 * Starts MainActivity under Robolectric with native graphics and lets 1.5 s of real time play. It
 * then prints which top-level screens are visible and the text of each chat block, and renders the
 * decor view into target/screenshot.png.
 */
package com.cyvafen.aitext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: `mvn test -Dtest=Launch`. Prints the visible screens and the
 * chat, and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = StoryTest.launch();
        // Passes 1.5 s of wall and looper time so the timed blocks can add their messages before
        // anything is printed.
        MainActivityTest.play(1500);
        for (String name : new String[]{"splash_screen", "menu_screen", "choose_screen", "adViewLayout", "likes"}) {
            // Resolves ids by name at run time; an unknown name gives id 0, findViewById then
            // returns null and the next line throws.
            View v = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            System.out.println(name + ": " + (v.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        for (View block : StoryTest.chat(activity)) {
            System.out.println("chat: " + StoryTest.text(block));
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out by the launch.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist, as it
        // does in a Maven run.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
