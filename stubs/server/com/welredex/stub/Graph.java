/*
 * Stand-in for the servers that can't be reached here: Facebook's Graph API,
 * https://graph.facebook.com/v2.2/, as the Facebook Android SDK 3.23.1 calls it (me, fql, likes,
 * me/feed, comments, batches), with a small FQL evaluator for the queries the app sends.
 */
package com.welredex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welredex.stub.StubServer.Call;
import com.welredex.stub.StubServer.Reply;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welredex.stub.Store.arr;
import static com.welredex.stub.Store.contains;
import static com.welredex.stub.Store.find;
import static com.welredex.stub.Store.str;

/**
 * The SDK puts every parameter in the query string, and a POST's in a gzip'd form body too (or a
 * multipart one); the token is the access_token parameter. A DELETE comes as the DELETE method.
 */
final class Graph {

    private static final List<String> PERMISSIONS = List.of("public_profile", "email", "user_friends",
            "friends_status", "read_stream", "user_groups", "read_insights", "friends_photos", "user_photos",
            "friends_photo_video_tags", "user_photo_video_tags", "publish_actions", "publish_stream");
    private static final Pattern EDGE = Pattern.compile("([\\w.-]+)/(likes|comments)");

    private Graph() {
    }

    static Reply route(Call call) {
        String path = call.path.replaceFirst("^/*(v\\d+\\.\\d+)?/*", "").replaceFirst("/$", "");
        String method = "delete".equalsIgnoreCase(call.param("method")) ? "DELETE" : call.method;
        if (path.isEmpty() && call.param("batch") != null) {
            return batch(call);
        }
        Matcher edge = EDGE.matcher(path);
        // GETs on likes or comments edges, and paths not listed, get an empty object with status
        // 200 here; the Graph API answers such reads with a data array and unknown paths with an
        // error.
        boolean known = path.equals("me") || path.equals("me/permissions") || path.equals("fql")
                || (path.equals("me/feed") && method.equals("POST"))
                || (edge.matches() && !method.equals("GET"));
        if (!known) {
            // app settings, app events and the like
            return Reply.json(200, new JsonObject());
        }
        JsonObject user = find(Store.users, "facebook_token", call.param("access_token"));
        if (user == null) {
            return error(400, "Invalid OAuth access token.", 190);
        }
        String me = str(user, "facebook_id");
        switch (path) {
            case "me": {
                // Only id and name come back here; the Graph API's me also returns other default
                // profile fields such as first_name and gender.
                JsonObject out = new JsonObject();
                out.addProperty("id", me);
                out.addProperty("name", str(user, "name"));
                return Reply.json(200, out);
            }
            case "me/permissions": {
                JsonArray data = new JsonArray();
                // Every listed permission is granted here whatever the login asked for; the Graph
                // API lists only the permissions the user granted or declined.
                for (String p : PERMISSIONS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("permission", p);
                    o.addProperty("status", "granted");
                    data.add(o);
                }
                JsonObject out = new JsonObject();
                out.add("data", data);
                return Reply.json(200, out);
            }
            case "fql":
                try {
                    return Reply.json(200, fql(call.param("q"), me));
                } catch (RuntimeException e) {
                    return error(400, "(#601) Parser error: " + e.getMessage(), 601);
                }
            case "me/feed":
                return post(me, call.param("message"), call.param("link"));
            default:
                break;
        }
        JsonObject post = find(Store.posts, "post_id", edge.group(1));
        if (post == null) {
            return error(400, "(#100) Unknown object: " + edge.group(1), 100);
        }
        if (edge.group(2).equals("likes")) {
            if (!canLike(post)) {
                return error(400, "(#200) Permissions error", 200);
            }
            JsonArray likedBy = arr(post, "liked_by");
            Store.remove(likedBy, me);
            if (method.equals("POST")) {
                likedBy.add(me);
            }
            return Reply.text(200, "text/javascript; charset=UTF-8", "true");
        }
        String message = call.param("message");
        if (message == null || message.isEmpty()) {
            return error(400, "(#100) Missing message", 100);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", edge.group(1) + "_" + (90000 + ++Store.seq));
        comment.addProperty("post_id", edge.group(1));
        comment.addProperty("fromid", Long.parseLong(me));
        comment.addProperty("time", Store.now());
        comment.addProperty("text", message);
        Store.comments.add(comment);
        return Reply.json(200, id(str(comment, "id")));
    }

    /** me/feed: a text post by the user, or a link post when there is a link. */
    private static Reply post(String me, String message, String link) {
        if ((message == null || message.isEmpty()) && link == null) {
            return error(400, "(#100) Missing message or attachment", 100);
        }
        JsonObject post = new JsonObject();
        post.addProperty("post_id", me + "_" + (90000 + ++Store.seq));
        post.addProperty("actor_id", Long.parseLong(me));
        post.addProperty("message", message == null ? "" : message);
        post.addProperty("updated_time", Store.now());
        post.addProperty("type", link == null ? 46 : 80);
        if (link != null) {
            // The attachment just repeats the link; Facebook fills a link post's name and media
            // from the linked page.
            JsonObject attachment = new JsonObject();
            attachment.addProperty("name", link);
            attachment.addProperty("href", link);
            attachment.add("media", new JsonArray());
            post.add("attachment", attachment);
        }
        Store.posts.add(post);
        Store.feedPosts.add(message == null ? "" : message);
        return Reply.json(200, id(str(post, "post_id")));
    }

    /** batch=[{method, relative_url, body}]: each one answered as {code, body}. */
    private static Reply batch(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(call.param("batch")).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            String url = str(r, "relative_url");
            Map<String, String> params = new LinkedHashMap<>();
            if (call.param("access_token") != null) {
                params.put("access_token", call.param("access_token"));
            }
            int q = url.indexOf('?');
            Call.form(q < 0 ? null : url.substring(q + 1), params);
            Call.form(str(r, "body"), params);
            String method = str(r, "method") == null ? "GET" : str(r, "method").toUpperCase();
            Reply reply = route(new Call(method, call.host, "/" + (q < 0 ? url : url.substring(0, q)),
                    params, new HashMap<>(), new byte[0]));
            // Each answer has only code and body here; the Graph API also gives each one a headers
            // array, and here requests cannot be named, depend on each other or use {result=…}
            // references.
            JsonObject o = new JsonObject();
            o.addProperty("code", reply.status);
            o.addProperty("body", reply.body == null ? "" : new String(reply.body, StandardCharsets.UTF_8));
            out.add(o);
        }
        return Reply.json(200, out);
    }

