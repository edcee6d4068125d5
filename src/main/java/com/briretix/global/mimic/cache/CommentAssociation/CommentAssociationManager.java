/*
 * Stores user entries (uid, names, icons) in a local SQLite table, stamping each with a rising
 * number so query() lists them newest first; the next number is a static counter reloaded from the
 * table.
 */
package com.briretix.global.mimic.cache.CommentAssociation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class CommentAssociationManager {
    private DBHelper helper;
    private SQLiteDatabase db;

    private static int mNumber = 0;

    public CommentAssociationManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
        loadNumber();
    }

    /**
     * The next number is the largest stored one plus one, or 0 when the table is empty and MAX
     * gives NULL; e.g. stored 0,1,4 gives 5.
     */
    private void loadNumber() {
        Cursor c = db.rawQuery("SELECT MAX(number) FROM " + DBHelper.DATABASE_TABLENAME, null);
        try {
            mNumber = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 0;
        } finally {
            c.close();
        }
    }


    /**
     * A uid that is already stored breaks the UNIQUE column, so the row is skipped silently,
     * though mNumber++ has already run.
     */
    public void add(String uid, String nickname, String userName, String icon, String mid_icon) {
        try {
            db.execSQL("INSERT INTO " + DBHelper.DATABASE_TABLENAME + " VALUES(?,?,?,?,?,?)",
                    new Object[]{mNumber++, uid, nickname, userName, icon, mid_icon});
        } catch (SQLiteConstraintException e) {
        }
    }

    public void delete(String uid) {
        db.delete(DBHelper.DATABASE_TABLENAME, "uid = ?", new String[]{uid});
        loadNumber();
    }

    /**
     * The caller must close the returned Cursor.
     */
    public Cursor query() {
        return db.rawQuery("SELECT * FROM " + DBHelper.DATABASE_TABLENAME + " order by number desc", null);

    }


    public void clear() {
        db.delete(DBHelper.DATABASE_TABLENAME, null, null);
        mNumber = 0;
    }
    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
