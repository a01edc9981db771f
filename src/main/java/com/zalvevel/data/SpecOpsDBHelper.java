/*
 * Creates and versions the local SQLite database that holds special-operation rows.
 * SQLiteOpenHelper calls onCreate the first time the database is opened and onUpgrade when
 * DATABASE_VERSION exceeds the stored version. The public column names are shared with
 * SpecOpsDataSource, which builds its queries and projections from them.
 */
package com.zalvevel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SpecOpsDBHelper extends SQLiteOpenHelper {

	   // Logging Tag
	   private static final String TAG = "SpecOpsDBHelper";
	   
	  // Database Version
	  private static final int DATABASE_VERSION = 1;
	  
	  // Database Name
	  private static final String DATABASE_NAME = "specialoperations.db";
	   
	  // Special Operations
	  
	  // Primary Key for each row
	  public static final String COLUMN_ID = "_id";
	  
	  // Columns For Special Operations Table
	  public static final String TABLE_SPEC_OPS = "spec_ops";
	  
	  /**
	   * The server's id for the operation; SpecOpsDataSource uses it to choose between updating a
	   * row and inserting one.
	   */
	  public static final String COLUMN_EXTERNAL_ID = "external_id";
	  public static final String COLUMN_NAME = "name";
	  public static final String COLUMN_DESC = "description";
	  public static final String COLUMN_IMAGE = "imageUrl";
	  public static final String COLUMN_VALUE = "value";
	  public static final String COLUMN_URL = "url";
	  public static final String COLUMN_REWARD_TYPE = "rewardType";
	  
	   // Database Creation SQL Statement
	  private static final String DATABASE_CREATE = "create table " 
			  + TABLE_SPEC_OPS 
			  + "(" 
			  + COLUMN_ID + " integer primary key autoincrement, " 
			  + COLUMN_EXTERNAL_ID + " text not null, "
			  + COLUMN_NAME + " text not null, " 
			  + COLUMN_DESC + " text not null, "
			  + COLUMN_IMAGE + " text not null, "
			  + COLUMN_VALUE + " text not null, " 
			  + COLUMN_URL + " text not null, "
			  + COLUMN_REWARD_TYPE + " text not null" 
			  + " );";
	  
	  /**
	   * A null cursor factory makes queries return the default cursor type.
	   */
	  public SpecOpsDBHelper(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
	  }
	  
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
			        + newVersion + ", which will destroy all old data");
		    // Upgrading drops the table and recreates it empty, so every stored operation is lost
		    // and must be fetched again.
		    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEC_OPS);
		    onCreate(db);
	  }
}