    private static JsonObject id(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static Reply error(int status, String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return Reply.json(status, out);
    }

    // ---------------------------------------------------------------- FQL

    private static final Pattern NAMED = Pattern.compile("'(\\w+)'\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(.+?)"
            + "(?:\\s+ORDER\\s+BY\\s+(\\w+)(?:\\s+(ASC|DESC))?)?(?:\\s+LIMIT\\s+(\\d+))?(?:\\s+OFFSET\\s+(\\d+))?\\s*");
    private static final Pattern SUBSELECT = Pattern.compile("(?i)(\\w+)\\s+IN\\s*\\(\\s*SELECT\\s+([\\w\\s,]+?)\\s+FROM\\s+#(\\w+)\\s*\\)");
    private static final Pattern IN_LIST = Pattern.compile("(?i)(\\w+)\\s+IN\\s*\\(([^()]*)\\)");
    private static final Pattern GROUP = Pattern.compile("\\(([^()]*)\\)");
    private static final Pattern COMPARE = Pattern.compile("(\\w+)\\s*(<=|>=|<>|!=|=|<|>)\\s*('([^']*)'|[\\w.-]+)");

    /**
     * A map of named queries {'name':"SELECT …", …}, later ones using #earlier ones, answers
     * {"data":[{"name", "fql_result_set"}…]}; a single query answers {"data":[rows]}.
     */
    static JsonObject fql(String q, String viewer) {
        if (q == null) {
            throw new IllegalArgumentException("no query");
        }
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        if (q.trim().startsWith("{")) {
            Map<String, JsonArray> named = new HashMap<>();
            Matcher m = NAMED.matcher(q);
            while (m.find()) {
                JsonArray rows = select(m.group(2), named, viewer);
                named.put(m.group(1), rows);
                JsonObject set = new JsonObject();
                set.addProperty("name", m.group(1));
                set.add("fql_result_set", rows);
                data.add(set);
            }
        } else {
            data = select(q, new HashMap<>(), viewer);
        }
        out.add("data", data);
        return out;
    }

    private static JsonArray select(String query, Map<String, JsonArray> named, String viewer) {
        Matcher m = SELECT.matcher(query);
        if (!m.matches()) {
            throw new IllegalArgumentException("unexpected query " + query);
        }
        List<Predicate<JsonObject>> where = new ArrayList<>();
        String rest = m.group(3);

        Matcher sub = SUBSELECT.matcher(rest);
        while (sub.find()) {
            JsonArray from = named.get(sub.group(3));
            if (from == null) {
                throw new IllegalArgumentException("unknown #" + sub.group(3));
            }
            Set<String> values = new HashSet<>();
            for (JsonElement row : from) {
                for (String col : sub.group(2).split(",")) {
                    JsonElement v = row.getAsJsonObject().get(col.trim());
                    if (v != null && v.isJsonArray()) {
                        v.getAsJsonArray().forEach(x -> values.add(x.getAsString()));
                    } else if (v != null && v.isJsonPrimitive()) {
                        values.add(v.getAsString());
                    }
                }
            }
            where.add(in(sub.group(1), values));
        }
        rest = sub.replaceAll(" ");

        Matcher list = IN_LIST.matcher(rest);
        while (list.find()) {
            Set<String> values = new HashSet<>();
            for (String v : list.group(2).split(",")) {
                v = v.trim().replaceAll("^'|'$", "");
                if (!v.isEmpty()) {
                    values.add(v);
                }
            }
            where.add(in(list.group(1), values));
        }
        rest = list.replaceAll(" ");

        // (a='1' OR a='2' …): any of them
        Matcher group = GROUP.matcher(rest);
        // Outside parentheses every comparison must hold and inside a group any one must, whatever
        // AND or OR joins them; FQL evaluates AND and OR as written.
        while (group.find()) {
            List<Predicate<JsonObject>> any = comparisons(group.group(1));
            where.add(row -> any.stream().anyMatch(p -> p.test(row)));
        }
        where.addAll(comparisons(group.replaceAll(" ")));

        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(m.group(2).toLowerCase(), viewer)) {
            if (where.stream().allMatch(p -> p.test(row))) {
                rows.add(row);
            }
        }
        if (m.group(4) != null) {
            String col = m.group(4);
            // The sort reads the column as a number, a missing one as 0, so a text column fails
            // the query as a 601 parser error; FQL sorts text too.
            rows.sort(Comparator.comparingLong(r -> r.has(col) ? r.get(col).getAsLong() : 0));
            if ("DESC".equalsIgnoreCase(m.group(5))) {
                Collections.reverse(rows);
            }
        }
        int offset = m.group(7) == null ? 0 : Integer.parseInt(m.group(7));
        int limit = m.group(6) == null ? Integer.MAX_VALUE : Integer.parseInt(m.group(6));
        JsonArray out = new JsonArray();
        int end = (int) Math.min(rows.size(), (long) offset + limit);
        for (JsonObject row : rows.subList(Math.min(offset, end), end)) {
            JsonObject projected = new JsonObject();
            for (String col : m.group(1).split(",")) {
                // A column the row lacks is left out of the result; FQL rejects a column the table
                // does not have with error 602.
                if (row.has(col.trim())) {
                    projected.add(col.trim(), row.get(col.trim()));
                }
            }
            out.add(projected);
        }
        return out;
    }

