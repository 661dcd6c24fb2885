/*
 * Runs the app's single screen: an animated face whose eyes and lips change at random, a message
 * list fed by a BlockManager, a start menu, a face picker, sharing, and ad hooks. onCreate sets up
 * analytics, ads, the two image switchers and the list, and starts two self-rescheduling runnables
 * on the main thread. It then calls InitGameState to show the splash and the menu. Choose either
 * marks a picked face or opens a rewarded-video offer, and onVideoCompleted later unlocks the face
 * held in buyFace; unlock flags live in private preferences as the string "1". SetFaceImages
 * replaces the contents of eyesList and lipsList, which updateRunnable and setFace both index
 * into, so those lists are state shared among all three.
 */
package com.cyvafen.aitext;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvafen.aitext.Blocks.BlockManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.wazzapps.sendstatlib.SendStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as the ViewFactory for both ImageSwitchers and as the rewarded-video listener, whose
 * onVideoCompleted finishes either an unlock or a free face change.
 */
public class MainActivity extends AppCompatActivity implements ViewSwitcher.ViewFactory, View.OnClickListener, IUnityAdsListener {
    /**
     * Also names the folder under the public Pictures directory that Share writes into.
     */
    public static String LOG_TAG = "AIText";

    private Tracker mTracker;
    private SendStat waStat;
    private AdmobLoader admobLoader;

    /**
     * Counts only the ShowAd calls made with useRound true; every fourth one goes to waStat
     * instead of an interstitial.
     */
    private int adCnt = 0;
    /**
     * 0 means no face is picked and 1 to 3 name a face; the check button acts only when this is
     * above 0.
     */
    private int choosed = 0;

    private BlockManager manager = null;
    private ListView messages = null;

    /**
     * Set in onCreate; Share measures the elapsed time it reports from this moment.
     */
    public static long startTime = 0;

    private ImageView splash_face = null;
    private FrameLayout splash_screen = null;

    /**
     * Filled from a string-array resource. The try wraps the whole loop, so an entry that fails to
     * parse stops the loading of it and of every entry after it.
     */
    public ArrayList<Integer> trackedBlocks = new ArrayList<Integer>();

    /**
     * Hold drawable ids for the current face. Both lists must stay non-empty, and setFace reads
     * lips index 3, so lipsList needs at least four entries; every branch of SetFaceImages adds
     * four lips and seven eyes.
     */
    public ArrayList<Integer> eyesList = new ArrayList<Integer>();
    public ArrayList<Integer> lipsList = new ArrayList<Integer>();

    /**
     * Face id waiting to be unlocked by a rewarded video; 0 means a finished video should change
     * the face instead of unlocking one.
     */
    private int buyFace = 0;

    private ImageSwitcher eyes;
    private ImageSwitcher lips;

    private Random rnd = new Random();

