/*
 * Stores graph functions as rows of one SQLite table: an Equation is turned into column values by
 * getContentValuesForDatabase for both insert and update, and rows are read back as arrays of
 * Objects. open must be called first, because it creates the helper and the writable database that
 * every other method uses, and close releases that database through the same helper. Updates and
 * deletes pick a row by its _id value.
 */
package com.garrarix.graphical;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

// Used to add/remove/update functions from the local SQL database.
public class FunctionsDBAdapter {
	// Row keys
	public static final String KEY_ID = "_id";

	/**
	 * Column names are used when writing ContentValues and in the _id WHERE clauses, while
	 * getAllFunctions reads columns by position instead.
	 */
	public static final String KEY_TYPE = "function_type";
	public static final String KEY_INFIX = "function_infix";
	public static final String KEY_CHECKED = "function_checked";

	public static final String KEY_COLOUR_HUE = "function_hue";
	/**
	 * Stores index 1 of the equation's colour array, and index 0 goes to KEY_COLOUR_HUE.
	 */
	public static final String KEY_COLOUR_VARIETY = "function_sat";

	public static final String KEY_LOWER_BOUND = "function_lower_bound";
	public static final String KEY_UPPER_BOUND = "function_upper_bound";

	private static final String DATABASE_NAME = "database_functions";
	public static final String DATABASE_TABLE = "table_functions";

	/**
	 * Both fields stay null until open runs, and each call to open makes a new helper.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private final Context context;

	public FunctionsDBAdapter(final Context context){
		this.context = context;
	}

	// Open the database.
	public FunctionsDBAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		// Opens or creates the database file, which runs the helper's onCreate or onUpgrade when
		// needed.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	// Close the database.
	public void close(){
		// After this, db must not be used until open is called again.
		dbHelper.close();
	}

	// Add an equation to the database.
	public long addFunction(final Equation function){
		final ContentValues functionValues = getContentValuesForDatabase(function);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(DATABASE_TABLE, null, functionValues);
	}

	// Get all functions from the database.
	public ArrayList<Object[]> getAllFunctions(final int dimension){
		// Passing null for the columns returns every column in table order, so the indices read
		// below depend on that order.
		final Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, null);
		if(cursor!=null)
			cursor.moveToFirst();

		final ArrayList<Object[]> functionsFromDatabase = new ArrayList<Object[]>();

		// On an empty table the cursor is already after the last row, so the loop never runs and
		// an empty list is returned.
		while(!cursor.isAfterLast()){
			Log.d("DatabaseHandler", "Cursor count is "+cursor.getCount()+", hue "+cursor.getString(4)+", var "+cursor.getString(5));
			// Each array holds a long, two ints, a string, two ints and two doubles, taken by
			// column position 0 to 7.
			final Object[] function = {cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
					cursor.getInt(4), cursor.getInt(5), cursor.getDouble(6), cursor.getDouble(7)};
			functionsFromDatabase.add(function);
			cursor.moveToNext();
		}
		cursor.close();
		return functionsFromDatabase;
	}

	// Get the content values used to add or update a function in the database.
	private ContentValues getContentValuesForDatabase(final Equation equation){
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		int checked = 0;
		if(equation.getChecked()==true) checked = 1;

		final ContentValues functionValues = new ContentValues();
		// No _id is put, so an insert leaves the id to the database and an update keeps the row's
		// existing id.
		functionValues.put(KEY_CHECKED, checked);
		functionValues.put(KEY_TYPE, equation.getType());
		functionValues.put(KEY_INFIX, equation.getInfix());

		functionValues.put(KEY_COLOUR_HUE, equation.getColourArray()[0]);
		functionValues.put(KEY_COLOUR_VARIETY, equation.getColourArray()[1]);

		functionValues.put(KEY_LOWER_BOUND, equation.getLowerLimit());
		functionValues.put(KEY_UPPER_BOUND, equation.getUpperLimit());

		return functionValues;
	}

	// Update a function in the database.
	public int updateFunction(final Equation equation){
		// Updating single row of functions table
		final long id = equation.getId();
		final ContentValues contentValues = getContentValuesForDatabase(equation);

		// updating row
		db.update(DATABASE_TABLE, contentValues, KEY_ID+" = "+id, null);
		return 0;
	}

	// Delete a function from the database.
	public void deleteFunction(final long id){
		Log.d("Database", "Removing row with ID "+id);
		// Removes the row whose _id equals id; an id with no matching row deletes nothing.
		db.delete(DATABASE_TABLE, KEY_ID+" = "+id, null);
	}

	/**
	 * Opens the file named DATABASE_NAME at the schema version kept in DatabaseHandler.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		public DatabaseHelper(final Context context){
			// onUpgrade only runs when the schema version is raised.
			super(context, DATABASE_NAME, null, DatabaseHandler.DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db){

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion){
		}

	}
}
