/*
 * Decodes a reply body holding a JSON array of categories into CategoryEntity objects and returns
 * them inside a new ShieldsCategoryResponse, using a fresh Gson instance on each call.
 */
package com.welredex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welredex.android.client.response.ShieldsCategoryResponse;
import com.welredex.android.entity.CategoryEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShieldsCategoryParser {
	
	public static ShieldsCategoryResponse parse(InputStream inputStream) throws JsonIOException, JsonSyntaxException {
		ShieldsCategoryResponse categoryResponse = new ShieldsCategoryResponse();
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		Gson gson = new GsonBuilder().create();
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds CategoryEntity objects rather than plain maps.
		java.lang.reflect.Type listType = new TypeToken<List<CategoryEntity>>(){}.getType();
		// Gson's default instance for a List target is an ArrayList, so this cast holds.
		categoryResponse.setCategory((ArrayList<CategoryEntity>) gson.fromJson(r, listType));
		return categoryResponse;
	}
}
