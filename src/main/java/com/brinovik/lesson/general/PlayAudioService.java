/*
 * A started service that holds at most one MediaPlayer and the path it was prepared from, and
 * handles each start intent by comparing its file with that path. A different file releases the
 * current player, and only for play/pause or restart does it prepare and start the new file
 * synchronously. The same file, or no file, applies the action to the existing player. An
 * IOException or IllegalStateException releases the player so the next start begins fresh, and
 * onDestroy releases it as well.
 */
package com.brinovik.lesson.general;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.brinovik.ahaguru.general.Common;

import java.io.IOException;

/**
 * Plays a lesson's audio file with MediaPlayer. Each start carries "audio_file_name" (absolute
 * path) and "action": play/pause toggles (a new file starts from the beginning), stop, restart,
 * and seek 10 seconds forward or back. Stopping the service stops playback.
 */
public class PlayAudioService extends Service {

    public static final String ACTION_PLAY_PAUSE = "com.brinovik.lesson.general.PlayAudioService.ACTION_PLAY_PAUSE";
    public static final String ACTION_STOP = "com.brinovik.lesson.general.PlayAudioService.ACTION_STOP";
    public static final String ACTION_RESTART = "com.brinovik.lesson.general.PlayAudioService.ACTION_RESTART";
    public static final String ACTION_SEEK_FORWARD_SEC_10 = "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_FORWARD_SEC_10";
    public static final String ACTION_SEEK_BACKWARD_SEC_10 = "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_BACKWARD_SEC_10";

    /** The audio tile whose icon shows the playing state. */
    public static android.view.View viewOfCurrentAudioFile = null;

    /**
     * currentFile is set only after prepare succeeds, so a failed prepare leaves both fields null
     * and the same path counts as new on the next start.
     */
    private MediaPlayer mediaPlayer = null;
    private String currentFile = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves nothing to act on, so nothing changes.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String file = intent.getStringExtra("audio_file_name");
        String action = intent.getStringExtra("action");
        try {
            // A new path stops and frees the old player first, so two files never play at once.
            if (file != null && !file.equals(currentFile)) {
                release();
                // Stop or seek for a file that is not loaded only leaves the player released.
                if (!ACTION_PLAY_PAUSE.equals(action) && !ACTION_RESTART.equals(action)) {
                    return START_NOT_STICKY;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file);
                // prepare() blocks until the file is ready, and start() must come after it.
                mediaPlayer.prepare();
                currentFile = file;
                mediaPlayer.start();
                return START_NOT_STICKY;
            }
            // Without a loaded player or an action there is nothing to change.
            if (mediaPlayer == null || action == null) {
                return START_NOT_STICKY;
            }
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                    break;
                case ACTION_STOP:
                    // Stop keeps the player prepared: pausing and rewinding lets a later
                    // play/pause start from 0 without preparing again.
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    break;
                case ACTION_RESTART:
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    break;
                case ACTION_SEEK_FORWARD_SEC_10:
                    // Clamped to the duration: at 55 s of a 60 s file, 65000 becomes 60000.
                    mediaPlayer.seekTo(Math.min(mediaPlayer.getCurrentPosition() + 10000, mediaPlayer.getDuration()));
                    break;
                case ACTION_SEEK_BACKWARD_SEC_10:
                    // At 4 s, 4000 - 10000 is clamped to 0.
                    mediaPlayer.seekTo(Math.max(mediaPlayer.getCurrentPosition() - 10000, 0));
                    break;
                default:
                    break;
            }
        } catch (IOException | IllegalStateException e) {
            // A call in the wrong player state throws IllegalStateException; either failure drops
            // the player and tells the user.
            Common.putDebugLog("PlayAudioService: " + e.getMessage());
            release();
            Common.showToast(this, "Error playing audio");
        }
        return START_NOT_STICKY;
    }

    /**
     * Clearing currentFile makes the next start with any file prepare again.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentFile = null;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
