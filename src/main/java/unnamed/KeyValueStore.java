/*
 * Keeps string values in a single-table SQLite database opened at schema version 1. insert adds a
 * row, update rewrites the value of rows that match a key, and getFirstValue reads one column from
 * the first row of a fixed query. All SQL text, table names and column names come from
 * StringDecoder, and query prepends a decoded prefix to the clause the caller passes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueStore extends SQLiteOpenHelper {
    public static final String tableName = StringDecoder.decode("", "");

    public KeyValueStore(Context context, String storeName) {
        // The file name is the caller's store name plus a decoded suffix, so each distinct store
        // name opens its own database file.
        super(context, storeName + StringDecoder.decode("", ""), null, 1);
    }

    public Cursor query(String query) {
        // Callers pass only the tail of the statement, and no bind arguments are given, so any
        // values must already be written into the text.
        return this.getReadableDatabase().rawQuery(StringDecoder.decode("", "") + query, null);
    }

    public String getFirstValue() {
        Cursor cursor = this.query(StringDecoder.decode("", ""));
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", "")));
        } finally {
            cursor.close();
        }
    }

    public boolean insert(String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode("", ""), value);
        long id = db.insert(tableName, null, values);
        db.close();
        // SQLiteDatabase.insert returns -1 when no row was written, so true means the insert
        // succeeded.
        return (id != -1L);
    }

    public boolean update(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode("", ""), value);
        int count = db.update(tableName, values, StringDecoder.decode("", ""), new String[]{key});
        // True when the decoded where clause, bound to the key, matched at least one row.
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String tableString = StringDecoder.decode("",
                "");
        db.execSQL(tableString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String dropTableString = StringDecoder.decode("", "");
        sqLiteDatabase.execSQL(dropTableString);
    }
}
