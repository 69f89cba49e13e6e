package com.taldetra.usefuldiywinecrates.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.taldetra.usefuldiywinecrates.R;

/**
 * Plays the app's music in a loop. stopMusic() releases the player, so it may be called more than
 * once; resumeMusic() starts the music again after a stop.
 */
public class AudioPlayer {
    private Context context;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void startMusic() {
        // create() returns null when the file cannot be prepared. The player then stays null, and
        // resumeMusic() will try again.
        mediaPlayer = MediaPlayer.create(context, R.raw.music);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Null marks the stopped state, which stopMusic and resumeMusic both test.
            mediaPlayer = null;
        }
    }

    public void resumeMusic() {
        // Never makes a second player while one is playing.
        if (mediaPlayer == null) {
            startMusic();
        }
    }
}
