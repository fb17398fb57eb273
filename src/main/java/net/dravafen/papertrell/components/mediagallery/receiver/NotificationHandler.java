/*
 * Builds and refreshes one ongoing media-control notification with custom collapsed and expanded
 * RemoteViews, and handles the broadcasts its buttons send. A process-wide singleton from
 * getInstance holds the builder, both views and the last chapter shown. showNotif either re-posts
 * with only the play/pause state changed, or does a full rebuild through songChanged, which
 * recreates the views, fills in artwork, colours and text, and posts under a fixed id. Artwork and
 * colours come from BitmapPalette's static fields at each rebuild. NotificationReceiver turns
 * taps, swipe-away and headset unplug into SongServiceManager calls, and onServiceDestroy cancels
 * the notification and clears the singleton.
 */
package net.dravafen.papertrell.components.mediagallery.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.BitmapPalette;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

/**
 * Holds the state behind the single media notification; the constructor is private, so instances
 * come only from getInstance.
 */
public class NotificationHandler extends Notification {

    /**
     * notificationView is attached as the collapsed content and bigNotificationView as the
     * expanded content; initNotificationView replaces both on every full rebuild.
     */
    private RemoteViews notificationView, bigNotificationView;
    /**
     * The four action strings are matched in NotificationReceiver.onReceive, so they must stay
     * compile-time constants to be usable as case labels.
     */
    public static final String ACTION_PLAY = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.mg.ACTION_PLAY";
    public static final String ACTION_NEXT = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.mg.ACTION_NEXT";
    public static final String ACTION_PREV = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.mg.ACTION_PREV";
    public static final String ACTION_CLOSE = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.mg.ACTION_CLOSE";

    /**
     * Set true only below Android M; it picks the collapsed layout and the direction of the
     * overlay gradients in setSongDetail and setGradientBitmap.
     */
    private boolean isOldLayout = false;
    private boolean isFirstTime = true;
    /**
     * Last chapter passed to songChanged. showNotif compares against it to choose a cheap
     * play/pause refresh over a full rebuild; because an empty chapter never counts as a match,
     * the reset in onServiceDestroy forces the next showNotif to rebuild.
     */
    private String chapter = "";
    /**
     * Used both on the builder (Android O and later) and for the channel created in
     * setNotificationChannel, so the two must stay equal.
     */
    private String channelId = "MediaGallery";
    private String channelName = "Media Notifications";
    private NotificationManager mNotificationManager;
    private PendingIntent pendingNotificationIntent;
    private NotificationCompat.Builder mNotification;


    /**
     * Cleared by onServiceDestroy so the next getInstance builds a fresh handler with new views
     * and a new manager.
     */
    private static NotificationHandler notificationHandler;
    private Context ctx;
    /**
     * Set true whenever a handler is constructed. ACTION_HEADSET_PLUG is a sticky broadcast, so a
     * receiver gets the last known state as soon as it registers; the receiver skips that first
     * delivery and then clears the flag.
     */
    public static boolean skipStickyHeadsetPlug;

    /**
     * Fixed id, so each notify replaces the previous notification and cancel removes it;
     * getNotificationId exposes the same value.
     */
    private final static int notifID = 2;

