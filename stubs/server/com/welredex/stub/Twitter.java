/*
 * Stand-in for the servers that can't be reached here: Twitter's API, https://api.twitter.com/,
 * as twitter4j-core 3.0.6 calls it (OAuth 1.0a sign-in, statuses/update, statuses/retweet,
 * favorites/create and destroy). Signatures are not checked; the user is the header's oauth_token.
 */
package com.welredex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welredex.stub.StubServer.Call;
import com.welredex.stub.StubServer.Reply;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welredex.stub.Store.arr;
import static com.welredex.stub.Store.contains;
import static com.welredex.stub.Store.find;
import static com.welredex.stub.Store.str;

final class Twitter {

    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern RETWEET = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");
    private static final DateTimeFormatter STATUS_TIME =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    private Twitter() {
    }

    static Reply route(Call call) {
        // OAuth parameters come in the Authorization header, others (oauth_callback, oauth_verifier) in the body
        Map<String, String> p = new HashMap<>(call.params);
        Matcher h = HEADER_PARAM.matcher(call.headers.getOrDefault("authorization", ""));
        while (h.find()) {
            p.put(h.group(1), URLDecoder.decode(h.group(2), StandardCharsets.UTF_8));
        }
        switch (call.path) {
            case "/oauth/request_token": {
                String token = "request-token-" + (++Store.seq);
                Store.requestTokens.put(token, p.getOrDefault("oauth_callback", "oob"));
                return text(200, "oauth_token=" + token + "&oauth_token_secret=request-secret-" + Store.seq
                        + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authorize":
            case "/oauth/authenticate":
                return authorizePage(p.get("oauth_token"));
            case "/oauth/access_token": {
                // The verifier is looked up among all users and is not tied to the request token
                // sent with it, and request tokens are never removed in this stub, unlike Twitter,
                // where a verifier works only for the request token it was issued with and only
                // once.
                JsonObject user = find(Store.users, "oauth_verifier", p.get("oauth_verifier"));
                if (user == null) {
                    return text(401, "Invalid oauth_verifier parameter");
                }
                return text(200, "oauth_token=" + str(user, "oauth_token") + "&oauth_token_secret="
                        + str(user, "oauth_secret") + "&user_id=" + str(user, "twitter_id")
                        + "&screen_name=" + str(user, "screen_name"));
            }
            default:
                break;
        }
        JsonObject user = find(Store.users, "oauth_token", p.get("oauth_token"));
        if (user == null) {
            return errors(401, "Invalid or expired token", 89);
        }
        String me = str(user, "twitter_id");
        Matcher retweet = RETWEET.matcher(call.path);
        // Paths are matched here without looking at the HTTP method, so a GET to the update,
        // retweet or favorite paths changes the store, unlike Twitter, which requires POST for
        // them.
        if (call.path.equals("/1.1/statuses/update.json")) {
            String text = p.get("status");
            // Only a missing or empty status is refused in this stub; Twitter also refuses a text
            // it finds too long (code 186) or a duplicate of the user's recent tweet (code 187),
            // which this stub stores.
            if (text == null || text.isEmpty()) {
                return errors(403, "Missing required parameter: status.", 170);
            }
            JsonObject tweet = new JsonObject();
            tweet.addProperty("Id", ++Store.lastTweetId);
            tweet.addProperty("UserId", me);
            tweet.add("User", tweetUser(user));
            tweet.addProperty("CreatedAt", LocalDateTime.now(ZoneOffset.UTC).format(Store.TWEET_TIME));
            tweet.addProperty("Text", text);
            tweet.addProperty("FavoriteCount", 0);
            tweet.addProperty("RetweetCount", 0);
            Store.tweets.add(tweet);
            Store.postedTweets.add(text);
            return Reply.json(200, status(tweet, me));
        }
        if (retweet.matches()) {
            JsonObject tweet = find(Store.tweets, "Id", retweet.group(1));
            if (tweet == null) {
                return errors(404, "No status found with that ID.", 144);
            }
            if (contains(arr(tweet, "RetweetedBy"), me)) {
                return errors(403, "You have already retweeted this tweet.", 327);
            }
            arr(tweet, "RetweetedBy").add(me);
            tweet.addProperty("RetweetCount", tweet.get("RetweetCount").getAsInt() + 1);
            JsonObject own = new JsonObject();
            own.addProperty("Id", ++Store.lastTweetId);
            own.addProperty("UserId", me);
            own.add("User", tweetUser(user));
            own.addProperty("CreatedAt", LocalDateTime.now(ZoneOffset.UTC).format(Store.TWEET_TIME));
            own.addProperty("Text", "RT @" + str(tweet.getAsJsonObject("User"), "ScreenName") + ": " + str(tweet, "Text"));
            own.add("RetweetCount", tweet.get("RetweetCount"));
            JsonObject out = status(own, me);
            out.addProperty("retweeted", true);
            out.add("retweeted_status", status(tweet, me));
            return Reply.json(200, out);
        }
        boolean create = call.path.equals("/1.1/favorites/create.json");
        if (create || call.path.equals("/1.1/favorites/destroy.json")) {
            JsonObject tweet = find(Store.tweets, "Id", p.get("id"));
            JsonArray by = tweet == null ? null : arr(tweet, "FavoritedBy");
            if (tweet == null || (!create && !contains(by, me))) {
                return errors(404, "No status found with that ID.", 144);
            }
            if (create && contains(by, me)) {
                return errors(403, "You have already favorited this status.", 139);
            }
            if (create) {
                by.add(me);
            } else {
                Store.remove(by, me);
            }
            tweet.addProperty("FavoriteCount", Math.max(0, tweet.get("FavoriteCount").getAsInt() + (create ? 1 : -1)));
            return Reply.json(200, status(tweet, me));
        }
        return errors(404, "Sorry, that page does not exist", 34);
    }

    /** The sign-in page: each user is a link to the callback with that user's verifier. */
    private static Reply authorizePage(String token) {
        String callback = Store.requestTokens.get(token);
        if (callback == null) {
            return text(401, "Invalid request token.");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body><ul>");
        for (int i = 0; i < Store.users.size(); i++) {
            JsonObject u = Store.users.get(i).getAsJsonObject();
            if (str(u, "oauth_verifier") != null) {
                html.append("<li><a href=\"").append(callback).append(callback.contains("?") ? "&amp;" : "?")
                        .append("oauth_token=").append(token).append("&amp;oauth_verifier=").append(str(u, "oauth_verifier"))
                        .append("\">").append(str(u, "name")).append(" (@").append(str(u, "screen_name")).append(")</a></li>");
            }
        }
        return Reply.text(200, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString());
    }

    private static JsonObject tweetUser(JsonObject user) {
        JsonObject u = new JsonObject();
        u.addProperty("Name", str(user, "name"));
        u.addProperty("ScreenName", str(user, "screen_name"));
        u.addProperty("ProfileImageUrl", str(user, "profile_image_url"));
        return u;
    }

    /** A tweet in the shape of Twitter's status JSON, as the viewer sees it. */
    private static JsonObject status(JsonObject tweet, String viewer) {
        JsonObject s = new JsonObject();
        s.add("id", tweet.get("Id"));
        s.addProperty("id_str", str(tweet, "Id"));
        s.addProperty("text", str(tweet, "Text"));
        s.addProperty("created_at", LocalDateTime.parse(str(tweet, "CreatedAt")).atOffset(ZoneOffset.UTC).format(STATUS_TIME));
        // Source is always the fixed "web" in this stub, where Twitter names the application that
        // posted the tweet.
        s.addProperty("source", "web");
        s.addProperty("truncated", false);
        s.addProperty("favorited", contains(arr(tweet, "FavoritedBy"), viewer));
        s.addProperty("retweeted", contains(arr(tweet, "RetweetedBy"), viewer));
        s.addProperty("retweet_count", tweet.has("RetweetCount") ? tweet.get("RetweetCount").getAsInt() : 0);
        s.addProperty("favorite_count", tweet.has("FavoriteCount") ? tweet.get("FavoriteCount").getAsInt() : 0);
        JsonObject user = tweet.getAsJsonObject("User");
        JsonObject u = new JsonObject();
        u.addProperty("id", Long.parseLong(str(tweet, "UserId")));
        u.addProperty("id_str", str(tweet, "UserId"));
        u.addProperty("name", str(user, "Name"));
        u.addProperty("screen_name", str(user, "ScreenName"));
        u.addProperty("profile_image_url", str(user, "ProfileImageUrl"));
        u.addProperty("profile_image_url_https", str(user, "ProfileImageUrl"));
        s.add("user", u);
        return s;
    }

    private static Reply errors(int status, String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", code);
        JsonArray list = new JsonArray();
        list.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", list);
        return Reply.json(status, out);
    }

    private static Reply text(int status, String text) {
        return Reply.text(status, "text/plain; charset=UTF-8", text);
    }
}
