/*
 * Stand-in for the servers that can't be reached here: the app's own backend,
 * https://api.feedguard.example/ (login, shields, and the Facebook and Twitter feeds with each
 * post or tweet marked by the user's first active shield that it names).
 */
package com.welredex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welredex.stub.StubServer.Call;
import com.welredex.stub.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.welredex.stub.Store.arr;
import static com.welredex.stub.Store.contains;
import static com.welredex.stub.Store.find;
import static com.welredex.stub.Store.str;

/** Every request is a POST with a JSON body; every one but /login carries "access_token". */
final class Backend {

    static final int TWEETS_PER_PAGE = 20;

    private Backend() {
    }

    static Reply route(Call call) {
        String path = call.path.toLowerCase(Locale.ROOT);
        if (!List.of("/login", "/shields/categories", "/shields/shieldsforcategory", "/shields/addshield",
                "/shields/removeshield", "/shields/addallactiveshields", "/facebook", "/twitter").contains(path)) {
            return Reply.empty(404);
        }
        if (!call.method.equals("POST")) {
            return Reply.empty(405);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(call.text()).getAsJsonObject();
        } catch (RuntimeException malformed) {
            return Reply.empty(400);
        }
        if (path.equals("/login")) {
            return login(body);
        }
        JsonObject user = find(Store.users, "access_token", str(body, "access_token"));
        if (user == null) {
            return Reply.empty(401);
        }
        try {
            switch (path) {
                case "/shields/categories":
                    return categories();
                case "/shields/shieldsforcategory":
                    return shieldsForCategory(user, Integer.parseInt(str(body, "category_id").trim()));
                case "/shields/addshield":
                case "/shields/removeshield":
                    return switchShield(user, body.get("shield_id").getAsInt(), path.endsWith("addshield"));
                case "/shields/addallactiveshields":
                    return addAll(user, body.getAsJsonArray("shields"));
                case "/facebook":
                    return facebook(user, body);
                default:
                    return twitter(user, body);
            }
        } catch (RuntimeException badRequest) {
            // a missing or mistyped key, or FQL that the Graph part does not know
            return Reply.empty(400);
        }
    }

    /** Anyone may sign in: an id that matches no user makes a new one. */
    private static Reply login(JsonObject body) {
        String facebookId = blankToNull(str(body, "facebook_id"));
        String twitterId = blankToNull(str(body, "twitter_id"));
        if (facebookId == null && twitterId == null) {
            return Reply.empty(400);
        }
        JsonObject user = Store.userByIds(facebookId, twitterId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("access_token", "user-token-" + (++Store.seq));
            user.add("active_shields", new JsonArray());
            Store.users.add(user);
        }
        if (facebookId != null && str(user, "facebook_id") == null) {
            user.addProperty("facebook_id", facebookId);
        }
        if (twitterId != null && str(user, "twitter_id") == null) {
            user.addProperty("twitter_id", twitterId);
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", str(user, "access_token"));
        out.addProperty("shields_count", Store.activeNames(user).size());
        return Reply.json(200, out);
    }

    private static Reply categories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.categories) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("shields");
            out.add(c);
        }
        return Reply.json(200, out);
    }

    private static Reply shieldsForCategory(JsonObject user, int categoryId) {
        JsonObject category = find(Store.categories, "id", String.valueOf(categoryId));
        if (category == null) {
            return Reply.empty(404);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : category.getAsJsonArray("shields")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("active", contains(arr(user, "active_shields"), str(s, "id")));
            out.add(s);
        }
        return Reply.json(200, out);
    }

    private static Reply switchShield(JsonObject user, int shieldId, boolean on) {
        if (Store.shield(shieldId) == null) {
            return Reply.empty(404);
        }
        JsonArray active = arr(user, "active_shields");
        if (!on) {
            Store.remove(active, String.valueOf(shieldId));
        } else if (!contains(active, String.valueOf(shieldId))) {
            active.add(shieldId);
        }
        return Reply.empty(200);
    }

    /** Each {shield_name, category_name} is matched by name, case-insensitive, and switched on. */
    private static Reply addAll(JsonObject user, JsonArray shields) {
        JsonArray active = arr(user, "active_shields");
        for (JsonElement e : shields == null ? new JsonArray() : shields) {
            String shieldName = str(e.getAsJsonObject(), "shield_name");
            String categoryName = str(e.getAsJsonObject(), "category_name");
            for (JsonElement c : Store.categories) {
                if (!c.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(categoryName)) {
                    continue;
                }
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("shields")) {
                    String id = str(s.getAsJsonObject(), "id");
                    if (str(s.getAsJsonObject(), "name").equalsIgnoreCase(shieldName) && !contains(active, id)) {
                        active.add(Integer.parseInt(id));
                    }
                }
            }
        }
        return Reply.empty(200);
    }

    /** The FQL run as the Graph part runs it, each qstream row marked with its shield. */
    private static Reply facebook(JsonObject user, JsonObject body) {
        JsonObject fbUser = find(Store.users, "facebook_token", str(body, "facebook_access_token"));
        if (fbUser == null) {
            return Reply.empty(401);
        }
        JsonObject result = Graph.fql(str(body, "fql"), str(fbUser, "facebook_id"));
        for (JsonElement set : result.getAsJsonArray("data")) {
            if (set.isJsonObject() && "qstream".equals(str(set.getAsJsonObject(), "name"))) {
                for (JsonElement row : set.getAsJsonObject().getAsJsonArray("fql_result_set")) {
                    String shield = Store.shieldFor(user, str(row.getAsJsonObject(), "message"));
                    if (shield != null) {
                        row.getAsJsonObject().addProperty("shield", shield);
                    }
                }
            }
        }
        return Reply.json(200, result);
    }

    /** Newest first, 20 a page, older than id_last_message when given. */
    private static Reply twitter(JsonObject user, JsonObject body) {
        JsonObject twUser = find(Store.users, "oauth_token", str(body, "twitter_access_token"));
        if (twUser == null) {
            return Reply.empty(401);
        }
        String last = blankToNull(str(body, "id_last_message"));
        long before = last == null ? Long.MAX_VALUE : Long.parseLong(last.trim());
        List<JsonObject> list = new ArrayList<>();
        Store.tweets.forEach(t -> {
            if (t.getAsJsonObject().get("Id").getAsLong() < before) {
                list.add(t.getAsJsonObject());
            }
        });
        list.sort((a, b) -> Long.compare(b.get("Id").getAsLong(), a.get("Id").getAsLong()));
        String me = str(twUser, "twitter_id");
        JsonArray out = new JsonArray();
        for (JsonObject t : list.subList(0, Math.min(TWEETS_PER_PAGE, list.size()))) {
            JsonObject o = t.deepCopy();
            o.remove("UserId");
            o.remove("FavoritedBy");
            o.remove("RetweetedBy");
            o.addProperty("IsFavoritedByUser", contains(arr(t, "FavoritedBy"), me));
            o.addProperty("IsRetweetedByUser", contains(arr(t, "RetweetedBy"), me));
            String shield = Store.shieldFor(user, str(t, "Text"));
            if (shield != null) {
                o.addProperty("Shield", shield);
            }
            out.add(o);
        }
        return Reply.json(200, out);
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
