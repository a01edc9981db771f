/*
 * Stores special-operation rows in the spec_ops table and maps them to SpecialOperationHandler
 * objects. Writes are keyed on external id: createSpecOpsItem looks the id up through
 * getSpecOpRowId, updates that row or inserts a new one, and then reads the row back by _id. The
 * lookups by internal or external id return null when no row matches. open must be called first,
 * since every method here uses the database field it sets.
 */
package com.zalvevel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalvevel.missions.SpecialOperationHandler;

import java.util.ArrayList;
import java.util.List;

public class SpecOpsDataSource {

	// Logging Tag
	private static final String TAG = "SpecOpsDataSource";

	// Database fields
	private SQLiteDatabase database;
	private SpecOpsDBHelper dbHelper;
	/**
	 * The projection for every query; cursorToSpecOpsItem looks columns up by name, so each column
	 * it reads must appear here.
	 */
	private String[] allColumns = { SpecOpsDBHelper.COLUMN_ID,
			SpecOpsDBHelper.COLUMN_EXTERNAL_ID, SpecOpsDBHelper.COLUMN_NAME,
			SpecOpsDBHelper.COLUMN_DESC, SpecOpsDBHelper.COLUMN_IMAGE,
			SpecOpsDBHelper.COLUMN_VALUE, SpecOpsDBHelper.COLUMN_URL,
			SpecOpsDBHelper.COLUMN_REWARD_TYPE };

	public SpecOpsDataSource(Context context) {
		dbHelper = new SpecOpsDBHelper(context);
	}

	/**
	 * getWritableDatabase may create or upgrade the file, and throws SQLException when it cannot
	 * open it.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// Updates the row with the same external id, or inserts a new one; null when the row could
	// not be stored (the insert of a null value into a NOT NULL column fails)
	public SpecialOperationHandler createSpecOpsItem(String ext_id, String name,
			String desc, String img_url, String value, String url,
			String reward_type) {

		// A null or blank external id gives -1 without a query, so such items are always inserted
		// as new rows, never updated.
		long rowId = getSpecOpRowId(ext_id);
		
		ContentValues values = new ContentValues();
		values.put(SpecOpsDBHelper.COLUMN_EXTERNAL_ID, ext_id);
		values.put(SpecOpsDBHelper.COLUMN_NAME, name);
		values.put(SpecOpsDBHelper.COLUMN_DESC, desc);
		values.put(SpecOpsDBHelper.COLUMN_IMAGE, img_url);
		values.put(SpecOpsDBHelper.COLUMN_VALUE, value);
		values.put(SpecOpsDBHelper.COLUMN_URL, url);
		values.put(SpecOpsDBHelper.COLUMN_REWARD_TYPE, reward_type);
		
		// -1 means no row holds this external id. The update path keeps the existing _id, so
		// references to it stay valid.
		if(rowId == -1){
			rowId = database.insert(SpecOpsDBHelper.TABLE_SPEC_OPS, null, values);
		}else{
			database.update(SpecOpsDBHelper.TABLE_SPEC_OPS, values, SpecOpsDBHelper.COLUMN_ID + "=" + rowId, null);
		}
		
		// Reading back by _id returns what the table now holds, including values changed by the
		// update.
		Cursor cursor = database.query(SpecOpsDBHelper.TABLE_SPEC_OPS,
				allColumns, SpecOpsDBHelper.COLUMN_ID + " = " + rowId, null,
				null, null, null);
		SpecialOperationHandler specOpsItem = null;
		if (cursor.moveToFirst())
			specOpsItem = cursorToSpecOpsItem(cursor);
		cursor.close();
		return specOpsItem;
	}

	/**
	 * Binding the id through "?" keeps quotes in it from breaking the SQL, e.g. "a'b". When
	 * several rows share an id, the first row of the cursor is used.
	 */
	public long getSpecOpRowId(String external_id){
		Cursor cursor;
		long rowID = -1;
		
		if((external_id != null && !external_id.trim().isEmpty())){
			cursor = database.query(SpecOpsDBHelper.TABLE_SPEC_OPS, allColumns, SpecOpsDBHelper.COLUMN_EXTERNAL_ID + " = ?", new String[] { external_id }, null, null, null);
		
			if (cursor != null &&  cursor.getCount()>=1){
				cursor.moveToFirst();
				int idColumn = cursor.getColumnIndex(SpecOpsDBHelper.COLUMN_ID);
				rowID = cursor.getLong(idColumn);
			}
			cursor.close();
		}
		
		return rowID;
	}
	
