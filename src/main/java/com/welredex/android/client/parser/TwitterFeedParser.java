/*
 * Converts a reply body holding a JSON array of posts into TwitterEntity objects and hands the
 * list to a new TwitterFeedResponse; TwitterFeedRequest uses it as its reply parser.
 */
package com.welredex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welredex.android.client.response.TwitterFeedResponse;
import com.welredex.android.entity.TwitterEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TwitterFeedParser {
	
	public static TwitterFeedResponse parse(InputStream inputStream) throws JsonIOException, JsonSyntaxException {
		TwitterFeedResponse twitterResponse = new TwitterFeedResponse();
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		Gson gson = new GsonBuilder().create();
		// Gson needs this TypeToken-derived type to know the list's element class, since the List
		// type argument is erased at runtime.
		Type listType = new TypeToken<List<TwitterEntity>>(){}.getType();
		twitterResponse.setTwitterPosts((ArrayList<TwitterEntity>) gson.fromJson(r, listType));
		return twitterResponse;
		
		
	}
}
