/*
 * Wraps one reusable MediaPlayer that plays files from the app's temp directory, plus two static
 * tone helpers. play resets the player, sets the source and prepares it asynchronously. onPrepared
 * then starts playback, unless suspend was called; in that case it records a queued start that
 * resume carries out once. stop, pause, rewind and reset act on the same player, pause toggles
 * between pausing and resuming, and fileName tracks the current source for isSource checks.
 */
package data;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import data.io.Path;

/**
 * This class is to encapsulate nasty fiddling with MediaPlayer.
 */

public class Player implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mp;
    private MediaPlayer.OnCompletionListener listener;
    private String fileName;
    private boolean suspended;
    private boolean playQueued;

    public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /**
     * Registers itself as the prepared listener, so each prepareAsync issued by play ends in
     * onPrepared.
     */
    public  Player() {
        mp = new MediaPlayer();
        mp.setAudioStreamType(STREAM_TYPE);
        mp.setVolume(1.0f, 1.0f);
        mp.setOnPreparedListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native player when this object is garbage-collected; no other method here
        // releases it.
        mp.release();
        mp = null;
        super.finalize();
    }

    public boolean play(String fileName) {
        return play(fileName, null);
    }

    /**
     * Returns true once preparation has been requested, not when sound starts; an exception from
     * reset, setDataSource or prepareAsync is swallowed and gives false, though listener and
     * fileName stay set. fileName is relative to MyApp.tempDir().
     */
    public boolean play(String fileName, MediaPlayer.OnCompletionListener completionListener) {
        boolean result = false;
        String path;
        try {
            listener = completionListener;
            this.fileName =  fileName;
            path = Path.combine(MyApp.tempDir(), fileName);

            mp.reset();
            mp.setDataSource(path);
            mp.setOnCompletionListener(listener);
            // playback starts in onPrepared
            mp.prepareAsync();

            result = true; // lets be optimistic
        } catch (Exception ex) {
            //CONTINUE
        }
        return result;
    }

    public void stop() {
        try {
            // When not playing, it rewinds to the start instead, so a paused track begins again
            // from zero when pause resumes it; calls in a state the player rejects are ignored.
            if (mp.isPlaying()) mp.stop();
            else mp.seekTo(0);
        } catch (IllegalStateException ignored) {
        }
    }

    public void pause() {
        try {
            // Toggles: a playing source is paused, anything else is started again with the stored
            // completion listener.
            if (mp.isPlaying()) mp.pause();
            // resume playback
            else {
                // assign listener before resuming
                mp.setOnCompletionListener(listener);
                mp.start();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    public void rewind() {
        mp.seekTo(0);
    }

    public void reset() {
        mp.reset();
        fileName= null;
    }

    public boolean isPlaying() {
        return mp.isPlaying();
    }

    public boolean isPlaying(String fileName) {
        return mp.isPlaying() && isSource(fileName);
    }

    public boolean isSource(String fileName) {
        if (fileName == null) return false;
        return fileName.equals(this.fileName);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            if (!suspended) mp.start();
            // Remembers a start that was skipped because of suspend, so resume can begin playback
            // later.
            playQueued = suspended;
        } catch (Exception ignored) {
        }
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
        // playQueued is cleared here, so only the first resume() starts the queued file.
        if (playQueued) mp.start();
        playQueued = false;
    }

    //================================ Statics ==========================================

    /**
     * Plays debug tone only if debug mode preference is on
     */
    public static void beepDebug() {
        // Sounds only when both the debug-mode preference is on and the build is debuggable.
        if (MyApp.prefs().getBool("debug-mode") && MyApp.app().isApplicationDebuggable()) {
            try {
                // The second argument is the volume on ToneGenerator's 0 to 100 scale, so this
                // tone is quieter than the 50 used by beep.
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_DTMF, 20);
                tg.startTone(94);
            } catch (Exception e) {
                //NOP
            }
        }
    }

    /**
     * Simple beep
     */
    public static void beep() {
        try {
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
            tg.startTone(94);
        } catch (Exception e) {
            //NOP
        }
    }

}
