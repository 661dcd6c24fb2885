/*
 * Robolectric tests of the story engine. They seed the history table, launch MainActivity, tap
 * answer buttons in the last chat block and wait on real time until the expected texts appear,
 * then check texts, history rows, variables, likes, ads, sharing and log lines. Each seeded row is
 * a block id and answer id written before launch, so the activity resumes from them in insertion
 * order. Helpers read the chat straight from the ListView adapter and flatten a block's visible
 * texts. The variable and parser tests call BlockManager and DataParser directly, reaching the
 * activity's private manager by reflection.
 */
package com.cyvafen.aitext;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvafen.aitext.Blocks.BlockManager;
import com.cyvafen.aitext.Blocks.DataParser;
import com.cyvafen.aitext.DB.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.cyvafen.aitext.MainActivityTest.logged;
import static com.cyvafen.aitext.MainActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    /**
     * Buttons in answer order, so tap maps answer n to index n-1; any answer outside 1 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] ANSWERS = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};
    /** History up to the first answer block, blocks 1 to 4, nothing answered. */
    private static final int[][] AT_CHOICE = {{1, 0}, {2, 0}, {3, 0}, {4, 0}};
    /** History of the friend's path up to the answer block 9. */
    private static final int[][] AT_SECOND_CHOICE = {{1, 0}, {2, 0}, {3, 0}, {4, 1}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {9, 0}};

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted for the first six seconds of looper time; blocks that wait on the
        // wall clock still need play.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return activity;
    }

    static void seed(int[]... rows) {
        // Opens its own helper on the application context, so it writes the same file the activity
        // reads; the tests call it before launch.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", row[0]);
            cv.put("answer_id", row[1]);
            // The id is left to AUTOINCREMENT, so rows keep argument order; on a fresh database,
            // AT_CHOICE yields ids 1 to 4.
            db.insert("history", null, cv);
        }
        db.close();
    }

    static List<int[]> history() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Ordering by id returns rows in insertion order, so history().get(3) is the fourth stored
        // block.
        Cursor c = db.rawQuery("SELECT item_id, answer_id FROM history ORDER BY id", null);
        List<int[]> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(new int[]{c.getInt(0), c.getInt(1)});
        c.close();
        db.close();
        return rows;
    }

    static BlockManager manager(MainActivity activity) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is absent, and the callers
        // pass it on through throws Exception.
        Field f = MainActivity.class.getDeclaredField("manager");
        f.setAccessible(true);
        return (BlockManager) f.get(activity);
    }

    static List<View> chat(MainActivity activity) {
        ListView messages = activity.findViewById(R.id.messages);
        List<View> views = new ArrayList<>();
        // Reads the adapter rather than the ListView's children, so blocks scrolled off screen are
        // included.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) views.add((View) messages.getAdapter().getItem(i));
        return views;
    }

    /** The visible texts of a block, separated by " | ". */
    static String text(View block) {
        // A block that is GONE or INVISIBLE yields an empty string together with all its children,
        // so hidden answer buttons drop out.
        if (block.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews too, so they end the recursion here.
        if (block instanceof TextView) return ((TextView) block).getText().toString();
        List<String> texts = new ArrayList<>();
        if (block instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) block).getChildCount(); i++) {
                String text = text(((ViewGroup) block).getChildAt(i));
                if (!text.isEmpty()) texts.add(text);
            }
        // Example: a choice block with two visible answers gives "Yes, of course | No, sorry".
        return String.join(" | ", texts);
    }

    static String lastText(MainActivity activity) {
        List<View> chat = chat(activity);
        // Throws IndexOutOfBoundsException when the chat is empty.
        return text(chat.get(chat.size() - 1));
    }

    static void tap(MainActivity activity, int answer) {
        List<View> chat = chat(activity);
        // Clicks only in the last block; if it has no such answer, findViewById returns null and
        // performClick throws.
        chat.get(chat.size() - 1).findViewById(ANSWERS[answer - 1]).performClick();
    }

    static void playUntil(BooleanSupplier done) {
        // Polls in 100 ms slices of play for up to 8 s of wall time, then fails with "timed out".
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            play(100);
        }
    }

    @Test
    public void firstStartPlaysBlockOneThenShowsTheChoices() {
        MainActivity activity = launch();
        // Four blocks: the greeting, the elapsed time, the question and the answer block.
        playUntil(() -> chat(activity).size() == 4);
        List<View> chat = chat(activity);
        assertEquals("Hello. I am the face that talks.", text(chat.get(0)));
        // The \d allows a single-digit number of seconds, which covers the real time the first
        // blocks wait.
        assertTrue(text(chat.get(1)).matches("We have been talking for 0 d 0 h 0 min \\d s\\."));
        assertEquals("Will you be my friend?", text(chat.get(2)));
        assertEquals("Yes, of course | No, sorry", text(chat.get(3)));
        // The third answer has no text and is GONE, so text skips it.
        assertEquals(View.GONE, chat.get(3).findViewById(R.id.answer_3).getVisibility());
        assertEquals(1, logged("Analytics", "action=AtBlock"));
    }

    @Test
    public void answerNoStoresItAndBranchesToDeath() throws Exception {
        seed(AT_CHOICE);
        MainActivity activity = launch();
        tap(activity, 2);
        // The fourth row, block 4, now holds answer 2.
        assertEquals(2, history().get(3)[1]);
        // Answer 2 sets like to -1 and death to 1 at once, before any following message appears.
        assertEquals(-1, manager(activity).getVar("like"), 0);
        assertEquals(1, manager(activity).getVar("death"), 0);
        playUntil(() -> lastText(activity).equals("The face fades away forever."));
        // The fifth block is the hurt reply, and Death is logged once while Win never is.
        assertEquals("You hurt my feelings.", text(chat(activity).get(4)));
        assertEquals(1, logged("Analytics", "action=Death"));
        assertEquals(0, logged("Analytics", "action=Win"));
    }

    @Test
    public void answerYesRaisesLikesAndFillsTheVariable() {
        seed(AT_CHOICE);
        MainActivity activity = launch();
        tap(activity, 1);
        // Answer 1 shows the likes counter at 2 at once; the next block then fills that number
        // into its text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.likes).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
        playUntil(() -> chat(activity).size() == 5);
        assertEquals("You gave me 2 likes!", lastText(activity));
    }

    @Test
    public void goodbyeWithLikesWins() {
        // AT_SECOND_CHOICE ends at answer block 9 with block 4 answered 1; answer 3 there leads to
        // the winning line.
        seed(AT_SECOND_CHOICE);
        MainActivity activity = launch();
        tap(activity, 3);
        playUntil(() -> lastText(activity).equals("We are friends forever."));
        assertEquals(1, logged("Analytics", "action=Win"));
        assertEquals(0, logged("Analytics", "action=Death"));
    }

    @Test
    public void newLaunchRestoresHistoryAndResumes() {
        seed(AT_CHOICE);
        MainActivity first = launch();
        tap(first, 1);
        playUntil(() -> chat(first).size() == 5);
        // The second launch has to rebuild the chat from the stored rows alone.
        first.finish();

        MainActivity activity = launch();
        List<View> chat = chat(activity);
        assertEquals(5, chat.size());
        // A restored answered block hides its active part, so its buttons cannot be pressed again.
        assertEquals(View.GONE, chat.get(3).findViewById(R.id.active).getVisibility());
        assertEquals("You gave me 2 likes!", text(chat.get(4)));
        assertEquals("2", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
        // After the restore, the story goes on from the last stored block to the next message.
        playUntil(() -> chat(activity).size() > 5);
        assertEquals("There are no ads now. Share me with your friends!", text(chat(activity).get(5)));
    }

    @Test
    public void removeAdHidesTheBannerAndItsMargin() {
        seed(new int[]{1, 0}, new int[]{2, 0}, new int[]{3, 0}, new int[]{4, 1}, new int[]{5, 0});
        MainActivity activity = launch();
        View window = activity.findViewById(R.id.allWindow);
        // The banner and its margin are checked right after launch, then again once the chat holds
        // five blocks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewLayout).getVisibility());
        assertTrue(((ViewGroup.MarginLayoutParams) window.getLayoutParams()).bottomMargin > 0);
        playUntil(() -> chat(activity).size() == 5);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adViewLayout).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) window.getLayoutParams()).bottomMargin);
    }

    @Test
    public void shareSavesTheFaceAndSharesThePlayTime() {
        seed(new int[]{1, 0}, new int[]{2, 0}, new int[]{3, 0}, new int[]{4, 1}, new int[]{5, 0}, new int[]{6, 0}, new int[]{7, 0});
        MainActivity activity = launch();
        // Waits until the activity starts any intent; seeding through block 7 brings the story to
        // the share step.
        playUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the play time, a few seconds after a fresh start, and the
        // hashtag.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(".* 0 d 0 h 0 min \\d s\\. #AIText"));
        // The stream points at a non-empty jpg in an AIText folder, so the face was written to a
        // file before sharing.
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("AIText", image.getParentFile().getName());
        assertTrue(image.getName().endsWith(".jpg") && image.length() > 0);
    }

    @Test
    public void videoMakesTheFaceReact() {
        seed(AT_SECOND_CHOICE);
        MainActivity activity = launch();
        // Answer 1 at block 9 switches the lips and the eyes to fixed drawables at once, without
        // waiting.
        tap(activity, 1);
        assertEquals(R.drawable.lips_04, shadowOf(MainActivityTest.image(activity, R.id.lips)).getCreatedFromResId());
        assertEquals(R.drawable.eyes_01, shadowOf(MainActivityTest.image(activity, R.id.eyes)).getCreatedFromResId());
    }

    @Test
    public void resetClearsHistoryAndStartsOver() throws Exception {
        seed(AT_SECOND_CHOICE);
        MainActivity activity = launch();
        tap(activity, 2);
        // Keeps the splash face's current animation so the check below can tell that a new one was
        // started.
        Animation splash = activity.findViewById(R.id.splash_face).getAnimation();
        playUntil(() -> history().isEmpty());
        // the splash plays again: its face fades in anew
        assertNotSame(splash, activity.findViewById(R.id.splash_face).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_face).getVisibility());
        // Right after the reset the chat is empty, no rows remain and like is back to 0.
        assertEquals(0, chat(activity).size());
        assertEquals(0, history().size());
        assertEquals(0, manager(activity).getVar("like"), 0);
        playUntil(() -> chat(activity).size() == 1);
        assertEquals("Hello. I am the face that talks.", lastText(activity));
        // Playing block 1 again stores exactly one new row.
        assertEquals(1, history().size());
    }

    @Test
    public void checkPointTakesBackTheLastAnswerOnce() throws Exception {
        seed(AT_CHOICE);
        MainActivity activity = launch();
        tap(activity, 1);
        // Takes back answer 1: the chat returns to four blocks, the answer block is active again
        // and like is back to 0.
        manager(activity).goToCheckPoint();
        // the message that was pending when the answer was taken back does not come
        play(1500);
        List<View> chat = chat(activity);
        assertEquals(4, chat.size());
        assertEquals(View.VISIBLE, chat.get(3).findViewById(R.id.active).getVisibility());
        assertEquals(0, manager(activity).getVar("like"), 0);
        tap(activity, 2);
        int rows = history().size();
        // After answer 2, these two calls remove three history rows in all.
        manager(activity).goToCheckPoint();
        manager(activity).goToCheckPoint();
        assertEquals(rows - 3, history().size());
    }

    @Test
    public void checkInventoryAnswersTheHiddenChoice() throws Exception {
        seed(AT_CHOICE);
        MainActivity activity = launch();
        // "key" gives false; "gift" gives true, stores answer 3 for block 4 and raises likes to 5.
        assertFalse(manager(activity).checkInventory("key"));
        assertTrue(manager(activity).checkInventory("gift"));
        assertEquals(3, history().get(3)[1]);
        assertEquals("5", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void russianDeviceReadsDataCsv() {
        MainActivity activity = launch();
        playUntil(() -> chat(activity).size() == 1);
        assertEquals("Привет. Я лицо, которое говорит.", lastText(activity));
    }

    @Test
    public void compareAndSetVarFollowTheirOperators() throws Exception {
        BlockManager m = manager(launch());
        // Before any setVar, x does not satisfy "нет" with 0; once x is 4, it does.
        assertFalse(m.compare("x", "нет", 0));
        // Operators are passed with their leading space; =3, +2 and -1 make 4, and the " *" step
        // with 9 leaves it at 4.
        m.setVar("x", " =", 3);
        m.setVar("x", " +", 2);
        m.setVar("x", " -", 1);
        m.setVar("x", " *", 9);
        assertEquals(4, m.getVar("x"), 0);
        assertTrue(m.compare("x", " ==", 4) && m.compare("x", " <=", 4) && m.compare("x", " >=", 4) && m.compare("x", "нет", 0));
        assertFalse(m.compare("x", " <", 4) || m.compare("x", " >", 4) || m.compare("x", " !=", 0));
        // For the unset y, the " *" step gives 0.
        m.setVar("y", " *", 9);
        assertTrue(m.compare("y", " ==", 0));
    }

    @Test
    public void parserFollowsFileOrderAndEndsAfterTheLastRow() {
        DataParser parser = new DataParser();
        parser.prepare(RuntimeEnvironment.getApplication());
        // Block 1 has type 2, findNext(16) gives 17, and both 20 and 15 give -1.
        assertEquals(2, parser.getBlockData(1).type);
        assertEquals(17, parser.findNext(16));
        assertEquals(-1, parser.findNext(20));
        assertEquals(-1, parser.findNext(15));
    }
}
