/*
 * Robolectric tests of SongService and the notification that controls it. start() first reports an
 * unplugged headset and registers ShadowMediaPlayer info for two files, then builds and starts the
 * service with parallel title, artist, chapter and file arrays. send() hands control actions
 * straight to the notification receiver. Reading the state means inflating notification 2's
 * content view. reset() clears the handler singleton and the manual-pause flag before each test,
 * and stop() destroys any service still running.
 */
package net.dravafen.papertrell.components.mediagallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import net.dravafen.papertrell.AppTestSupport;
import net.dravafen.papertrell.components.mediagallery.receiver.NotificationHandler;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<SongService> service;

    @Before
    public void reset() {
        // The handler is a singleton that outlives a test, so it is put through its
        // service-destroy path before each test.
        NotificationHandler.getInstance(app).onServiceDestroy();
        PlayerConstants.MANUALLY_PAUSED = false;
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    // The system keeps the headset state as a sticky broadcast (0: none plugged in).
    private void unplugged() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Idling the main looper delivers the broadcast to registered receivers; calling this
        // mid-test acts as an unplug.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * duration is in milliseconds and applies to both files. With unreadableA, setting /a.mp3 as
     * the data source throws an IOException instead.
     */
    private void start(int duration, boolean unreadableA) {
        // The manifest declares the receiver. Checked before the notification's worker threads
        // run, as Robolectric's package manager is not safe to query beside them.
        Intent control = new Intent(NotificationHandler.ACTION_PLAY).setClass(app, NotificationHandler.NotificationReceiver.class);
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(control, 0).size());
        unplugged();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/b.mp3"), new ShadowMediaPlayer.MediaInfo(duration, 0));
        if (unreadableA) {
            ShadowMediaPlayer.addException(DataSource.toDataSource("/a.mp3"), new IOException("unreadable"));
        } else {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
        // The arrays are read by index, so entry 0 of each describes Song A at /a.mp3.
        // startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(SongService.class, new Intent(app, SongService.class)
                .putExtra(SongService.TITLES, new String[]{"Song A", "Song B"})
                .putExtra(SongService.ARTISTS, new String[]{"Ann", "Bob"})
                .putExtra(SongService.CHAPTERS, new String[]{"Part 1", "Part 1"})
                .putExtra(SongService.FILES, new String[]{"/a.mp3", "/b.mp3"})).create().startCommand(0, 1);
    }

    // Robolectric would also hand this explicit intent to the service's run-time instance.
    private void send(String action) {
        new NotificationHandler.NotificationReceiver().onReceive(app, new Intent(action).setClass(app, NotificationHandler.NotificationReceiver.class));
    }

    private View shown() {
        // Reads the notification posted under id 2 and inflates its RemoteViews into a throwaway
        // parent so the views can be queried.
        Notification n = shadowOf(nm).getNotification(2);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private String title() {
        return ((TextView) shown().findViewById(R.id.songTitle)).getText().toString();
    }

    private void showsPlay() {
        // The notification is rebuilt asynchronously after a pause, so this waits until the play
        // button is visible.
        AppTestSupport.waitFor(() -> shown().findViewById(R.id.playNotifBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificationControlsPlayback() {
        start(60000, false);
        assertTrue(SongService.isPlaying());
        assertEquals("Song A", title());
        assertEquals(MG03.class.getName(), shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());

        send(NotificationHandler.ACTION_PLAY);
        assertFalse(SongService.isPlaying());
        assertTrue(PlayerConstants.MANUALLY_PAUSED);
        showsPlay();
        send(NotificationHandler.ACTION_PLAY);
        assertTrue(SongService.isPlaying());

        send(NotificationHandler.ACTION_NEXT);
        assertEquals("Song B", title());
        send(NotificationHandler.ACTION_PREV);
        assertEquals("Song A", title());

        unplugged();
        assertFalse(SongService.isPlaying());
        showsPlay();

        send(NotificationHandler.ACTION_CLOSE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unreadableSongStaysPausedAndNextPlays() {
        start(60000, true);
        assertFalse(SongService.isPlaying());
        assertEquals("Song A", title());
        showsPlay();
        send(NotificationHandler.ACTION_PLAY);
        assertFalse(SongService.isPlaying() || PlayerConstants.MANUALLY_PAUSED);
        send(NotificationHandler.ACTION_NEXT);
        assertTrue(SongService.isPlaying());
        assertEquals("Song B", title());
    }

    @Test
    public void songsPlayOnToTheEndThenShowPaused() {
        start(1000, false);
        // Both songs last 1000 ms, so 1100 ms of looper time finishes Song A and starts Song B; a
        // second 1100 ms ends the last song and leaves the service paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(SongService.isPlaying());
        assertEquals("Song B", title());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(SongService.isPlaying());
        showsPlay();
    }

    @Test
    public void plugInKeepsPlayingAndControlsAfterStopDoNothing() {
        start(60000, false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Plugging in, state 1, with the wired headset reported on, must not pause playback.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SongService.isPlaying());
        service.destroy();
        // Cleared so that stop() does not destroy the same service a second time.
        service = null;
        // With the service gone, these controls must not restart playback.
        send(NotificationHandler.ACTION_PLAY);
        send(NotificationHandler.ACTION_NEXT);
        send(NotificationHandler.ACTION_PREV);
        assertFalse(SongService.isPlaying());
    }
}
