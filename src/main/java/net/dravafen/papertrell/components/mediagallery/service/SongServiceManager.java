package net.dravafen.papertrell.components.mediagallery.service;

import android.content.Context;
import android.content.Intent;

import net.dravafen.papertrell.utils.Utils;

/**
 * Playback controls of the running SongService; without one they do nothing.
 */
public class SongServiceManager {

    private static final String TAG = "SongServiceManager";

    /**
     * Pauses when isPlaying, otherwise plays song pos (resumes it when it is the current one).
     */
    public static void playPauseEvent(boolean fromHeadset, boolean isPlaying, boolean fromNotification, int pos) {
        Utils.Logd(TAG, (isPlaying ? "pause" : "play") + " song " + pos
                + (fromHeadset ? " on headset unplug" : fromNotification ? " from the notification" : ""));
        SongService service = SongService.running;
        if (service == null) {
            return;
        }
        if (isPlaying) {
            service.pause();
        } else {
            service.resume(pos);
        }
    }

    public static void playNext() {
        if (SongService.running != null) {
            SongService.running.skip(1);
        }
    }

    public static void playPrev() {
        if (SongService.running != null) {
            SongService.running.skip(-1);
        }
    }

    public static void stopService(Context ctx) {
        ctx.stopService(new Intent(ctx, SongService.class));
    }
}
