/*
 * Opens the CommentAssociation.db SQLite file at version 1 and creates its single table on first
 * open; rows are keyed by number, uid is unique, and onUpgrade leaves existing data as it is.
 */
package com.briretix.global.mimic.cache.CommentAssociation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_TABLENAME = "CommentAssociation";
    private static final String DATABASE_NAME = "CommentAssociation.db";
    private static final int DATABASE_VERSION = 1;
    // The separators around PRIMARY KEY are non-breaking spaces (\u00a0)
    private static final String CREATE_DATABASE = "CREATE TABLE IF NOT EXISTS "
            + DATABASE_TABLENAME + "(number INTEGER\u00a0PRIMARY\u00a0KEY\u00a0,uid VARCHAR UNIQUE, nickname VARCHAR, username VARCHAR," +
            " icon VARCHAR, mid_icon VARCHAR)";

    public DBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }
    // 重写onCreate 和 onUpgrade
    // 创建数据库的方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS also makes a repeat run
        // harmless.
        db.execSQL(CREATE_DATABASE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
