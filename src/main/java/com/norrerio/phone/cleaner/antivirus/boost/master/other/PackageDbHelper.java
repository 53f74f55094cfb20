/*
 * Keeps a SQLite table of package names: insertPackage adds a row and containsPackage checks for a
 * matching name, ignoring surrounding whitespace. The table is created on first open; on a version
 * change it is dropped and recreated, so every stored name is lost.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PackageDbHelper extends SQLiteOpenHelper {
    public PackageDbHelper(Context context) {
        super(context, "PackageManager", null, 1);
    }

    public boolean insertPackage(String packageName) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", packageName);
        int flag = ((int) database.insert("package", null, values));
        // insert returns -1 on failure, so false means no row was added; the same name can be
        // inserted more than once because nothing checks for duplicates.
        return flag != -1;

    }

    public boolean containsPackage(String packageName) {
        SQLiteDatabase database = getReadableDatabase();
        // Both the stored name and the argument are trimmed, so " app " matches "app"; a null
        // argument throws before the query runs.
        Cursor cursor = database.rawQuery("SELECT * FROM package WHERE TRIM(name)= ?", new String[]{packageName.trim()});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE package" +
                "(id INTEGER PRIMARY KEY," +
                "name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS package");
        onCreate(sqLiteDatabase);
    }
}
