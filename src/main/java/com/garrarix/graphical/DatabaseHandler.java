/*
 * Keeps one SQLite database with a functions table and a calculations table, reached through a
 * private SQLiteOpenHelper. A caller makes the handler, calls open() to put the writable database
 * into db, then calls close() when done.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler {
	
	public static final String DATABASE_NAME = "database_functions";
	public static final int DATABASE_VERSION = 1;
	
	public static final String CREATE_FUNCTIONS_TABLE = "CREATE TABLE table_functions(_id INTEGER PRIMARY KEY AUTOINCREMENT, function_checked INTEGER, function_type INTEGER, function_infix TEXT, function_hue INTEGER, function_sat INTEGER, function_lower_bound REAL, function_upper_bound REAL); ";

	public static final String CREATE_CALCULATIONS_TABLE = "CREATE TABLE table_calculations(_id INTEGER PRIMARY KEY AUTOINCREMENT, calculation_infix TEXT, calculation_solution TEXT); ";
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	public DatabaseHandler(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The helper calls onCreate only when the database file is first made, so both tables
			// are created together at that point.
			db.execSQL(CREATE_FUNCTIONS_TABLE);
			db.execSQL(CREATE_CALCULATIONS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// Opens the database, throws an exception if it cannot be opened
	public void open() throws SQLException {
		// The first call creates the database file, which runs onCreate.
		db = DBHelper.getWritableDatabase();
	}

	// Closes the database
	public void close() {
		// db stays null until open() succeeds, so closing before opening does nothing.
		if (db != null) {
			db.close();
		}
	}


}