    /** A condition on a column that the table's rows do not have (filter_key, width) holds. */
    private static Predicate<JsonObject> in(String col, Set<String> values) {
        return row -> !row.has(col) || (row.get(col).isJsonPrimitive() && values.contains(row.get(col).getAsString()));
    }

    private static List<Predicate<JsonObject>> comparisons(String text) {
        List<Predicate<JsonObject>> out = new ArrayList<>();
        Matcher m = COMPARE.matcher(text);
        while (m.find()) {
            String col = m.group(1);
            String op = m.group(2);
            String value = m.group(4) != null ? m.group(4) : m.group(3);
            out.add(row -> !row.has(col) || !row.get(col).isJsonPrimitive() || compare(row.get(col).getAsString(), op, value));
        }
        return out;
    }

    private static boolean compare(String a, String op, String b) {
        int c;
        try {
            c = new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException notNumbers) {
            c = a.compareTo(b);
        }
        switch (op) {
            case "=":
                return c == 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            case ">=":
                return c >= 0;
            default:
                return c != 0;
        }
    }

    /** The rows of an FQL table, as the viewer sees them. */
    private static List<JsonObject> table(String name, String viewer) {
        List<JsonObject> rows = new ArrayList<>();
        // Any other table yields no rows here instead of an FQL error.
        switch (name) {
            case "stream":
                Store.posts.forEach(p -> rows.add(streamRow(p.getAsJsonObject(), viewer)));
                break;
            case "profile":
                Store.profiles.forEach(p -> rows.add(p.getAsJsonObject()));
                break;
            case "profile_pic":
                for (JsonElement p : Store.profiles) {
                    JsonObject pic = new JsonObject();
                    pic.add("id", p.getAsJsonObject().get("id"));
                    pic.add("url", p.getAsJsonObject().get("pic_big"));
                    // Fixed at 200 by 200 with the pic_big url, whatever width or height the query
                    // asks; Facebook's profile_pic table scales to the size asked and reports it.
                    pic.addProperty("real_width", 200);
                    pic.addProperty("real_height", 200);
                    rows.add(pic);
                }
                break;
            case "photo":
                Store.photos.forEach(p -> rows.add(p.getAsJsonObject()));
                break;
            case "comment":
                Store.comments.forEach(c -> rows.add(c.getAsJsonObject()));
                break;
            default:
                break;
        }
        return rows;
    }

