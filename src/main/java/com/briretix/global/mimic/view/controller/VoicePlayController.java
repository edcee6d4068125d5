/*
 * Plays one local audio file in a loop through a single MediaPlayer that is created lazily. The
 * last path given to startPlay(String) or setPlayFilePath is kept, so startPlay() can later
 * restart that same file from the beginning. Every start first resets the player so a new data
 * source can be set. destroy releases the player and nulls it, and the next start then builds a
 * fresh one.
 */
package com.briretix.global.mimic.view.controller;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class VoicePlayController {

    private String mFilePath;
    private MediaPlayer mMediaPlayer;

    public void startPlay(String filePath) {
        // The path is stored before the empty check, so an empty path also clears the remembered
        // one and a later startPlay() returns at once.
        mFilePath = filePath;
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }

            // MediaPlayer only accepts setDataSource in the idle state, which reset returns it to,
            // so a player that already played can be reused.
            resetPlayer();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(filePath);
            // prepare is synchronous and blocks the calling thread until the file is ready to
            // play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            // A bad path or unreadable file leaves the player reset and silent, ready for the next
            // start.
            resetPlayer();
        }
    }

    public void startPlay() {
        if (TextUtils.isEmpty(mFilePath)) {
            return;
        }

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        try {
            resetPlayer();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mFilePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            resetPlayer();
        }
    }


    public void setPlayFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            // stop is called only while playing; a paused or already stopped player is left as it
            // is.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    public void resetPlayer() {
        if (mMediaPlayer != null) {
            stopPlay();
            mMediaPlayer.reset();
        }
    }

    public void destroy() {
        if (mMediaPlayer != null) {
            resetPlayer();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        // Reports false when no player exists yet or after destroy.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
