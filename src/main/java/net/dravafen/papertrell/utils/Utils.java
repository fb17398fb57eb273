/*
 * Gathers static helpers used across the app: log wrappers, network checks, settings stored
 * through SharedPref, toasts and dialogs, parsing of image query strings, and device memory and
 * screen figures. Settings go through saveDetails and getDetails, which both use SharedPref's
 * Papertrell values. getBundleImageExtra reads the screen figures that DisplayUtils stored in
 * PapyrusConst.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;

/**
 * Shared helpers: logging, network state, stored details, dialogs and device figures.
 */
public class Utils {

    public static void Logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Logd(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void Logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * level is "d", "e" or anything else for verbose.
     */
    public static void logData(String tag, String msg, String level) {
        // Calling equals on the constant means a null level falls through to verbose instead of
        // throwing.
        if ("d".equals(level)) {
            Logd(tag, msg);
        } else if ("e".equals(level)) {
            Loge(tag, msg);
        } else {
            Logv(tag, msg);
        }
    }

    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both read as offline; a
        // network that is still connecting also counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkNetworkAndShowToast(Context context, boolean showToast) {
        boolean isConnected = checkNetworkStatus(context);
        if (!isConnected && showToast) {
            // The toast shows only when offline and asked for; the connection state is returned
            // either way.
            showToast(context, context.getResources().getString(R.string.str_no_network_msg));
        }
        return isConnected;
    }

    public static boolean doExecuteOnExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void saveDetails(Context context, String key, String value) {
        SharedPref.setValuePapertrell(context, key, value);
    }

    public static String getDetails(Context context, String key, String defaultValue) {
        return SharedPref.getValuePapertrell(context, key, defaultValue);
    }

    public static void storeFirebaseToken(Context context, String token) {
        // Keeps the push token under the key "fcmToken", which getDetails reads back.
        saveDetails(context, "fcmToken", token);
    }

    public static void setHardWareFlags(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static ProgressDialog getNewProgressDialog(Context context, String message, boolean cancelable, boolean indeterminate) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(indeterminate);
        return dialog;
    }

    public static String convertStreamToString(InputStream inputStream) {
        // Reads to the end and then closes the stream; if a read fails, the bytes read so far are
        // still returned. The bytes are decoded with the platform's default charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * The part of an image address after "?", or "" when it has none.
     */
    public static String getQueryStringFromImageUri(String imageUri) {
        // Splits at the first "?", so "cover.jpg?w=200&h=100" gives "w=200&h=100".
        if (imageUri == null || imageUri.indexOf('?') < 0) {
            return "";
        }
        return imageUri.substring(imageUri.indexOf('?') + 1);
    }

    /**
     * "a=1&b=2" as a map; null for an empty query.
     */
    public static HashMap<String, String> getQueryStringMap(String query) {
        if (query == null || query.equals("")) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        // Values are not URL-decoded, and a later duplicate key overwrites an earlier one.
        // "a=1&b&=x" gives a→"1" and b→"". In "=x" the "=" sits at index 0, so the whole pair is
        // kept as a key with "" as its value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.equals("")) {
                map.put(pair, "");
            }
        }
        return map;
    }

    public static boolean getGoogleTrackingStatus(Context context) {
        // Anything other than "true" in any case gives false, and so does the "false" default used
        // for a missing key.
        return Boolean.parseBoolean(getDetails(context, "googleUserTracking", "false"));
    }

    public static void setGoogleTrackingStatusPreferences(Context context) {
        // Copies the PapyrusConst flag into the stored setting that getGoogleTrackingStatus reads.
        saveDetails(context, "googleUserTracking", String.valueOf(PapyrusConst.GOOGLE_SET_USER_TRACKING));
    }

    /**
     * A content address for a file that another app (the e-mail client) reads.
     */
    public static Uri getFileUri(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest. FileProvider throws IllegalArgumentException for a path
        // outside its configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static Bundle getBundleImageExtra() {
        Bundle extra = new Bundle();
        // Holds the figures that DisplayUtils.setCurrentScreenDimension stored last.
        extra.putInt("screenWidth", PapyrusConst.SCREEN_WIDTH);
        extra.putFloat("displayDensity", PapyrusConst.DISPLAY_DENSITY);
        return extra;
    }

    /**
     * Removes what the previous user left: the subscription state and each bundled app's folder.
     */
    public static void clearPrevUserData(ArrayList<String> apps, Activity activity) {
        SharedPref.clearSubscriptionInfo(activity);
        // The subscription state is cleared even when apps is null; otherwise one folder per app
        // name is removed under PAPYRUS_BASE_DIRECTORY.
        if (apps != null) {
            for (String app : apps) {
                FileUtils.deleteDirectory(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, app));
            }
        }
    }

    public static String getTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return formatSize(info.totalMem);
    }

    public static String getTotalInternalMemorySize() {
        // StatFs measures the whole data volume, not just this app's share.
        return formatSize(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public static String getAvailableInternalMemorySize() {
        return formatSize(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public static String getTotalExternalMemorySize() {
        return formatSize(new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes());
    }

    public static String getAvailableExternalMemorySize() {
        return formatSize(new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
    }

    private static String formatSize(long bytes) {
        // Gives whole megabytes, truncated: 1,610,612,736 bytes gives "1536 MB", and anything
        // under 1,048,576 gives "0 MB".
        return (bytes / (1024 * 1024)) + " MB";
    }
}
