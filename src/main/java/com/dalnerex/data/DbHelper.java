package com.dalnerex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The music list database: table music_list holds the phone's files (come_from 0) and the
 * speaker card's files (come_from 1).
 */
public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		super(context, "music.db", null, 1);
	}

	//打开数据库，没有时建表
	public void createDatabase() throws IOException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table music_list (ID integer primary key autoincrement, file_name text, file_path text,"
				+ " come_from integer, author text, paly_time integer, status integer, update_time text, file_index integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
