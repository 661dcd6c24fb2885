/*
 * Plays a click sound and a looping theme, with their on/off states stored as "1" or "0" through
 * the activity's getVar and setVar. Turning either off mutes its players to volume 0 instead of
 * stopping them, so the theme keeps running silently. StartMusic and StopMusic pause and resume
 * the theme separately. Each state change, including the two at construction, is reported through
 * TrackEvent.
 */
package com.cyvafen.aitext;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Set;

public class MusicManager {
    public static String CLICK_SND = "click";
    public static String THEME = "theme";

    private MainActivity mActivity;

    private boolean isMusicEnabled = false;
    private boolean isSoundsEnabled = false;

    /**
     * Players by key; PlaySound takes keys such as CLICK_SND, and the music map holds THEME.
     */
    private HashMap<String, MediaPlayer> sounds = new HashMap<String, MediaPlayer>();
    private HashMap<String, MediaPlayer> music = new HashMap<String, MediaPlayer>();

    public MusicManager(MainActivity activity) {
        mActivity = activity;
        sounds.put(CLICK_SND, MediaPlayer.create(mActivity, R.raw.click));
        music.put(THEME, MediaPlayer.create(mActivity, R.raw.music));
        music.get(THEME).setLooping(true);

        // The theme starts playing at once, and the stored music state then sets its volume.
        StartMusic();
        SetSounds(IsSoundsEnabled());
        SetMusic(IsMusicEnabled());
    }

    /**
     * Restarts a sound from the beginning even while it is still playing. An unknown key or a
     * failing player is ignored.
     */
    public void PlaySound(String key) {
        if (isSoundsEnabled) {
            try {
                MediaPlayer mp = sounds.get(key);
                if (mp.isPlaying())
                    mp.pause();
                mp.seekTo(0);
                mp.start();
            } catch (Exception e) {
            }
        }
    }

    public boolean IsSoundsEnabled() {
        return mActivity.getVar("isSoundsEnabled").equals("1");
    }

    /**
     * Flips the stored value rather than the field, then writes the result back.
     */
    public void ToggleSounds() {
        isSoundsEnabled = !IsSoundsEnabled();
        mActivity.setVar("isSoundsEnabled", isSoundsEnabled ? "1" : "0");
        SetSounds(isSoundsEnabled);
    }

    private void SetSounds(boolean isSoundsEnabled) {
        mActivity.TrackEvent("Button", "Sounds", "Set=" + (isSoundsEnabled ? 1 : 0), (!isSoundsEnabled) ? 0 : 1);
        this.isSoundsEnabled = isSoundsEnabled;
        Set<String> keys = sounds.keySet();
        for (String key : keys) {
            sounds.get(key).setVolume(isSoundsEnabled ? 1 : 0, isSoundsEnabled ? 1 : 0);
        }
    }

    public boolean IsMusicEnabled() {
        return mActivity.getVar("isMusicEnabled").equals("1");
    }

    public void ToggleMusic() {
        isMusicEnabled = !IsMusicEnabled();
        mActivity.setVar("isMusicEnabled", isMusicEnabled ? "1" : "0");
        SetMusic(isMusicEnabled);
    }


    private void SetMusic(boolean isMusicEnabled) {
        mActivity.TrackEvent("Button", "Music", "Set=" + (isMusicEnabled ? 1 : 0), (!isMusicEnabled) ? 0 : 1);
        this.isMusicEnabled = isMusicEnabled;
        Set<String> keys = music.keySet();
        for (String key : keys) {
            music.get(key).setVolume(isMusicEnabled ? 1 : 0, isMusicEnabled ? 1 : 0);
        }
    }

    public void StartMusic() {
        if (!music.get(THEME).isPlaying()) {
            music.get(THEME).start();
        }
    }

    public void StopMusic() {
        if (music.get(THEME).isPlaying()) {
            music.get(THEME).pause();
        }
    }

    /**
     * Frees every player. The owner calls it when it is destroyed; the manager is not used after.
     */
    public void Release() {
        for (MediaPlayer mp : sounds.values()) mp.release();
        for (MediaPlayer mp : music.values()) mp.release();
    }
}
