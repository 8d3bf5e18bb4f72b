/*
 * Creates and upgrades a SQLite database through SQLiteOpenHelper: two tables with the same map
 * columns, named in tables, plus one time table. onCreate builds all three; onUpgrade drops and
 * rebuilds them, so stored rows are lost on upgrade.
 */
package com.prinero.auvilink.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "maps.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
	 * deletes all their rows.
	 */
	private static final int DATABASE_VERSION = 10;

	public static final String TABLE_CMCC_TITLEINFO = "maps_cmcc_table";
	public static final String TABLE_SCN_TITLEINFO = "maps_scn_table";
	public static final String TABLE_TIME_INFO = "table_time_info";
	public static final String MAP_ID = "map_id";
	public static final String MAP_MLAT = "map_mLat";
	public static final String MAP_MLON = "map_mLon";
	public static final String MAP_ADDRESS = "map_address";
	public static final String CHANNEL_NAME = "channel_name";
	public static final String CHANNEL_ID = "channel_id";
	public static final String CHANNEL_IMAGE_URL ="channel_image_url";
	public static final String TIME_ID = "time_id";
	public static final String TIME_DATE = "time_date";
	public static final String EPG_ID = "epg_id";
	public static final String EPG_NAME = "epg_name";
	public static final String TIME_CREAT = "time_creat";
	public static final String IMAGE_URL = "image_url";

	/**
	 * Each name here gets the map schema in onCreate and is dropped in onUpgrade, so adding one
	 * keeps both in step.
	 */
	private String[] tables = {TABLE_CMCC_TITLEINFO, TABLE_SCN_TITLEINFO};

	public DBHelperUtil(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLog.d("DBHelperUtil onCreate", "onCreate");
		for (int i = 0; i < tables.length; i++) {
			db.execSQL("CREATE TABLE " + tables[i] + " (" +
					MAP_ID + " INTEGER primary key autoincrement, " +
					MAP_MLAT + " text, " +
					MAP_MLON + " text, " +

					MAP_ADDRESS + " text" +
					");");
		}

		db.execSQL("CREATE TABLE " + TABLE_TIME_INFO + " (" +
				TIME_ID + " INTEGER primary key autoincrement, " +
				TIME_DATE + " text, " +
				EPG_ID + " text, " +
				EPG_NAME + " text, " +
				TIME_CREAT + " text, " +

				CHANNEL_ID + " text, " +
				IMAGE_URL + " text, " +

				CHANNEL_NAME + " text, " +
				CHANNEL_IMAGE_URL + " text" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.d("DBHelperUtil onUpgrade", "onUpgrade");
		// SQLiteOpenHelper calls onUpgrade only when the stored version is below DATABASE_VERSION,
		// so this test holds on each call.
		if (oldVersion != DATABASE_VERSION) {
			for (int i = 0; i < tables.length; i++) {
				db.execSQL("DROP TABLE IF EXISTS " + tables[i]);
			}
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_INFO);
			// Drops must come before onCreate, since CREATE TABLE fails on a table that already
			// exists.
			onCreate(db);
		}

	}

}
