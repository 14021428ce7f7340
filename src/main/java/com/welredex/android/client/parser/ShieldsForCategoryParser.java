/*
 * Reads the shields of one category from a JSON array in the reply body and stores them, as
 * ShieldEntity objects, in a new ShieldsForCategoryResponse.
 */
package com.welredex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welredex.android.client.response.ShieldsForCategoryResponse;
import com.welredex.android.entity.ShieldEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShieldsForCategoryParser {
	
	public static ShieldsForCategoryResponse parse(InputStream inputStream) throws JsonIOException, JsonSyntaxException {
		ShieldsForCategoryResponse response = new ShieldsForCategoryResponse();
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		Gson gson = new GsonBuilder().create();
		java.lang.reflect.Type listType = new TypeToken<List<ShieldEntity>>(){}.getType();
		// Gson creates an ArrayList for a List target type, which lets this cast succeed; a body
		// holding the JSON literal null gives a null list instead.
		response.setShields((ArrayList<ShieldEntity>) gson.fromJson(r, listType));
		return response;
	}
}