    private Handler updateHandler = new Handler();
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Picks a uniform index into the current list; with seven eye frames nextInt returns 0
            // to 6.
            int id = rnd.nextInt(eyesList.size());
            eyes.setImageResource(eyesList.get(id));
            id = rnd.nextInt(lipsList.size());
            lips.setImageResource(lipsList.get(id));
            // The runnable reschedules itself 2000 to 4999 ms later, so it keeps running until
            // setFace or onDestroy removes it. Both lists must be non-empty, because nextInt(0)
            // throws.
            updateHandler.postDelayed(updateRunnable, rnd.nextInt(3000) + 2000);
        }
    };

    private Handler updateUpHandler = new Handler();
    private Runnable updateUpRunnable = new Runnable() {
        @Override
        public void run() {
                // The 1.0 to 0.5 fade plays twice because the repeat count is 1, and since
                // fillAfter is false the up view returns to full opacity afterwards.
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.5f);
                aa.setDuration(200);
                aa.setFillAfter(false);
                aa.setRepeatCount(1);

                findViewById(R.id.up).startAnimation(aa);
            // The pulse repeats every 5000 to 9999 ms until the activity is destroyed.
            updateUpHandler.postDelayed(updateUpRunnable, rnd.nextInt(5000) + 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset on every onCreate, so a recreated activity restarts the time shown in Share.
        startTime = System.currentTimeMillis();
        mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        // Passing this as the listener is what routes onVideoCompleted back to this activity.
        UnityAds.init(MainActivity.this, getString(R.string.unity_ads), this);
        UnityAds.changeActivity(this);

        try {
            String[] trackedBlocksId = getResources().getStringArray(R.array.trackedBlocks);
            for(int i = 0; i < trackedBlocksId.length; i++) {
                trackedBlocks.add(Integer.parseInt(trackedBlocksId[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before every findViewById below; waStat.setLayout and AdmobLoader are given
        // ids from this layout.
        setContentView(R.layout.activity_main);

        // getVar and setVar depend on this field, and Choose and SetButtonsActive call them, so it
        // has to be assigned before any click or InitGameState.
        sPref = getPreferences(MODE_PRIVATE);
        waStat = new SendStat(this);
        waStat.setLayout(R.id.inflate_layout);
        waStat.requestData();

        admobLoader = new AdmobLoader(this, R.id.adViewLayout, false);

        splash_screen = (FrameLayout) findViewById(R.id.splash_screen);
        splash_face = (ImageView) findViewById(R.id.splash_face);

        eyes = (ImageSwitcher) findViewById(R.id.eyes);
        // Short 200 ms fades give a cross-fade between the old and new eye frame.
        Animation aniIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        aniIn.setDuration(200);
        Animation aniOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        aniOut.setDuration(200);
        eyes.setInAnimation(aniIn);
        eyes.setOutAnimation(aniOut);

        lips = (ImageSwitcher) findViewById(R.id.lips);
        // The starting lists match face 1 in SetFaceImages, so the face shows face 1's parts until
        // another face is applied.
        lipsList.add(R.drawable.lips_01);
        lipsList.add(R.drawable.lips_02);
        lipsList.add(R.drawable.lips_03);
        lipsList.add(R.drawable.lips_04);

        eyesList.add(R.drawable.eyes_01);
        eyesList.add(R.drawable.eyes_02);
        eyesList.add(R.drawable.eyes_03);
        eyesList.add(R.drawable.eyes_04);
        eyesList.add(R.drawable.eyes_05);
        eyesList.add(R.drawable.eyes_06);
        eyesList.add(R.drawable.eyes_07);

        // The factory has to be set before any setImageResource; updateRunnable is only posted, so
        // it first runs after onCreate returns, and by then both factories are in place.
        eyes.setFactory(this);

        lips.setFactory(this);
        Animation aniInLips = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        aniInLips.setDuration(200);
        Animation aniOutLips = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        aniOutLips.setDuration(200);
        lips.setInAnimation(aniInLips);
        lips.setOutAnimation(aniOutLips);

        // The first random change happens on the next pass of the main loop, and later ones every
        // 2 to 5 seconds.
        updateHandler.post(updateRunnable);

        manager = new BlockManager(this);
        messages = (ListView) findViewById(R.id.messages);
        messages.setAdapter(manager.getAdapter());

        // Returning false leaves the touch unconsumed, so the view's normal click handling still
        // runs.
        findViewById(R.id.up).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        updateUpHandler.post(updateUpRunnable);

        // Relies on messages, manager and the splash views already being found above.
        InitGameState();
    }

    /**
     * Does nothing when the tracker is null; otherwise sends one event hit built from the four
     * values.
     */
    public void TrackEvent(String categoryId, String actionId, String labelId, long val) {
        if(mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryId)
                    .setAction(actionId)
                    .setLabel(labelId)
                    .setValue(val)
                    .build());
        }
    }

    /**
     * With useRound true, calls 1 to 3 show an interstitial, call 4 makes adCnt 4 and calls
     * waStat.showAD(0), calls 5 to 7 show interstitials again, and call 8 returns to waStat. With
     * false the counter is left untouched.
     */
    public void ShowAd(boolean useRound) {
        if(useRound) {
            adCnt++;
            if(adCnt % 4 == 0) {
                waStat.showAD(0);
            } else {
                admobLoader.showInterstitial();
            }
        } else {
            admobLoader.showInterstitial();
        }
    }

    /**
     * Shows the splash and starts fading the face in over 4000 ms on a linear curve. At 4000 ms
     * the whole splash fades out over 1000 ms and is then made invisible, so it is gone after
     * about 5 seconds. The menu is made visible at once, underneath the splash.
     */
    private void InitGameState() {
        splash_screen.setVisibility(FrameLayout.VISIBLE);
        splash_face.setVisibility(ImageView.VISIBLE);

        // A new Handler is created on each call, so RestartGame schedules another splash fade
        // every time it runs.
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation splashScreenAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                splashScreenAlphaAnimation.setDuration(1000);
                splashScreenAlphaAnimation.setFillAfter(true);
                splashScreenAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // fillAfter keeps the splash at alpha 0. Clearing the animation and
                        // setting INVISIBLE hides the view itself, not just its pixels, so it no
                        // longer covers the menu.
                        splash_screen.clearAnimation();
                        splash_screen.setVisibility(FrameLayout.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                splash_screen.clearAnimation();
                splash_screen.startAnimation(splashScreenAlphaAnimation);
            }
        }, 4000);

        AlphaAnimation splashFaceAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        splashFaceAlphaAnimation.setDuration(4000);
        splashFaceAlphaAnimation.setFillAfter(true);
        splashFaceAlphaAnimation.setInterpolator(new LinearInterpolator());
        splashFaceAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        splash_face.clearAnimation();
        splash_face.startAnimation(splashFaceAlphaAnimation);

        messages.setVisibility(ListView.VISIBLE);
        // Turns the banner on and reserves its height as bottom margin through setMarginToWindow.
        SetAdmob(true);
        manager.setVar("banner", " =", 0);

        findViewById(R.id.menu_screen).setVisibility(FrameLayout.VISIBLE);
    }

    private SharedPreferences sPref;

    /**
     * commit writes synchronously, so a following getVar already sees the new value.
     */
    public void setVar(String title, String val) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(title, val);
        ed.commit();
    }

    /**
     * Unset keys return an empty string, so every check against "1" treats a missing flag as
     * locked.
     */
    public String getVar(String title) {
        return sPref.getString(title, "");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_choose_1:
                Choose(1);
                break;
            case R.id.btn_choose_2:
                Choose(2);
                break;
            case R.id.btn_choose_3:
                Choose(3);
                break;
            case R.id.btn_close:
                findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_check:
                // Without a picked face the button does nothing; with one it closes both screens
                // and applies that face's images.
                if(choosed > 0) {
                    findViewById(R.id.menu_screen).setVisibility(View.INVISIBLE);
                    findViewById(R.id.choose_screen).setVisibility(View.INVISIBLE);
                    this.SetFaceImages();
                }
                break;
            case R.id.btn_start:
                // Start hides the menu, refreshes the lock icons, and clears any earlier pick
                // through Choose(0), which reaches the default branch. It then opens the picker
                // and counts a rounded ad.
                findViewById(R.id.menu_screen).setVisibility(View.INVISIBLE);
                SetButtonsActive();
                Choose(0);
                findViewById(R.id.choose_screen).setVisibility(View.VISIBLE);
                ShowAd(true);
                break;
            case R.id.btn_more:
                try
                {
                    // Tries the store app's scheme first; if no activity handles it, the
                    // ActivityNotFoundException falls back to a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
                }
                break;
        }
    }

    private void SetButtonsActive() {
        // Face 1 has no lock check here; only faces 2 and 3 show the lock image until their flag
        // is "1".
        if(!getVar("face_unlocked_2").equals("1")) {
            ((ImageView) findViewById(R.id.btn_choose_2)).setImageResource(R.drawable.lock_video);
        } else {
            ((ImageView) findViewById(R.id.btn_choose_2)).setImageResource(R.drawable.ic_face02);
        }

        if(!getVar("face_unlocked_3").equals("1")) {
            ((ImageView) findViewById(R.id.btn_choose_3)).setImageResource(R.drawable.lock_video);
        } else {
            ((ImageView) findViewById(R.id.btn_choose_3)).setImageResource(R.drawable.ic_face03);
        }
    }

    private void Choose(int id) {
        // The id > 1 test means ids 0 and 1 never count as locked. For example, Choose(2) with no
        // stored flag sets buyFace to 2 and opens the offer, leaving the current pick unchanged.
        if(!getVar("face_unlocked_"+ id).equals("1") && id > 1) {
            buyFace = id;
            showOffer();
        } else {
            // Every marker is hidden first so that at most one is shown afterwards.
            findViewById(R.id.choosed_1).setVisibility(ImageView.INVISIBLE);
            findViewById(R.id.choosed_2).setVisibility(ImageView.INVISIBLE);
            findViewById(R.id.choosed_3).setVisibility(ImageView.INVISIBLE);
            findViewById(R.id.btn_check).setVisibility(FrameLayout.VISIBLE);
            choosed = id;
            switch (choosed) {
                case 1:
                    findViewById(R.id.choosed_1).setVisibility(ImageView.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.choosed_2).setVisibility(ImageView.VISIBLE);
                    break;
                case 3:
                    findViewById(R.id.choosed_3).setVisibility(ImageView.VISIBLE);
                    break;
                default:
                    // Any id other than 1 to 3, including 0, clears the pick and hides the check
                    // button.
                    choosed = 0;
                    findViewById(R.id.btn_check).setVisibility(FrameLayout.INVISIBLE);
                    break;
            }
        }
    }

    private void SetFaceImages() {
        // default shares the case 1 branch. Faces 2 and 3 load the same eye and lip frames and
        // differ only in the background drawable.
        switch (choosed) {
            case 1:
            default:
                lipsList.clear();
                lipsList.add(R.drawable.lips_01);
                lipsList.add(R.drawable.lips_02);
                lipsList.add(R.drawable.lips_03);
                lipsList.add(R.drawable.lips_04);

                eyesList.clear();
                eyesList.add(R.drawable.eyes_01);
                eyesList.add(R.drawable.eyes_02);
                eyesList.add(R.drawable.eyes_03);
                eyesList.add(R.drawable.eyes_04);
                eyesList.add(R.drawable.eyes_05);
                eyesList.add(R.drawable.eyes_06);
                eyesList.add(R.drawable.eyes_07);

                // The hair layer is shown only for face 1.
                findViewById(R.id.hair).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face_01);
                break;
            case 2:
                lipsList.clear();
                lipsList.add(R.drawable.face_lips_01);
                lipsList.add(R.drawable.face_lips_02);
                lipsList.add(R.drawable.face_lips_03);
                lipsList.add(R.drawable.face_lips_04);

                eyesList.clear();
                eyesList.add(R.drawable.face_eyes_01);
                eyesList.add(R.drawable.face_eyes_02);
                eyesList.add(R.drawable.face_eyes_03);
                eyesList.add(R.drawable.face_eyes_04);
                eyesList.add(R.drawable.face_eyes_05);
                eyesList.add(R.drawable.face_eyes_06);
                eyesList.add(R.drawable.face_eyes_07);

                findViewById(R.id.hair).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face2_face);
                break;
            case 3:
                lipsList.clear();
                lipsList.add(R.drawable.face_lips_01);
                lipsList.add(R.drawable.face_lips_02);
                lipsList.add(R.drawable.face_lips_03);
                lipsList.add(R.drawable.face_lips_04);

                eyesList.clear();
                eyesList.add(R.drawable.face_eyes_01);
                eyesList.add(R.drawable.face_eyes_02);
                eyesList.add(R.drawable.face_eyes_03);
                eyesList.add(R.drawable.face_eyes_04);
                eyesList.add(R.drawable.face_eyes_05);
                eyesList.add(R.drawable.face_eyes_06);
                eyesList.add(R.drawable.face_eyes_07);

                findViewById(R.id.hair).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face3_face);
                break;

        }
    }

    /**
     * Stores the flag, then refreshes the icons so the picker shows the face image right away.
     */
    private void UnlockFace(int id) {
        setVar("face_unlocked_"+ id, "1");
        SetButtonsActive();
    }

    /**
     * Clears the manager, runs the splash and menu again, and UpdateLikes(0) zooms the likes badge
     * out and resets the count.
     */
    public void RestartGame() {
        manager.clear();
        InitGameState();
        UpdateLikes(0);
    }

    @Override
    public void onBackPressed() {
        // When the menu is hidden, back brings it up instead of leaving; the default back handling
        // runs only for any other menu visibility.
        if(findViewById(R.id.menu_screen).getVisibility() == View.INVISIBLE) {
            findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public void Share() {
        Log.d(LOG_TAG, "Share");
        // The face view is captured through its drawing cache, which is turned on only around the
        // capture.
        findViewById(R.id.faceview).setDrawingCacheEnabled(true);
        Bitmap mBitmap = Bitmap.createBitmap(findViewById(R.id.faceview).getDrawingCache());
        findViewById(R.id.faceview).setDrawingCacheEnabled(false);

        // mkdirs' result is ignored; if the folder cannot be made, FileOutputStream throws
        // FileNotFoundException, which is caught below, and nothing is shared.
        File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + LOG_TAG + "/");
        imageDirectory.mkdirs();

        // A millisecond timestamp keeps names distinct between shares.
        String fileName = "s_" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(imageDirectory, fileName);

        try {
            OutputStream fout = new FileOutputStream(imageFile);
            try {
                // JPEG at quality 80; the finally block closes the stream even when compress or
                // flush throws.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
            } finally {
                fout.close();
            }

            // Whole seconds elapsed since the app was started
            float time = (System.currentTimeMillis() - startTime) / 1000;
            // Example: time 93784 gives days 1, hours floor(26.05 - 24) = 2, minutes floor(1563.07
            // - 1440 - 120) = 3, and seconds 93784 - 86400 - 7200 - 180 = 4.
            long days = (long) Math.floor(time / 86400);
            long hours = (long) Math.floor((time / 3600) - days*24);
            long minutes = (long) Math.floor((time / 60) - days*24*60 - hours*60);
            long seconds = (long) Math.floor(time - days*24*3600 - hours*3600 - minutes*60);

            // The share_text format receives four longs in the order days, hours, minutes,
            // seconds.
            String stext = String.format(getString(R.string.share_text), days, hours, minutes, seconds);
            createShareIntent(Uri.fromFile(imageFile), stext + " " + getString(R.string.hash));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createShareIntent(Uri uri, String caption) {
        // Sends the picture as the stream and the caption as text, starting the send action
        // directly with no chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        startActivity(share);
    }

    /**
     * Only a visible view is animated; a view that is already hidden is left alone.
     */
    private void HideView(final View view) {
        if(view.getVisibility() == View.VISIBLE) {
            SlideOutDown(view, 500, new Runnable() {
                @Override
                public void run() {
                    view.clearAnimation();
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Returns true when it asks for a slide in and false for a slide out. The value reflects the
     * request even if the slide is skipped because one is already running on that view.
     */
    private boolean ToggleView(final View view) {
        boolean ret;

        if(view.getVisibility() == View.VISIBLE) {
            SlideOutDown(view, 500, new Runnable() {
                @Override
                public void run() {
                    view.clearAnimation();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            ret = false;
        } else {
            SlideInUp(view, 500, new Runnable() {
                @Override
                public void run() {
                    view.clearAnimation();
                }
            });
            ret = true;
        }
        return ret;
    }

    /**
     * The view's tag works as a busy flag: it is set to 1 when a slide starts and cleared when it
     * ends, and while any tag is set, further slides on that view are ignored. The view moves up
     * from one height below its place while fading in.
     */
    private void SlideInUp(final View view, int time, final Runnable callback) {
        if(view.getTag() == null) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, view.getHeight(), 0);
            ta.setDuration(time);
            ta.setFillAfter(true);

            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(time);
            aa.setFillAfter(true);
            AnimationSet as = new AnimationSet(true);
            as.setDuration(time);
            as.setFillAfter(true);
            as.addAnimation(ta);
            as.addAnimation(aa);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Becomes visible when the slide begins, so an invisible view can slide into
                    // sight.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setTag(null);
                    callback.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setTag(1);
            view.clearAnimation();
            view.startAnimation(as);
        }
    }

    private void SlideOutDown(final View view, int time, final Runnable callback) {
        if(view.getTag() == null) {
            // Moves the view down by its own height while it fades out.
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, view.getHeight());
            ta.setDuration(time);
            ta.setFillAfter(true);
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(time);
            aa.setFillAfter(true);
            AnimationSet as = new AnimationSet(true);
            as.setDuration(time);
            as.setFillAfter(true);
            as.addAnimation(ta);
            as.addAnimation(aa);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tag is cleared before the callback, so the callback may start another
                    // slide on the same view.
                    view.setTag(null);
                    callback.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setTag(1);
            view.clearAnimation();
            view.startAnimation(as);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to admobLoader.
        admobLoader.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the ad library back at this instance whenever it returns to the foreground.
        UnityAds.changeActivity(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removing both runnables ends the two loops; otherwise they would keep reposting
        // themselves and touching this activity's views.
        updateHandler.removeCallbacks(updateRunnable);
        updateUpHandler.removeCallbacks(updateUpRunnable);
        manager.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * true turns the banner on and reserves its margin; the log reports "NO" for purchased in that
     * case.
     */
    public void SetAdmob(boolean show) {
        admobLoader.setEnabled(show);
        setMarginToWindow(show);
        Log.d(LOG_TAG, "Set AD purchased: " + (show ? "NO" : "YES"));
    }

    public void setMarginToWindow(boolean enableView) {
        // The allWindow view's parameters must be RelativeLayout.LayoutParams, or this cast
        // throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.allWindow).getLayoutParams();
        if(enableView) {
            // A margin equal to the ad_size dimension keeps the content above the banner.
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.ad_size);
        } else {
            lp.bottomMargin = 0;
        }
        findViewById(R.id.allWindow).setLayoutParams(lp);
    }

    private void showOffer() {
        // Yes starts a rewarded video in the "rewardedVideoZone" zone with "vidos". If canShow is
        // false nothing happens and buyFace stays set until showVideoAd resets it.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        UnityAds.setZone("rewardedVideoZone", "vidos");
                        if(UnityAds.canShow()) {
                            UnityAds.show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.unlock)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Clearing buyFace first makes a finished video change the face instead of unlocking one; any
     * exception from the ad calls is swallowed.
     */
    public void showVideoAd() {
        try {
            buyFace = 0;
            UnityAds.setZone("rewardedVideoZone", "vidos");
            if (UnityAds.canShow()) {
                UnityAds.show();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String s, boolean b) {
        // Only a completion reported with the flag false counts. buyFace then chooses between a
        // face change with the likes badge landing and an unlock of that face.
        if(!b) {
            if(buyFace == 0) {
                // Eyes frame 0 and lips frame 3, held for 10 seconds by setFace.
                setFace(0, 3);
                YoYo.with(Techniques.Landing).delay(1000).duration(1000).playOn(findViewById(R.id.likes));
            } else {
                UnlockFace(buyFace);
                buyFace = 0;
            }
        }
    }

    /**
     * Pauses the random loop by dropping its pending post and reposting it for 10000 ms later, so
     * this frame stays up that long. Both indices must be within the current lists.
     */
    public void setFace(int eyesId, int lipsId) {
        updateHandler.removeCallbacks(updateRunnable);
        updateHandler.postDelayed(updateRunnable, 10000);
        eyes.setImageResource(eyesList.get(eyesId));
        lips.setImageResource(lipsList.get(lipsId));
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewSwitcher.LayoutParams.FILL_PARENT, ViewSwitcher.LayoutParams.FILL_PARENT));
        return imageView;
    }

    /**
     * The last count shown; 0 means the badge has not been revealed since the last reset.
     */
    private int likes = 0;
    public void UpdateLikes(int likes) {
        // Example: going from 0 to 5 shows the badge and plays the landing; going from 5 to 8 only
        // updates the text. Both set the fixed face, while 0 or less zooms the badge out in 5 ms
        // and resets the count.
        if(likes > 0) {
            ((TextView) findViewById(R.id.likesText)).setText(likes + "");
            if(this.likes == 0) {
                findViewById(R.id.likes).setVisibility(FrameLayout.VISIBLE);
                YoYo.with(Techniques.Landing).duration(1000).playOn(findViewById(R.id.likes));
            }
            setFace(0, 3);
        } else {
            YoYo.with(Techniques.ZoomOut).duration(5).playOn(findViewById(R.id.likes));
        }
        this.likes = likes;
    }
}
