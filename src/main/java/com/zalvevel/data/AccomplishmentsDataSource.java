/*
 * Reads and writes accomplishment rows through AccomplishmentDBHelper and maps them to
 * AccomplishmentItem objects. open must run before any insert or query, because it sets the
 * database field they all use; close releases the connection again. createAccomplishmentItem
 * inserts a row and reads it back by its new _id, getAllAccomplishments reads every row, and both
 * map columns to setters through cursorToAccomplishment.
 */
package com.zalvevel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalvevel.accomplishments.AccomplishmentItem;

import java.util.ArrayList;
import java.util.List;

public class AccomplishmentsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private AccomplishmentDBHelper dbHelper;
	/**
	 * The projection for every query here. cursorToAccomplishment looks columns up by name, so
	 * their order does not matter, but each column it reads must be listed.
	 */
	private String[] allColumns = { AccomplishmentDBHelper.COLUMN_ID,
			AccomplishmentDBHelper.COLUMN_EXTERNAL_ID,
			AccomplishmentDBHelper.COLUMN_NAME,
			AccomplishmentDBHelper.COLUMN_DESC,
			AccomplishmentDBHelper.COLUMN_IMAGE,
			AccomplishmentDBHelper.COLUMN_VALUE,
			AccomplishmentDBHelper.COLUMN_COST,
			AccomplishmentDBHelper.COLUMN_REWARD_TYPE };

	public AccomplishmentsDataSource(Context context) {
		dbHelper = new AccomplishmentDBHelper(context);
	}

	/**
	 * getWritableDatabase may create or upgrade the file on first use, and throws SQLException
	 * when the database cannot be opened.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper closes the database taken in open; later calls need open again.
	 */
	public void close() {
		dbHelper.close();
	}

	// Missing or blank values are stored as "unknown"
	public AccomplishmentItem createAccomplishmentItem(String ext_id,
			String name, String desc, String img_url, String value,
			String cost, String reward_type) {
		ContentValues values = new ContentValues();

		// Blank means empty or whitespace only, e.g. "  " is stored as "unknown"; this keeps every
		// NOT NULL column filled, so missing data never makes the insert fail.
		values.put(
				AccomplishmentDBHelper.COLUMN_EXTERNAL_ID,
				(ext_id == null || ext_id.trim().isEmpty() ? "unknown"
						: ext_id));
		values.put(AccomplishmentDBHelper.COLUMN_NAME, (name == null
				|| name.trim().isEmpty() ? "unknown" : name));
		values.put(AccomplishmentDBHelper.COLUMN_DESC, (desc == null
				|| desc.trim().isEmpty() ? "unknown" : desc));
		values.put(
				AccomplishmentDBHelper.COLUMN_IMAGE,
				(img_url == null || img_url.trim().isEmpty() ? "unknown"
						: img_url));
		values.put(
				AccomplishmentDBHelper.COLUMN_VALUE,
				(value == null || value.trim().isEmpty() ? "unknown"
						: value));
		values.put(
				AccomplishmentDBHelper.COLUMN_COST,
				(cost == null || cost.trim().isEmpty() ? "unknown"
						: cost));
		values.put(AccomplishmentDBHelper.COLUMN_REWARD_TYPE,
				(reward_type == null || reward_type.trim().isEmpty()) ? "unknown"
						: reward_type);

		// insertId is the new row's _id; reading the row back gives the caller the stored values
		// together with that internal id.
		long insertId = database.insert(
				AccomplishmentDBHelper.TABLE_ACCOMPLISHMENTS, null, values);
		Cursor cursor = database.query(
				AccomplishmentDBHelper.TABLE_ACCOMPLISHMENTS, allColumns,
				AccomplishmentDBHelper.COLUMN_ID + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		AccomplishmentItem newItem = cursorToAccomplishment(cursor);
		cursor.close();
		return newItem;
	}

	public List<AccomplishmentItem> getAllAccomplishments() {
		List<AccomplishmentItem> accomplishments = new ArrayList<AccomplishmentItem>();

		// With no selection or order, every row comes back in the order SQLite returns it.
		Cursor cursor = database.query(
				AccomplishmentDBHelper.TABLE_ACCOMPLISHMENTS, allColumns, null,
				null, null, null, null);

		// A fresh cursor sits before the first row, so moveToNext visits each row once, and an
		// empty table yields an empty list.
		while (cursor.moveToNext()) {
			AccomplishmentItem accItem = cursorToAccomplishment(cursor);
			accomplishments.add(accItem);
		}

		// make sure to close the cursor
		cursor.close();
		return accomplishments;
	}

	/**
	 * Maps the cursor's current row only; the caller must have moved the cursor onto a row.
	 */
	private AccomplishmentItem cursorToAccomplishment(Cursor c) {
		int col_id = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_ID);
		int col_ext_id = c
				.getColumnIndex(AccomplishmentDBHelper.COLUMN_EXTERNAL_ID);
		int col_name = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_NAME);
		int col_desc = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_DESC);
		int col_img = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_IMAGE);
		int col_val = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_VALUE);
		int col_cost = c.getColumnIndex(AccomplishmentDBHelper.COLUMN_COST);
		int col_reward_type = c
				.getColumnIndex(AccomplishmentDBHelper.COLUMN_REWARD_TYPE);

		AccomplishmentItem accomplishmentItem = new AccomplishmentItem();

		accomplishmentItem.setInternalId(c.getLong(col_id));
		accomplishmentItem.setid(c.getString(col_ext_id));
		accomplishmentItem.setaccomplishment_name(c.getString(col_name));
		accomplishmentItem.setdescription(c.getString(col_desc));
		accomplishmentItem.setimageurl(c.getString(col_img));
		accomplishmentItem.setaccomplishment_value(c.getString(col_val));
		accomplishmentItem.setaccomplishment_cost(c.getString(col_cost));
		accomplishmentItem
				.setaccomplishment_reward_type(c.getString(col_reward_type));

		return accomplishmentItem;
	}
}
