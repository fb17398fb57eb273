package net.dravafen.papertrell.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The diagnostic report's log: TrellLog.txt at the top of external storage. Logging is on while
 * the file exists.
 */
public class CustomLog {
    private static final String TAG = "CustomLog";

    private static File logFile() {
        return new File(Environment.getExternalStorageDirectory(), "TrellLog.txt");
    }

    public static void createCustomLogFile() {
        File file = logFile();
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Utils.Logd(TAG, "cannot create " + file, e);
        }
    }

    /**
     * Appends a dated line while logging is on.
     */
    public static void writeCustomLog(String message) {
        File file = logFile();
        if (!file.exists()) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new Date() + " " + message + "\n");
        } catch (IOException e) {
            Utils.Logd(TAG, "cannot write " + file, e);
        }
    }

    /**
     * Writes the app's files, with their sizes, into the log.
     */
    public static void startListingFiles(Context context) {
        listFiles(context.getFilesDir());
    }

    private static void listFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child);
            } else {
                writeCustomLog(child.getPath() + " " + child.length());
            }
        }
    }

    public static void deleteCustomLogFile() {
        logFile().delete();
    }

    /**
     * Deletes what a sent report left: the zip and the database copy.
     */
    public static void deleteLogFiles() {
        new File(FileUtils.getSDCardPathWithoutChecksumOf("TrellLog.zip")).delete();
        new File(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db")).delete();
    }
}
