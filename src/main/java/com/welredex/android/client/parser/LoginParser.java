/*
 * Turns a login reply body into a LoginResponse by reading the stream as one JSON object, mapping
 * it onto User with Gson and storing that User as the membership.
 */
package com.welredex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.client.response.LoginResponse;
import com.welredex.android.entity.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoginParser {
	
	public static LoginResponse parse(InputStream inputStream) throws JsonIOException, JsonSyntaxException {
		LoginResponse loginResponse = new LoginResponse();
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		Gson gson = new GsonBuilder().create();
		// Malformed JSON raises JsonSyntaxException and read failures raise JsonIOException, and
		// both pass straight to the caller.
		loginResponse.setMembership(gson.fromJson(r, User.class));
		return loginResponse;
	}
}
