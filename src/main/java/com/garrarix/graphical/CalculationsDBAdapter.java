package com.garrarix.graphical;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Class that operates with the SQLite database on the "table_calculations" table,
 * that stores the columns: KEY_ID, KEY_INFIX, and KEY_SOLUTION.
 * 
 * Used for storing the calculations that been entered into the
 * calculator activity.
 */
public class CalculationsDBAdapter {
	// The index ( key ) column in functions database
	public static final String KEY_ID = "_id";
	
	// String input calculation ( infix )
	public static final String KEY_INFIX = "calculation_infix";
	
	// Calculation solution
	public static final String KEY_SOLUTION = "calculation_solution";
	
	private DatabaseHelper dbHelper;
	private final Context context;
	private SQLiteDatabase db;
	
	public static final String DATABASE_TABLE = "table_calculations";
	
	/**
	 * Constructor for a calculation database .
	 * @param ctx Context of application
	 */
	public CalculationsDBAdapter(Context ctx) {
		this.context = ctx;
	}
	/**
	 * Must run before any other method, since db and dbHelper stay null until here; returns this
	 * so calls can be chained.
	 */
	public CalculationsDBAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Only valid after open().
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Adds a calculation object into the database.
	 * @param calculation Calculation object to insert into the database
	 * @return ID of inserted row
	 */
	public long addCalculation(Calculation calculation) {
		// Create a ContentValues object with the information from the Calculation object
		ContentValues calculationValues = getContentValuesForDatabase(calculation);
		
		// insert returns the new row ID, or -1 if the insert failed; the Calculation's own id is
		// not written.
		long index = db.insert(DATABASE_TABLE, null, calculationValues);
		Log.d("Database", "Adding calculation with ID " + index);
		
		return index;
	}
	
	/**
	 * Returns an Object[] ArrayList of all of the entries within the database.
	 * Object[] is set up as follows:
	 * Object[0] = ID ( Long )
	 * Object[1] = Calculation ( String )
	 * Object[2] = Solution ( String )
	 * @param amount Unused; all entries are always returned
	 * @return Object[] ArrayList of all rows in database table
	 */
	public ArrayList<Object[]> getAllCalculations(int amount) {
		Cursor results;
		// Null columns select every column in table order; the reads below assume _id, infix and
		// solution sit at indexes 0, 1 and 2.
		results = db.query(DATABASE_TABLE, null,
				null, null, null, null, null ) ;
		
		// Move the cursor to the first row
		if (results != null)
			results.moveToFirst();
		
		// Create an ArrayList<Object[]>, loop through the Cursor, and add each Object[]
		ArrayList<Object[]> calculationsFromDatabase = new ArrayList<Object[]>();
		// An empty table leaves the cursor after the last row at once, giving an empty list.
		while (!results.isAfterLast()) {
			Object[] calculationsArray = new Object[3];
			calculationsArray[0] = results.getLong(0);
			calculationsArray[1] = results.getString(1);
			calculationsArray[2] = results.getString(2);
			
			calculationsFromDatabase.add(calculationsArray);
			
			results.moveToNext();
		}
		results.close();
		
		return calculationsFromDatabase;
	}
	
	/**
	 * Version 1 of "database_functions"; onCreate and onUpgrade do nothing, so the table must
	 * already exist in that file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DatabaseHandler.DATABASE_NAME, null, DatabaseHandler.DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Called when database must be upgraded
		}
		
	}
	
	/**
	 * Creates and returns a ContentValues object from a single Calculation object
	 * @param calculation Calculation object
	 * @return ContentValues mapped to a the Calculation object
	 */
	private ContentValues getContentValuesForDatabase(Calculation calculation) {
		ContentValues calculationValues = new ContentValues();
		calculationValues.put(KEY_INFIX, calculation.getCalculation());
		calculationValues.put(KEY_SOLUTION, calculation.getSolution());
		
		return calculationValues;
	}
	
	public int updateCalculation(Calculation calculation) {
		long indexToEdit = calculation.getId();
		ContentValues calculationValues = getContentValuesForDatabase(calculation);
		
		// The where clause is built from the long, e.g. id 5 gives "_id = 5"; an id with no row
		// changes nothing.
		db.update(DATABASE_TABLE, calculationValues, KEY_ID + " = " + indexToEdit, null);
		// Always returns 0, whatever number of rows update changed.
		return 0;
	}
	
	/**
	 * Deletes a calculation within the database based off of the rows index
	 * @param rowIndex Index of row to remove
	 */
	public void deleteCalculation(long rowIndex) {
		Log.d("Database", "Removing row with ID " + rowIndex);
		
		db.delete(DATABASE_TABLE, KEY_ID + " = " + rowIndex, null);
	}
	
	/**
	 * Deletes all calculations in database
	 */
	public void deleteAllCalculations() {
		// A null where clause removes every row in the table.
		db.delete(DATABASE_TABLE, null, null);
	}

}
