/*
 * Stand-in for ActiveAndroid's Delete (ActiveAndroid is not served): new Delete().from(Model)
 * starts a deletion of rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
