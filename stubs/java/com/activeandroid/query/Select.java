/*
 * Stand-in for ActiveAndroid's Select (ActiveAndroid is not served): new Select().from(Model)
 * starts a query of whole rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Unlike ActiveAndroid's, takes no column list.
 */
public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
