/*
 * Robolectric tests that drive MainActivity through the menu, the face chooser, the back button,
 * the store link, and the music and ad helpers. They check view visibility, drawables by resource
 * id, started intents, dialogs and log lines. The static helpers here are shared with StoryTest
 * and Launch: play advances the main looper in step with real time, logged counts log messages,
 * and image reads a switcher's current picture. Most tests start from StoryTest.launch, which sets
 * up the activity and idles six seconds of looper time.
 */
package com.cyvafen.aitext;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvafen.aitext.Blocks.TypingBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.cyvafen.aitext.StoryTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Blocks wait on the wall clock, so time passes for real while the main looper runs. */
    static void play(long ms) {
        // Each slice runs the looper tasks due in the next 100 ms of looper time and then sleeps
        // 100 ms, so System.currentTimeMillis, which the blocks read, also moves on; play(1500)
        // makes about 15 slices.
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

    static int logged(String tag, String text) {
        int n = 0;
        // Counts every message logged under the tag that contains text as a substring, over all
        // logs captured so far in the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) n++;
        return n;
    }

    static int resId(View image) {
        // Works only on an ImageView whose drawable was created from a resource;
        // getCreatedFromResId gives the id it came from, for comparison with R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * The image last set on a switcher. Robolectric's ViewAnimator shadow keeps its own displayed
     * index, so the switcher's next view, which takes each new image, stays child 1.
     */
    static Drawable image(MainActivity activity, int id) {
        return ((ImageView) ((ImageSwitcher) activity.findViewById(id)).getChildAt(1)).getDrawable();
    }

    static void click(MainActivity activity, int id) {
        // performClick returns false when no click listener is attached, so the assert also checks
        // that the view has a handler.
        assertTrue(activity.findViewById(id).performClick());
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsMenuBannerAndTheAnimatedFace() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs every task posted for the first 6 s of looper time, which must include the switch
        // from the splash to the menu.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        MainActivity activity = controller.get();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.splash_screen));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_screen));
        assertEquals(View.VISIBLE, visibility(activity, R.id.adViewLayout));
        // The content window's bottom margin must equal the ad_size dimension, leaving room for
        // the visible banner.
        int margin = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.allWindow).getLayoutParams()).bottomMargin;
        assertEquals((int) activity.getResources().getDimension(R.dimen.ad_size), margin);
        Set<Drawable> shown = new HashSet<>();
        // Samples the eyes drawable every 100 ms over 15 s of looper time; more than two distinct
        // drawables show that the face animates, and every sample must be one of eyesList's ids.
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shown.add(image(activity, R.id.eyes));
            assertTrue(activity.eyesList.contains(shadowOf(image(activity, R.id.eyes)).getCreatedFromResId()));
        }
        assertTrue(shown.size() > 2);
        // getAnimations lists the animations set on the view, so more than one means the pulse on
        // up was started again.
        assertTrue(shadowOf(activity.<View>findViewById(R.id.up)).getAnimations().size() > 1);

        // destroyed, the face, the pulse and the story's poll stop
        controller.pause().stop().destroy();
        // After destroy, 20 s of looper time runs anything still pending; a next task time of zero
        // means no delayed task is left, so every repeating post has stopped.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void startOpensTheChooserAndShowsAnAdEachTime() {
        MainActivity activity = launch();
        // Four open and close rounds; the end expects exactly three AdMob lines containing shown
        // and one SendStat showAD line, counted over the whole test including the launch.
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.btn_start);
            assertEquals(View.INVISIBLE, visibility(activity, R.id.menu_screen));
            assertEquals(View.VISIBLE, visibility(activity, R.id.choose_screen));
            // Before a face is picked, the confirm button and the selection marks stay invisible.
            assertEquals(View.INVISIBLE, visibility(activity, R.id.btn_check));
            assertEquals(View.INVISIBLE, visibility(activity, R.id.choosed_1));
            click(activity, R.id.btn_close);
            assertEquals(View.VISIBLE, visibility(activity, R.id.menu_screen));
        }
        assertEquals(3, logged("AdMob", "shown"));
        assertEquals(1, logged("SendStat", "showAD"));
    }

    @Test
    public void chooseFaceOneAndConfirm() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_choose_1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.choosed_1));
        click(activity, R.id.btn_check);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.menu_screen));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.choose_screen));
        assertEquals(View.VISIBLE, visibility(activity, R.id.hair));
        // Face one brings up the hair layer and uses face_01 as the face background.
        assertEquals(R.drawable.face_01, resId(activity.findViewById(R.id.face_bg)));
    }

    @Test
    public void lockedFaceUnlocksAfterTheOfferedVideo() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_choose_2);
        // Declining the offer leaves face_unlocked_2 empty, so the button keeps the lock picture
        // and no selection mark appears.
        answerOffer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", activity.getVar("face_unlocked_2"));
        assertEquals(R.drawable.lock_video, resId(activity.findViewById(R.id.btn_choose_2)));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.choosed_2));

        click(activity, R.id.btn_choose_2);
        // Accepting stores 1 and swaps in the face's own icon, while face 3 stays locked.
        answerOffer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", activity.getVar("face_unlocked_2"));
        assertEquals(R.drawable.ic_face02, resId(activity.findViewById(R.id.btn_choose_2)));
        assertEquals(R.drawable.lock_video, resId(activity.findViewById(R.id.btn_choose_3)));

        click(activity, R.id.btn_choose_2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.choosed_2));
        click(activity, R.id.btn_check);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.hair));
        assertEquals(R.drawable.face2_face, resId(activity.findViewById(R.id.face_bg)));
        // Five seconds of looper time let the lips animate; the switcher must then show one of
        // lipsList's drawables.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.lipsList.contains(R.drawable.face_lips_01));
        assertTrue(activity.lipsList.contains(shadowOf(image(activity, R.id.lips)).getCreatedFromResId()));
    }

    private static void answerOffer(int button) {
        // Takes the most recently created dialog, so call it right after the click that opens the
        // offer; the idle afterwards runs whatever the button posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backReopensTheMenuThenLeaves() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_choose_1);
        click(activity, R.id.btn_check);
        // The first back press from the game returns to the menu, and the second, from the menu,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_screen));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void installAppFor(MainActivity activity, String scheme) {
        // Registers a fake activity answering ACTION_VIEW for the scheme so intents with that
        // scheme resolve; its package name is the scheme itself.
        ComponentName app = new ComponentName(scheme, scheme + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void moreOpensTheStoreOrElseTheWeb() {
        MainActivity activity = launch();
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so each click below succeeds only through an installed handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        installAppFor(activity, "http");
        click(activity, R.id.btn_more);
        // With only an http handler, btn_more opens a web link; once a market handler exists, it
        // opens a market URI that searches for the publisher.
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        installAppFor(activity, "market");
        click(activity, R.id.btn_more);
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("market", uri.getScheme());
        assertEquals("pub:SamplePublisher", uri.getQueryParameter("q"));
    }

    @Test
    public void musicManagerStoresItsSwitchesAndSetsVolumes() {
        MainActivity activity = launch();
        List<MediaPlayer> players = new ArrayList<>();
        // Every player reports a 1000 ms duration and no preparation delay, so prepare succeeds
        // for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records players in creation order; the indexes below rely on MusicManager creating the
        // click player first and the theme second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MusicManager music = new MusicManager(activity);
        MediaPlayer click = players.get(0);
        MediaPlayer theme = players.get(1);
        // The theme plays looped from the start, but at volume 0, because music starts switched
        // off.
        assertTrue(theme.isPlaying() && theme.isLooping());
        assertEquals(0, shadowOf(theme).getLeftVolume(), 0);

        // One toggle of each switch turns music and sounds on, stores 1 for both and raises both
        // volumes to 1.
        music.ToggleMusic();
        music.ToggleSounds();
        assertEquals("1", activity.getVar("isMusicEnabled"));
        assertEquals("1", activity.getVar("isSoundsEnabled"));
        assertEquals(1, shadowOf(theme).getLeftVolume(), 0);
        assertEquals(1, shadowOf(click).getLeftVolume(), 0);
        music.PlaySound(MusicManager.CLICK_SND);
        assertTrue(click.isPlaying());

        // Turning music off again stores 0 and mutes the theme without stopping it.
        music.ToggleMusic();
        assertEquals("0", activity.getVar("isMusicEnabled"));
        assertEquals(0, shadowOf(theme).getLeftVolume(), 0);
        assertTrue(theme.isPlaying());
        assertTrue(logged("Analytics", "action=Music") > 0);

        music.Release();
        // Release must move both players to the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
    }

    @Test
    public void admobLoaderShowsOnlyWhenEnabledAndAfterItsDelay() {
        MainActivity activity = launch();
        // Baseline count, since the launch may already have shown interstitials.
        int shown = logged("AdMob", "shown");
        // A loader built disabled hides the banner layout, and both showInterstitial calls below
        // do nothing, even after 1 s.
        AdmobLoader loader = new AdmobLoader(activity, R.id.adViewLayout, false);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.adViewLayout));
        loader.showInterstitial();
        loader.showInterstitial(100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown, logged("AdMob", "shown"));

        loader.setEnabled(true);
        assertEquals(View.VISIBLE, visibility(activity, R.id.adViewLayout));
        loader.showInterstitial(1000);
        // With a 1000 ms delay nothing is shown after 900 ms, and the ad is shown by 1100 ms; the
        // call without an argument shows at once.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(shown, logged("AdMob", "shown"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(shown + 1, logged("AdMob", "shown"));
        loader.showInterstitial();
        assertEquals(shown + 2, logged("AdMob", "shown"));
        loader.setEnabled(false);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.adViewLayout));

        // A loader built enabled shows an interstitial on its own within 5 s.
        new AdmobLoader(activity, R.id.adViewLayout, true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown + 3, logged("AdMob", "shown"));
    }

    @Test
    public void typingBlockShowsTheBubble() throws Exception {
        MainActivity activity = launch();
        TypingBlock typing = new TypingBlock(StoryTest.manager(activity));
        // The typing bubble's first child is a TextView holding a single ellipsis character.
        assertEquals("…", ((TextView) ((ViewGroup) typing.getView()).getChildAt(0)).getText().toString());
    }
}
