/*
 * Owns one MediaPlayer and a playlist of parallel arrays; SongServiceManager calls pause, resume
 * and skip on the instance in running, and the completion listener moves on to the next index
 * until the last. Each play resets and prepares the player synchronously, then refreshes the
 * notification.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

import net.dravafen.papertrell.components.mediagallery.receiver.NotificationHandler;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.utils.Utils;

/**
 * Plays the songs it is started with (String array extras TITLES, ARTISTS, CHAPTERS and FILES, of
 * one length) one after another and keeps the media notification on the current song and state.
 * While it runs, NotificationReceiver hears headset plugs through it.
 */
public class SongService extends Service {

    public static final String TITLES = "titles";
    public static final String ARTISTS = "artists";
    public static final String CHAPTERS = "chapters";
    public static final String FILES = "files";
    private static final String TAG = "SongService";

    /**
     * Set in onCreate and cleared in onDestroy; the static getters and SongServiceManager reach
     * the live service through it and treat null as stopped.
     */
    static SongService running;

    private final MediaPlayer player = new MediaPlayer();
    private String[] titles, artists, chapters, files;
    private int pos;
    /**
     * True only after prepare succeeded for the current pos; resume uses it to choose between a
     * full reload and a plain start.
     */
    private boolean prepared;
    private BroadcastReceiver headsetReceiver;

    public static boolean isPlaying() {
        return running != null && running.player.isPlaying();
    }

    public static int getCurrPos() {
        return running == null ? 0 : running.pos;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the last file playback stops and the notification shows the stopped state;
                // unlike skip, it does not wrap.
                if (pos < files.length - 1) {
                    play(pos + 1);
                } else {
                    showState();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or no FILES stops the service at once; START_NOT_STICKY keeps the system
        // from recreating it with a null intent after a kill.
        files = intent == null ? null : intent.getStringArrayExtra(FILES);
        if (files == null || files.length == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // These arrays are indexed by pos like files, so each must be present and at least as
        // long, or building the notification throws.
        titles = intent.getStringArrayExtra(TITLES);
        artists = intent.getStringArrayExtra(ARTISTS);
        chapters = intent.getStringArrayExtra(CHAPTERS);
        play(0);
        if (headsetReceiver == null) {
            // Registered once the notification handler exists: the first headset broadcast, the
            // sticky current state, is then skipped through NotificationHandler.skipStickyHeadsetPlug.
            headsetReceiver = new NotificationHandler.NotificationReceiver();
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
        return START_NOT_STICKY;
    }

    void play(int index) {
        pos = index;
        // Cleared before the reset so that a failed load leaves resume reloading this index
        // instead of starting an unprepared player.
        prepared = false;
        try {
            player.reset();
            player.setDataSource(files[pos]);
            player.prepare();
            prepared = true;
            player.start();
            PlayerConstants.MANUALLY_PAUSED = false;
        } catch (IOException | RuntimeException e) {
            Utils.Loge(TAG, "cannot play " + files[pos] + ": " + e);
        }
        NotificationHandler.getInstance(getApplicationContext()).updateNotif(titles[pos], artists[pos], chapters[pos], player.isPlaying());
    }

    void skip(int step) {
        // Adding files.length before the modulo keeps a negative step in range: with 5 files at
        // pos 0, step -1 gives (0 - 1 + 5) % 5 = 4, the last song.
        play((pos + step + files.length) % files.length);
    }

    void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
        showState();
    }

    void resume(int index) {
        // Another index, or a player that never prepared, needs a full load; otherwise start
        // continues from the paused point.
        if (index != pos || !prepared) {
            play(index);
            return;
        }
        player.start();
        PlayerConstants.MANUALLY_PAUSED = false;
        showState();
    }

    private void showState() {
        NotificationHandler.getInstance(getApplicationContext()).showNotif(titles[pos], artists[pos], chapters[pos], player.isPlaying());
    }

    @Override
    public void onDestroy() {
        // Null when no start command got past the FILES check, since that is the only place it is
        // registered.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        player.release();
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
