/*
 * Keeps one process-wide SQLiteOpenHelper over PapyrusDb at schema version 1, whose single table
 * holds each shelf's id, subscription status and two date strings. Callers reach it only through
 * getInstance, and exportDbToPath copies the opened database file out.
 */
package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.IOException;

import net.dravafen.papertrell.utils.FileUtils;

/**
 * The app's database: the shelves and their subscription state.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "PapyrusDb";
    public static final String TABLE_BOOKSHELF = "BookShelf";
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is held rather than the caller's, so the singleton does not
            // keep an activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // BookShelfId is the primary key, so a second row with the same id is refused, which is
        // why insertBookShelf can return -1.
        db.execSQL("CREATE TABLE " + TABLE_BOOKSHELF + " (BookShelfId TEXT PRIMARY KEY, SubscriptionStatus INTEGER, "
                + "SubscriptionStartDate TEXT, SubscriptionExpiryDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the database to PapyrusDb_backup.db on external storage, for the diagnostic report.
     */
    public static boolean exportDbToPath(Context context) {
        try {
            // getReadableDatabase creates the database when it is absent, so the path handed to
            // the stream names an existing file.
            return FileUtils.writeToSDCard(new FileInputStream(getInstance(context).getReadableDatabase().getPath()),
                    FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db"));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