	/**
	 * Every row, in the order SQLite returns it; an empty table yields an empty list.
	 */
	public List<SpecialOperationHandler> getAllSpecOps() {
		List<SpecialOperationHandler> specOps = new ArrayList<SpecialOperationHandler>();

		Cursor cursor = database.query(SpecOpsDBHelper.TABLE_SPEC_OPS, allColumns, null,
				null, null, null, null);

		while (cursor.moveToNext()) {
			SpecialOperationHandler specOpItem = cursorToSpecOpsItem(cursor);
			specOps.add(specOpItem);
		}

		// make sure to close the cursor
		cursor.close();
		return specOps;
	}

	/**
	 * The id is a long, so placing it straight into the selection cannot alter the SQL.
	 */
	public SpecialOperationHandler getSpecOpByInternalId(long id) {
		Cursor cursor;
		SpecialOperationHandler specop = null;
		
		// query never returns null. When the id is absent, moveToFirst fails and null is returned.
		cursor = database.query(SpecOpsDBHelper.TABLE_SPEC_OPS, allColumns, SpecOpsDBHelper.COLUMN_ID + "=" + id, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst())
				specop = cursorToSpecOpsItem(cursor);
			cursor.close();
		}

		return specop;
	}

	public SpecialOperationHandler getSpecOpByExternalId(String externalId) {
		Cursor cursor;
		SpecialOperationHandler specop = null;
		
		// String.valueOf turns a null id into the text "null", which then matches no row, so null
		// is returned.
		cursor = database.query(SpecOpsDBHelper.TABLE_SPEC_OPS, allColumns, SpecOpsDBHelper.COLUMN_EXTERNAL_ID + "=?", new String[] { String.valueOf(externalId) }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst())
				specop = cursorToSpecOpsItem(cursor);
			cursor.close();
		}

		return specop;
	}
	
	/**
	 * Maps the cursor's current row only; callers move the cursor onto a row first.
	 */
	private SpecialOperationHandler cursorToSpecOpsItem(Cursor c) {
		int col_id = c.getColumnIndex(SpecOpsDBHelper.COLUMN_ID);
		int col_ext_id = c.getColumnIndex(SpecOpsDBHelper.COLUMN_EXTERNAL_ID);
		int col_name = c.getColumnIndex(SpecOpsDBHelper.COLUMN_NAME);
		int col_desc = c.getColumnIndex(SpecOpsDBHelper.COLUMN_DESC);
		int col_img = c.getColumnIndex(SpecOpsDBHelper.COLUMN_IMAGE);
		int col_val = c.getColumnIndex(SpecOpsDBHelper.COLUMN_VALUE);
		int col_url = c.getColumnIndex(SpecOpsDBHelper.COLUMN_URL);
		int col_reward_type = c.getColumnIndex(SpecOpsDBHelper.COLUMN_REWARD_TYPE);

		SpecialOperationHandler specOpsItem = new SpecialOperationHandler();

		specOpsItem.setInternalId(c.getLong(col_id));
		specOpsItem.setid(c.getString(col_ext_id));
		specOpsItem.setmission_name(c.getString(col_name));
		specOpsItem.setdescription(c.getString(col_desc));
		specOpsItem.setimageurl(c.getString(col_img));
		specOpsItem.setmpValue(c.getString(col_val));
		specOpsItem.seturl(c.getString(col_url));
		specOpsItem.setrewardType(c.getString(col_reward_type));

		return specOpsItem;
	}
}