    private NotificationHandler(Context ctx) {
        this.ctx = ctx;
        skipStickyHeadsetPlug = true;
        this.mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must exist before initNotificationView runs, because that method attaches it as the
        // content intent that opens MG03 when the notification body is tapped.
        pendingNotificationIntent = PendingIntent.getActivity(this.ctx, 0, new Intent(this.ctx, MG03.class), PendingIntent.FLAG_IMMUTABLE);
        initNotificationView();
        mNotification = new NotificationCompat.Builder(this.ctx);
        mNotification.setAutoCancel(false);
        mNotification.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification.setChannelId(channelId);
        }
        setNotificationChannel();
    }


    /**
     * The channel is built with default importance and then raised to high before registration.
     * Its sound is cleared so that posting updates makes no noise, and lock-screen visibility is
     * private. Creating a channel whose id already exists does not reset the user's settings for
     * it, so calling this again does no harm.
     */
    private void setNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * Lazily creates the singleton. The context from the first call is kept and later contexts are
     * ignored until onServiceDestroy clears the instance. There is no synchronisation.
     */
    public static NotificationHandler getInstance(Context context) {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler(context);
        }
        return notificationHandler;
    }


    /**
     * Example: if "Part 3" was shown last and "part 3" arrives, the case-insensitive match only
     * flips play/pause on a new thread and re-posts. An empty chapter, or a different one, runs
     * songChanged on the calling thread instead.
     */
    public void showNotif(final String title, final String song, String chapter, final boolean isPlay) {
        if (chapter.equalsIgnoreCase(this.chapter) && !TextUtils.isEmpty(chapter)) {
            // The background thread reuses the current views and builder, so artwork, colours and
            // text stay as the last rebuild left them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playPauseEvent(isPlay);
                    mNotification.setCustomContentView(notificationView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNotification.setCustomBigContentView(bigNotificationView);
                    }
                    if (mNotificationManager != null) {
                        mNotification.setSmallIcon(R.drawable.albumart_default);
                        mNotificationManager.notify(notifID, mNotification.build());
                    } else {
                        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        setNotificationChannel();
                    }
                }
            }).start();
        } else {
            songChanged(title, song, chapter, isPlay);
        }
    }


    /**
     * Unlike showNotif, this always performs the full rebuild, whatever the chapter.
     */
    public void updateNotif(String title, String song, String chapter, boolean isPlay) {
        if (notificationView != null) {
            songChanged(title, song, chapter, isPlay);
        }
    }


    /**
     * Creates a fresh builder on each call, so nothing from an earlier build carries over except
     * what songChanged sets again. The layout is chosen by platform level: below M the old layout
     * is used and isOldLayout is set. PRIORITY_MAX only governs ranking before channels exist; on
     * O and later the channel importance applies. setListeners must run last because it wires both
     * new views and the new builder.
     */
    private void initNotificationView() {
        mNotification = new NotificationCompat.Builder(ctx);
        mNotification.setAutoCancel(false);
        mNotification.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification.setChannelId(channelId);
        }
        mNotification.setContentIntent(pendingNotificationIntent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationView = new RemoteViews(ctx.getPackageName(), R.layout.notif_old_layout);
            isOldLayout = true;
        } else {
            notificationView = new RemoteViews(ctx.getPackageName(), R.layout.notif_new_layout);
        }
        mNotification.setPriority(Notification.PRIORITY_MAX);
        bigNotificationView = new RemoteViews(ctx.getPackageName(), R.layout.big_notif_layout);
        setListeners();
    }


    /**
     * Play and pause share one PendingIntent; the receiver decides the toggle direction from
     * SongService.isPlaying. Next and previous share request code 1, but their intents differ in
     * action, so they stay distinct PendingIntents. The close intent doubles as the delete intent,
     * so swiping the notification away behaves like tapping close.
     */
    private void setListeners() {
        Intent playIntent = new Intent(ACTION_PLAY);
        playIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent pendPlayIntent = PendingIntent.getBroadcast(ctx, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationView.setOnClickPendingIntent(R.id.playNotifBtn, pendPlayIntent);
        notificationView.setOnClickPendingIntent(R.id.pauseNotifBtn, pendPlayIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.playNotifBtn, pendPlayIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.pauseNotifBtn, pendPlayIntent);

        Intent nextIntent = new Intent(ACTION_NEXT);
        nextIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(ctx, 1, nextIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationView.setOnClickPendingIntent(R.id.nextNotifBtn, nextPendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nextNotifBtn, nextPendingIntent);

        Intent previousIntent = new Intent(ACTION_PREV);
        previousIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(ctx, 1, previousIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationView.setOnClickPendingIntent(R.id.prevNotifBtn, previousPendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.prevNotifBtn, previousPendingIntent);

        Intent closeIntent = new Intent(ACTION_CLOSE);
        closeIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(ctx, 2, closeIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationView.setOnClickPendingIntent(R.id.closeNotifBtn, pendingCloseIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.closeNotifBtn, pendingCloseIntent);
        mNotification.setDeleteIntent(pendingCloseIntent);
    }


    /**
     * The chapter is stored before setSongDetail writes it into the views. The order matters: new
     * views first, then details and the play/pause state on those views, then attachment.
     * setOngoing is set only here, but the builder keeps it for later quick refreshes.
     */
    private void songChanged(String title, String song, String chapter, boolean isPlay) {
        this.chapter = chapter;
        initNotificationView();
        setSongDetail(title, song, this.chapter);
        playPauseEvent(isPlay);
        mNotification.setCustomContentView(notificationView);
        mNotification.setCustomBigContentView(bigNotificationView);
        if (mNotificationManager != null) {
            mNotification.setSmallIcon(R.drawable.albumart_default);
            mNotification.setOngoing(true);
            mNotificationManager.notify(notifID, mNotification.build());
        } else {
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            setNotificationChannel();
        }
    }


    /**
     * While playing, the pause button is shown and play is hidden, and the reverse when paused.
     * The buttons are then tinted with BitmapPalette.dominantTitleTextColor through
     * RemoteViews.setDrawableParameters, looked up by reflection. If the lookup fails, method
     * stays null and tinting is skipped, so the buttons keep their drawable colours.
     */
    private void playPauseEvent(boolean isPlayed) {
        if (notificationView != null && bigNotificationView != null) {

            Method method = null;
            try {
                Class<?> c = Class.forName("android.widget.RemoteViews");
                method = c.getMethod("setDrawableParameters", int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (isPlayed) {
                notificationView.setViewVisibility(R.id.pauseNotifBtn, View.VISIBLE);
                notificationView.setViewVisibility(R.id.playNotifBtn, View.GONE);
                bigNotificationView.setViewVisibility(R.id.pauseNotifBtn, View.VISIBLE);
                bigNotificationView.setViewVisibility(R.id.playNotifBtn, View.GONE);
            } else {
                notificationView.setViewVisibility(R.id.playNotifBtn, View.VISIBLE);
                notificationView.setViewVisibility(R.id.pauseNotifBtn, View.GONE);
                bigNotificationView.setViewVisibility(R.id.playNotifBtn, View.VISIBLE);
                bigNotificationView.setViewVisibility(R.id.pauseNotifBtn, View.GONE);
            }

            if (method != null) {
                try {
                    // The collapsed view tints with SRC_IN, which replaces each button's colour
                    // while keeping its alpha. The expanded view below uses MULTIPLY, which blends
                    // the tint with the drawable's own colours.
                    method.invoke(notificationView, R.id.playNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.SRC_IN, -1);
                    method.invoke(notificationView, R.id.pauseNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.SRC_IN, -1);
                    method.invoke(notificationView, R.id.nextNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.SRC_IN, -1);
                    method.invoke(notificationView, R.id.closeNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.SRC_IN, -1);
                    method.invoke(notificationView, R.id.prevNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.SRC_IN, -1);

                    method.invoke(bigNotificationView, R.id.playNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.MULTIPLY, -1);
                    method.invoke(bigNotificationView, R.id.pauseNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.MULTIPLY, -1);
                    method.invoke(bigNotificationView, R.id.nextNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.MULTIPLY, -1);
                    method.invoke(bigNotificationView, R.id.closeNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.MULTIPLY, -1);
                    method.invoke(bigNotificationView, R.id.prevNotifBtn, false, -1, BitmapPalette.dominantTitleTextColor, PorterDuff.Mode.MULTIPLY, -1);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses BitmapPalette.bitmapIcon as artwork when present; otherwise a fixed grey background and
     * the default art. The background image is a solid fill of the dominant colour sized
     * calculatePixels(60) by calculatePixels(30). The overlay is a square gradient of
     * calculatePixels(30). The title, artist and chapter text in both views then get the dominant
     * title colour and the passed strings.
     */
    private void setSongDetail(String title, String song, String chapter) {
        if (BitmapPalette.bitmapIcon != null) {
            notificationView.setImageViewBitmap(R.id.albumNotifArt, BitmapPalette.bitmapIcon);
            bigNotificationView.setImageViewBitmap(R.id.albumNotifArt, BitmapPalette.bitmapIcon);
        } else {
            notificationView.setInt(R.id.ivBackground, "setBackgroundColor", Color.parseColor("#78909C"));
            bigNotificationView.setInt(R.id.ivBackground, "setBackgroundColor", Color.parseColor("#78909C"));
            notificationView.setImageViewResource(R.id.albumNotifArt, R.drawable.albumart_default);
            bigNotificationView.setImageViewResource(R.id.albumNotifArt, R.drawable.albumart_default);
        }

        int[] gradientColorsForBackground = new int[]{BitmapPalette.dominantRGBColor};
        int[] gradientColorsForOverlay = null;
        if (isOldLayout) {
            // The old layout is used only below M, where Context.getColor is not available, hence
            // the Resources call. The branch for M and later can use ctx.getColor.
            gradientColorsForOverlay = new int[]{ctx.getResources().getColor(android.R.color.transparent),
                    BitmapPalette.dominantRGBColor};
        } else {
            gradientColorsForOverlay = new int[]{BitmapPalette.dominantRGBColor,
                    ctx.getColor(android.R.color.transparent)};
        }
        int imgSizeForBackground = BitmapPalette.calculatePixels(60, ctx);
        int imgSizeForOverlay = BitmapPalette.calculatePixels(30, ctx);
        setGradientBitmap(imgSizeForBackground, imgSizeForOverlay, gradientColorsForBackground, false);
        setGradientBitmap(imgSizeForOverlay, imgSizeForOverlay, gradientColorsForOverlay, true);

        notificationView.setInt(R.id.songTitle, "setTextColor", BitmapPalette.dominantTitleTextColor);
        notificationView.setInt(R.id.songArtist, "setTextColor", BitmapPalette.dominantTitleTextColor);
        notificationView.setInt(R.id.chapter, "setTextColor", BitmapPalette.dominantTitleTextColor);

        bigNotificationView.setInt(R.id.songTitle, "setTextColor", BitmapPalette.dominantTitleTextColor);
        bigNotificationView.setInt(R.id.songArtist, "setTextColor", BitmapPalette.dominantTitleTextColor);
        bigNotificationView.setInt(R.id.chapter, "setTextColor", BitmapPalette.dominantTitleTextColor);

        notificationView.setTextViewText(R.id.songTitle, title);
        notificationView.setTextViewText(R.id.songArtist, song);
        notificationView.setTextViewText(R.id.chapter, chapter);
        bigNotificationView.setTextViewText(R.id.songTitle, title);
        bigNotificationView.setTextViewText(R.id.songArtist, song);
        bigNotificationView.setTextViewText(R.id.chapter, chapter);
    }

    /**
     * For an overlay, draws a left-to-right gradient filling the bitmap. Otherwise fills the
     * bitmap with the first colour only and sets it as ivBackground in both views.
     */
    private void setGradientBitmap(int width, int height, int[] gradientColors, boolean isOverlay) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            if (isOverlay) {
                GradientDrawable gradientDrawableForOverlay = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                gradientDrawableForOverlay.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawableForOverlay.draw(canvas);
                notificationView.setImageViewBitmap(R.id.fadeOverlay, bitmap);
                if (isOldLayout) {
                    // The big view uses the overlay gradient in reverse direction
                    int[] bigOverlayColors = new int[]{BitmapPalette.dominantRGBColor, gradientColors[0]};
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas = new Canvas(bitmap);
                        GradientDrawable gradientDrawableForBigOverlay = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bigOverlayColors);
                        gradientDrawableForBigOverlay.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        gradientDrawableForBigOverlay.draw(canvas);
                        bigNotificationView.setImageViewBitmap(R.id.fadeOverlay, bitmap);
                    }
                } else {
                    bigNotificationView.setImageViewBitmap(R.id.fadeOverlay, bitmap);
                }
            } else {
                canvas.drawColor(gradientColors[0]);
                notificationView.setImageViewBitmap(R.id.ivBackground, bitmap);
                bigNotificationView.setImageViewBitmap(R.id.ivBackground, bitmap);
            }
        }
    }


    /**
     * After this, any caller still holding this instance has a null manager, so its next show or
     * update only reacquires the manager and posts nothing.
     */
    public void onServiceDestroy() {
        chapter = "";
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notifID);
        }
        mNotificationManager = null;
        notificationHandler = null;
    }


    public int getNotificationId() {
        return notifID;
    }


    /**
     * Handles the notification button broadcasts and wired-headset plug events. Every action reads
     * the playing state from SongService before acting.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlaying = SongService.isPlaying();
            switch (action) {
                case ACTION_PLAY:
                    // A tap while playing is recorded as a manual pause before the toggle request
                    // is sent.
                    if (isPlaying) {
                        PlayerConstants.MANUALLY_PAUSED = true;
                    }
                    SongServiceManager.playPauseEvent(false, isPlaying, true, SongService.getCurrPos());
                    break;

                case ACTION_NEXT:
                    SongServiceManager.playNext();
                    break;

                case ACTION_PREV:
                    SongServiceManager.playPrev();
                    break;

                case ACTION_CLOSE:
                    // The notification is cancelled and the singleton cleared before the service
                    // is stopped. If the singleton was already gone, getInstance builds a new one
                    // first, which sets skipStickyHeadsetPlug again.
                    NotificationHandler.getInstance(context).onServiceDestroy();
                    SongServiceManager.stopService(context);
                    break;

                case Intent.ACTION_HEADSET_PLUG:
                    // Pauses only when playback is running and AudioManager no longer reports a
                    // wired headset, so plugging a headset in never pauses. The flag is cleared
                    // afterwards in every case, so only the first delivery is ignored.
                    if (context != null && !NotificationHandler.skipStickyHeadsetPlug) {
                        if (isPlaying) {
                            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            if (!am.isWiredHeadsetOn()) {
                                SongServiceManager.playPauseEvent(true, true, false, SongService.getCurrPos());
                            }
                        }
                    }
                    NotificationHandler.skipStickyHeadsetPlug = false;
                    break;
            }

        }
    }
}
