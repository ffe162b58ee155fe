/*
 * SQLiteOpenHelper over one table keyed by package name, holding each challenge app's id and
 * numeric status. Callers move a package forward by status: add_app creates the row, updateStatus
 * sets a new value, completeOpenedApps promotes opened rows, and the delete methods prune rows.
 * Every method opens the database through the helper and closes any cursor it makes.
 */
package com.lanleren.justcashpro.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local table of challenge apps: app id, package name (unique) and status. Status values: 1
 * install started, 2 installed, 3 opened (TimerService running), 4 completed. A package without a
 * row is not started (0). Several instances may be open at once; they share the one file.
 */
public class SQLiteDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "justcashpro.db";
    /**
     * Raising this makes onUpgrade drop the table, so all progress is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_APPS = "apps";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_PKG = "pkg";
    private static final String KEY_STATUS = "status";

    public SQLiteDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on pkg makes the package name the real key; app_id is allowed to be null.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                + KEY_APP_ID + " TEXT, "
                + KEY_PKG + " TEXT NOT NULL UNIQUE, "
                + KEY_STATUS + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    /**
     * Adds a row. A second add of the same package throws SQLiteConstraintException.
     */
    public void add_app(String id, String pkgName, int status) {
        ContentValues values = new ContentValues();
        values.put(KEY_APP_ID, id);
        values.put(KEY_PKG, pkgName);
        values.put(KEY_STATUS, status);
        // insertOrThrow, unlike insert, raises the constraint failure instead of returning -1.
        getWritableDatabase().insertOrThrow(TABLE_APPS, null, values);
    }

    /**
     * 1 when the package has a row, else 0.
     */
    public int isExists(String pkgName) {
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, new String[]{KEY_PKG},
                KEY_PKG + " = ?", new String[]{pkgName}, null, null, null);
        // Only presence is counted, so a row with status 0 still gives 1.
        int result = cursor.getCount() > 0 ? 1 : 0;
        cursor.close();
        return result;
    }

    /**
     * The package's status, 0 when it has no row.
     */
    public int getStatus(String pkgName) {
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, new String[]{KEY_STATUS},
                KEY_PKG + " = ?", new String[]{pkgName}, null, null, null);
        int status = 0;
        // moveToFirst is false when there is no row, which leaves 0. Because pkg is unique, at
        // most one row can match.
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    public void updateStatus(String pkgName, int status) {
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, status);
        // When pkgName has no row, nothing changes and no row is created.
        getWritableDatabase().update(TABLE_APPS, values, KEY_PKG + " = ?", new String[]{pkgName});
    }

    /**
     * Number of completed apps (status 4).
     */
    public int getChallengeAppCountComplete() {
        // The status is passed as the string "4" and compares equal to the INTEGER column through
        // SQLite's type affinity.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_APPS
                + " WHERE " + KEY_STATUS + " = ?", new String[]{"4"});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Marks every opened app (3) completed (4) and returns how many rows changed.
     */
    public int completeOpenedApps() {
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, 4);
        // Completes every row at 3, not just one package, so a single call finishes all apps that
        // are currently open.
        return getWritableDatabase().update(TABLE_APPS, values, KEY_STATUS + " = ?", new String[]{"3"});
    }

    public void deleteAll() {
        // Clears all progress; the table itself stays.
        getWritableDatabase().delete(TABLE_APPS, null, null);
    }

    /**
     * Removes the rows whose package is not in packages, an escaped SQL list such as
     * "('a', 'b')" (each name passed through DatabaseUtils.sqlEscapeString by the caller).
     */
    public void deleteWithPackages(String packages) {
        // The string is spliced into the SQL as it is, so all quoting is the caller's job.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_APPS + " WHERE " + KEY_PKG + " NOT IN " + packages);
    }
}
