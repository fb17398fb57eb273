/*
 * Reads, inserts and updates BookShelf rows through the shared DatabaseHelper, mapping between
 * BookShelf objects and the table's four columns. The same values method feeds both insert and
 * update, so both write every column.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.dravafen.papertrell.baselibrary.DatabaseHelper;

/**
 * The shelves' rows in the app's database.
 */
public class BookShelfViewModel {
    /**
     * The id is bound as a selection argument, not spliced into the SQL.
     */
    private static final String WHERE_ID = "BookShelfId = ?";
    private final DatabaseHelper helper;

    public BookShelfViewModel(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * The shelf's row, or null when it has none.
     */
    public BookShelf getBookShelfByID(String bookShelfId) {
        // try-with-resources closes the cursor on both return paths; the null column list selects
        // all four columns.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_BOOKSHELF, null, WHERE_ID,
                new String[]{bookShelfId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookShelf bookShelf = new BookShelf();
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing column throws.
            bookShelf.setBookShelfId(cursor.getString(cursor.getColumnIndexOrThrow("BookShelfId")));
            bookShelf.setSubscriptionStatus(cursor.getInt(cursor.getColumnIndexOrThrow("SubscriptionStatus")));
            bookShelf.setSubscriptionStartDate(cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionStartDate")));
            bookShelf.setSubscriptionExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionExpiryDate")));
            return bookShelf;
        }
    }

    /**
     * The new row's id, or -1 when the shelf has a row already.
     */
    public long insertBookShelf(BookShelf bookShelf) {
        // SQLiteDatabase.insert returns -1 on a failed insert, such as a primary-key clash, rather
        // than throwing.
        return helper.getWritableDatabase().insert(DatabaseHelper.TABLE_BOOKSHELF, null, values(bookShelf));
    }

    public void updateBookShelf(BookShelf bookShelf) {
        // When no row has this id nothing changes and nothing is inserted, so a shelf needs
        // insertBookShelf first.
        helper.getWritableDatabase().update(DatabaseHelper.TABLE_BOOKSHELF, values(bookShelf), WHERE_ID,
                new String[]{bookShelf.getBookShelfId()});
    }

    private static ContentValues values(BookShelf bookShelf) {
        ContentValues values = new ContentValues();
        values.put("BookShelfId", bookShelf.getBookShelfId());
        values.put("SubscriptionStatus", bookShelf.getSubscriptionStatus());
        values.put("SubscriptionStartDate", bookShelf.getSubscriptionStartDate());
        values.put("SubscriptionExpiryDate", bookShelf.getSubscriptionExpiryDate());
        return values;
    }
}