    /** A post whose author does not let it be liked says "can_like": false in the data. */
    private static boolean canLike(JsonObject post) {
        return !post.has("can_like") || post.get("can_like").getAsBoolean();
    }

    /** A post with like_info and comment_info for the viewer, from the current likes and comments. */
    private static JsonObject streamRow(JsonObject post, String viewer) {
        JsonObject row = post.deepCopy();
        row.remove("can_like");
        row.remove("liked_by");
        row.remove("likes");
        JsonArray likedBy = arr(post, "liked_by");
        JsonObject like = new JsonObject();
        like.addProperty("like_count", (post.has("likes") ? post.get("likes").getAsInt() : 0) + likedBy.size());
        like.addProperty("user_likes", contains(likedBy, viewer));
        like.addProperty("can_like", canLike(post));
        row.add("like_info", like);
        int count = 0;
        for (JsonElement c : Store.comments) {
            if (str(c.getAsJsonObject(), "post_id").equals(str(post, "post_id"))) {
                count++;
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_count", count);
        // can_comment is always true and comment_order always chronological here; the stream table
        // reports each post's own settings.
        comment.addProperty("can_comment", true);
        comment.addProperty("comment_order", "chronological");
        row.add("comment_info", comment);
        if (!row.has("with_tags")) {
            row.add("with_tags", new JsonArray());
        }
        return row;
    }
}
