package com.dornenor.otis.otismobilemockup2.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The app's variable store: the VARIABLE table (NAME, VALUE) of its database, filled at sign-in. */
public class VARIABLE_ORM {

    /** The value stored under name, or "" when there is none. */
    public static String getVariable(Context context, String name) {
        try (SQLiteDatabase db = context.openOrCreateDatabase("otis.db", Context.MODE_PRIVATE, null)) {
            // The table is created on first use, so a lookup before sign-in returns "" instead of
            // failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS VARIABLE (NAME TEXT PRIMARY KEY, VALUE TEXT)");
            try (Cursor cursor = db.rawQuery("SELECT VALUE FROM VARIABLE WHERE NAME = ?", new String[]{name})) {
                // A stored SQL NULL comes back as null, not "".
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            }
        }
    }
}
