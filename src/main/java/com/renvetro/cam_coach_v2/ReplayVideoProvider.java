/*
 * Keeps the file paths of replay clips in one SQLite table and exposes them under CONTENT_URI.
 * Query cursors watch CONTENT_URI, and each successful insert notifies it, so a list built from
 * query refreshes after a new clip. The uri argument is not examined, so every call works on the
 * one table.
 */
package com.renvetro.cam_coach_v2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Provider of the downloaded replay clips
 */
public class ReplayVideoProvider extends ContentProvider {

    /** authority (see AndroidManifest.xml) */
    public static final String AUTHORITY = "com.renvetro.cam_coach_v2.replay";
    /** table of the clips */
    private static final String TABLE = "replay";
    /** URI of the clips */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    /** column of the clip's file path */
    public static final String COLUMN_PATH = "path";

    /** database */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "replay.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because path is NOT NULL, an insert without COLUMN_PATH fails.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PATH + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI that insert notifies.
        ret.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure. A null result lets the caller, such as
        // DownloadFragment, discard its file.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
