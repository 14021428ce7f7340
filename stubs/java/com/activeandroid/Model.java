/*
 * Stand-in for ActiveAndroid's Model (ActiveAndroid is not served): a row of the table that the
 * subclass's @Table names, with one column per @Column field.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	private Long mId;

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts the row, or updates it when it was saved or read before. Returns its id.
	 */
	public final Long save() {
		String table = ActiveAndroid.tableOf(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields(getClass())) {
				String column = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number) {
					// Only Double keeps a fraction; a Float goes in through longValue, while
					// ActiveAndroid stores float fields as REAL.
					values.put(column, value instanceof Double ? (Double) value : ((Number) value).longValue());
				} else {
					// Any other value is stored as its toString text, where ActiveAndroid
					// serializes Date, enum and Model fields its own way, a related Model becoming
					// its id.
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { mId.toString() });
		}
		return mId;
	}

	static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * A new model of this type filled from the cursor's current row.
	 */
	public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
		try {
			T model = type.newInstance();
			((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : columnFields(type)) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> fieldType = field.getType();
				if (cursor.isNull(index)) {
					continue;
				} else if (fieldType == String.class) {
					field.set(model, cursor.getString(index));
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					field.set(model, cursor.getInt(index) != 0);
				} else if (fieldType == int.class || fieldType == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (fieldType == long.class || fieldType == Long.class) {
					field.set(model, cursor.getLong(index));
				} else {
					field.set(model, cursor.getDouble(index));
				}
			}
			return model;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
