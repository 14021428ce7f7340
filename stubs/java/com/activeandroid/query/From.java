/*
 * Stand-in for ActiveAndroid's From (ActiveAndroid is not served): the table and an optional
 * where clause with ? placeholders; execute runs the Select or Delete it was started from.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String[] mArguments;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... arguments) {
		mWhere = clause;
		mArguments = new String[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			mArguments[i] = String.valueOf(arguments[i]);
		}
		return this;
	}

	/**
	 * The matching rows of a Select; a Delete deletes them and returns null.
	 */
	public <T extends Model> List<T> execute() {
		return query(null);
	}

	/**
	 * The first matching row of a Select, or null; a Delete deletes every matching row and returns
	 * null.
	 */
	public <T extends Model> T executeSingle() {
		List<T> rows = query("1");
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String limit) {
		String table = ActiveAndroid.tableOf(mType);
		if (mDelete) {
			ActiveAndroid.getDatabase().delete(table, mWhere, mArguments);
			return null;
		}
		// Rows always come back ordered by Id here, and this From has no orderBy, groupBy, limit
		// or join, which ActiveAndroid's From offers.
		Cursor cursor = ActiveAndroid.getDatabase().query(table, null, mWhere, mArguments, null, null, "Id", limit);
		try {
			List<T> rows = new ArrayList<T>();
			while (cursor.moveToNext()) {
				rows.add((T) Model.fromCursor(mType, cursor));
			}
			return rows;
		} finally {
			cursor.close();
		}
	}
}
