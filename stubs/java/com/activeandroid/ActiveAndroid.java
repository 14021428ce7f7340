/*
 * Stand-in for ActiveAndroid (not served), written for this project over android.database.sqlite:
 * initialize opens the app's database, and each model's table is created the first time it is
 * used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

	private static final String DATABASE_NAME = "Application.db";

	private static SQLiteOpenHelper sOpenHelper;
	private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		// Both callbacks are empty: tables come only from tableOf and nothing migrates, while
		// ActiveAndroid creates every table in onCreate and runs its migration scripts.
		sOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		sCreatedTables.clear();
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return sOpenHelper.getWritableDatabase();
	}

	/**
	 * The model's table name, after creating the table if this process has not yet done so.
	 */
	public static synchronized String tableOf(Class<? extends Model> type) {
		String table = type.getAnnotation(Table.class).name();
		if (sCreatedTables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : Model.columnFields(type)) {
				Class<?> fieldType = field.getType();
				// A float field gets an INTEGER column here; ActiveAndroid uses REAL.
				String sqlType = fieldType == String.class ? "TEXT"
						: (fieldType == double.class || fieldType == Double.class) ? "REAL" : "INTEGER";
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
			}
			getDatabase().execSQL(sql.append(')').toString());
		}
		return table;
	}
}
