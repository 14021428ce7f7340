/*
 * Stand-in for the servers that can't be reached here: the made-up data of stubs/data and
 * everything the app changes (active shields, likes, comments, posts, tweets, favourites,
 * retweets), kept in memory until StubServer.reset().
 */
package com.welredex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's state, all of it JSON as in the data files. Times in the data are moved on at
 * each load so that the file's base_time becomes now: the posts stay "the last days" old.
 * Callers hold StubServer.LOCK.
 */
final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TWEET_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static JsonArray users;
    static JsonArray categories;
    static JsonArray profiles;
    static JsonArray posts;
    static JsonArray photos;
    static JsonArray comments;
    static JsonArray tweets;
    static final List<String> feedPosts = new ArrayList<>();
    static final List<String> postedTweets = new ArrayList<>();
    /** OAuth request token → the callback it was asked with. */
    static final Map<String, String> requestTokens = new HashMap<>();
    static long lastTweetId;
    static int seq;

    private Store() {
    }

    static void load(File dir) {
        users = read(dir, "users.json").getAsJsonArray("users");
        categories = read(dir, "shields.json").getAsJsonArray("categories");

        JsonObject fb = read(dir, "facebook.json");
        long shift = now() - fb.get("base_time").getAsLong();
        profiles = fb.getAsJsonArray("profiles");
        posts = fb.getAsJsonArray("posts");
        photos = fb.getAsJsonArray("photos");
        comments = fb.getAsJsonArray("comments");
        posts.forEach(p -> moveOn(p.getAsJsonObject(), "updated_time", shift));
        comments.forEach(c -> moveOn(c.getAsJsonObject(), "time", shift));

        JsonObject tw = read(dir, "twitter.json");
        long twShift = now() - tw.get("base_time").getAsLong();
        tweets = tw.getAsJsonArray("tweets");
        lastTweetId = 0;
        for (JsonElement e : tweets) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("CreatedAt", LocalDateTime.parse(str(t, "CreatedAt")).plusSeconds(twShift).format(TWEET_TIME));
            lastTweetId = Math.max(lastTweetId, t.get("Id").getAsLong());
        }

        feedPosts.clear();
        postedTweets.clear();
        requestTokens.clear();
        seq = 0;
    }

    private static void moveOn(JsonObject o, String key, long seconds) {
        o.addProperty(key, o.get(key).getAsLong() + seconds);
    }

    private static JsonObject read(File dir, String name) {
        try {
            String text = Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Real time: Robolectric's clock, which instrumented code sees, may stand still. */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    // ---------------------------------------------------------------- what tests ask

    static Object query(String op, String[] a) {
        switch (op) {
            case "activeShields": {
                JsonObject user = find(users, "access_token", a[0]);
                return user == null ? new ArrayList<String>() : activeNames(user);
            }
            case "tokenFor": {
                JsonObject user = userByIds(a[0], a[1]);
                return user == null ? null : str(user, "access_token");
            }
            case "likes": {
                JsonObject post = find(posts, "post_id", a[0]);
                return post == null ? new ArrayList<String>() : strings(arr(post, "liked_by"));
            }
            case "comments": {
                List<JsonObject> list = new ArrayList<>();
                comments.forEach(c -> {
                    if (c.getAsJsonObject().get("post_id").getAsString().equals(a[0])) {
                        list.add(c.getAsJsonObject());
                    }
                });
                list.sort(Comparator.comparingLong(c -> c.get("time").getAsLong()));
                List<String> texts = new ArrayList<>();
                list.forEach(c -> texts.add(str(c, "text")));
                return texts;
            }
            case "feedPosts":
                return new ArrayList<>(feedPosts);
            case "tweets":
                return new ArrayList<>(postedTweets);
            case "favorites":
            case "retweets": {
                String key = op.equals("favorites") ? "FavoritedBy" : "RetweetedBy";
                List<String> ids = new ArrayList<>();
                tweets.forEach(t -> {
                    if (contains(arr(t.getAsJsonObject(), key), a[0])) {
                        ids.add(t.getAsJsonObject().get("Id").getAsString());
                    }
                });
                return ids;
            }
            default:
                throw new IllegalArgumentException("no such query: " + op);
        }
    }

    // ---------------------------------------------------------------- users and shields

    /** The user found by the Facebook id, else by the Twitter id. */
    static JsonObject userByIds(String facebookId, String twitterId) {
        JsonObject user = find(users, "facebook_id", facebookId);
        return user != null ? user : find(users, "twitter_id", twitterId);
    }

    /** The shield with that id, with "category" (its category's name) added, or null. */
    static JsonObject shield(int id) {
        for (JsonElement c : categories) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("shields")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject found = s.getAsJsonObject().deepCopy();
                    found.addProperty("category", str(c.getAsJsonObject(), "name"));
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> activeNames(JsonObject user) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : arr(user, "active_shields")) {
            JsonObject s = shield(id.getAsInt());
            if (s != null) {
                names.add(str(s, "name"));
            }
        }
        return names;
    }

    /** The first of the user's active shields, in activation order, that the text names. */
    static String shieldFor(JsonObject user, String text) {
        if (text == null) {
            return null;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String name : activeNames(user)) {
            if (lower.contains(name.toLowerCase(Locale.ROOT))) {
                return name;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first object in the array whose key has that value; null for a null value. */
    static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The array under the key, added empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
