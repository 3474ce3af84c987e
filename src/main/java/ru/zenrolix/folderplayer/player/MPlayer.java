/*
 * Wraps at most one MediaPlayer at a time. startFile replaces any previous player, attaches the
 * equalizer to the new audio session and prepares it asynchronously. Until onPrepared runs, the
 * preparing flag turns every other call into a no-op or a zero or false result.
 */
package ru.zenrolix.folderplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;

public class MPlayer  {
    private MediaPlayer mPlayer;
    private Context context;
    private boolean preparing;

    public MPlayer(Context context) {
        this.context = context;
        mPlayer = null;
        preparing = false;
    }

    /**
     * Returns false if any setup step throws. Playback itself starts later, in onPrepared.
     */
    public boolean startFile(String fileName, final MediaPlayer.OnCompletionListener listener, Context context) {
        boolean res = true;
        if (mPlayer != null) {
            // An earlier prepare still running is dropped too, so that player is released here.
            preparing = false;
            stop();
        }

        try {
            mPlayer = new MediaPlayer();
            EqualizerManager.init(context, mPlayer.getAudioSessionId());
            mPlayer.setDataSource(fileName);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    preparing = false;
                    player.start();
                    // The completion listener is attached only after start, so it never fires
                    // before playback has begun.
                    player.setOnCompletionListener(listener);
                    player.setVolume(1.0f, 1.0f);
                }
            });

            // Set only after setup succeeded, so a throw from setDataSource leaves it false and a
            // later stop can release that instance.
            preparing = true;
            // Prepare async to not block main thread
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    public void stop() {
        // Does nothing while a prepare is in progress.
        if (mPlayer != null && !preparing) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * These return true only when the state actually changed: play needs a prepared, non-playing
     * player, and pause needs one that is playing.
     */
    public boolean play() {
        boolean res = false;
        if (mPlayer != null && !preparing && !isPlaying()) {
            mPlayer.start();
            res = true;
        }
        return res;
    }

    public boolean pause() {
        boolean res = false;
        if (mPlayer != null && !preparing && isPlaying()) {
            mPlayer.pause();
            res = true;
        }
        return res;
    }

    public void setPos(int pos) {
        if (mPlayer != null && !preparing) {
            mPlayer.seekTo(pos);
        }
    }

    private boolean isPlaying() {
        boolean res = false;
        try {
            res = mPlayer != null && !preparing && mPlayer.isPlaying();
        } catch(IllegalStateException ignored) {}
        return res;
    }

    public int length() {
        // Duration and position are in milliseconds, and both read 0 while preparing or with no
        // player.
        return preparing || mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public int pos() {
        return mPlayer != null && !preparing ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPreparing() {
        return preparing;
    }
}
