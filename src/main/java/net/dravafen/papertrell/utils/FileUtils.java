/*
 * Handles file-system chores: existence checks, copying a stream to a file, recursive deletion and
 * building paths at the top of external storage.
 */
package net.dravafen.papertrell.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the stream to path, making its folders; the stream is closed.
     */
    public static boolean writeToSDCard(InputStream inputStream, String path) {
        File file = new File(path);
        // The result of mkdirs is not checked; if the folder can't be made, opening the output
        // throws and the method returns false.
        file.getParentFile().mkdirs();
        // Declaring the passed stream as a resource closes it on success and on failure alike.
        try (InputStream in = inputStream; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteDirectory(File directory) {
        // Deletes the children first, because File.delete removes only empty folders; for a plain
        // file listFiles returns null and the file is deleted directly. Only the top entry's
        // result is returned.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return directory.delete();
    }

    /**
     * A file of that name at the top of external storage.
     */
    public static String getSDCardPathWithoutChecksumOf(String name) {
        // "TrellLog.zip" becomes the external storage path, a separator, then "TrellLog.zip";
        // nothing checks that the file exists.
        return Environment.getExternalStorageDirectory() + File.separator + name;
    }
}
