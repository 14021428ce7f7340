/*
 * Stand-in for the servers that can't be reached here: the app's backend (api.feedguard.example),
 * Facebook's Graph API (graph.facebook.com) and Twitter's API (api.twitter.com). One HTTPS server
 * on 127.0.0.1:443 answers all three by the Host header, from the made-up data in stubs/data.
 */
package com.welredex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in server and tells tests what it now holds. Robolectric may load this class
 * once per sandbox: the first copy binds the port and keeps the state; a later copy finds the port
 * taken by a stand-in server and asks it over https://localhost/stub/... instead.
 */
public final class StubServer {

    static final Object LOCK = new Object();
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static boolean started;
    private static boolean local;

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        installUrlHandler();
        try {
            SSLContext ssl = sslContext();
            synchronized (LOCK) {
                Store.load(dataDir());
            }
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // The dispatcher thread takes the daemon flag of the thread that starts it, so the
            // server never keeps a JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            local = true;
        } catch (BindException e) {
            if (!"pong".equals(remote("ping"))) {
                throw new IllegalStateException("127.0.0.1:443 is taken by something else", e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Reloads the data, dropping everything the app changed. */
    public static synchronized void reset() {
        start();
        if (local) {
            synchronized (LOCK) {
                Store.load(dataDir());
            }
        } else {
            remote("reset");
        }
    }

    /** Names of the user's active shields, in activation order. */
    public static List<String> activeShields(String userToken) {
        return list(call("activeShields", userToken));
    }

    /** The backend token of the user with that Facebook or Twitter id, or null. */
    public static String tokenFor(String facebookId, String twitterId) {
        return (String) call("tokenFor", facebookId, twitterId);
    }

    /** Facebook ids of the app's users who like the post. */
    public static List<String> likes(String postId) {
        return list(call("likes", postId));
    }

    /** Texts of the post's comments, oldest first. */
    public static List<String> comments(String postId) {
        return list(call("comments", postId));
    }

    /** Messages posted to me/feed since the last reset. */
    public static List<String> feedPosts() {
        return list(call("feedPosts"));
    }

    /** Texts posted through statuses/update since the last reset. */
    public static List<String> tweets() {
        return list(call("tweets"));
    }

    /** Ids of the tweets that Twitter user has favourited. */
    public static List<String> favorites(String twitterUserId) {
        return list(call("favorites", twitterUserId));
    }

    /** Ids of the tweets that Twitter user has retweeted. */
    public static List<String> retweets(String twitterUserId) {
        return list(call("retweets", twitterUserId));
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Object o) {
        return (List<String>) o;
    }

    private static Object call(String op, String... args) {
        start();
        if (local) {
            synchronized (LOCK) {
                return Store.query(op, args);
            }
        }
        return remote(op, args);
    }

    private static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/data"));
    }

    private static SSLContext sslContext() throws IOException {
        try {
            File file = Paths.get(System.getProperty("stub.keystore", "target/stub-keystore.jks")).toFile();
            KeyStore keyStore = KeyStore.getInstance(file, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Android's HttpURLConnection is OkHttp's; the host's part, once per JVM. */
    @SuppressWarnings("deprecation")
    private static void installUrlHandler() {
        try {
            URL.setURLStreamHandlerFactory(new okhttp3.OkUrlFactory(new okhttp3.OkHttpClient()));
        } catch (Error alreadySet) {
            // set before, by this class in another class loader or by someone else
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = Call.from(ex);
            if (call.host.equals("api.feedguard.example") && call.path.startsWith("/img/")) {
                reply = image(call.path);
            } else {
                synchronized (LOCK) {
                    reply = route(call);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // Any failure while parsing or routing a request ends in an empty 500 here. The Graph
            // API and the Twitter API answer errors with a JSON body instead: an "error" object
            // from Graph and an "errors" array from Twitter.
            reply = Reply.empty(500);
        }
        reply.send(ex);
    }

    private static Reply route(Call call) {
        switch (call.host) {
            case "api.feedguard.example":
                return Backend.route(call);
            case "graph.facebook.com":
                return Graph.route(call);
            case "api.twitter.com":
                return Twitter.route(call);
            case "localhost":
            case "127.0.0.1":
                return control(call);
            default:
                // A Host header that names none of the stood-in servers gets an empty 404 here,
                // rather than a connection to that host.
                return Reply.empty(404);
        }
    }

    /** Another class loader's StubServer asks https://localhost/stub/OP?n=2&a0=..&a1=.. (null left out). */
    private static Reply control(Call call) {
        if (!call.path.startsWith("/stub/")) {
            return Reply.empty(404);
        }
        String op = call.path.substring("/stub/".length());
        if (op.equals("ping")) {
            return Reply.json(200, "pong");
        }
        if (op.equals("reset")) {
            Store.load(dataDir());
            return Reply.json(200, "done");
        }
        String[] args = new String[Integer.parseInt(call.params.getOrDefault("n", "0"))];
        for (int i = 0; i < args.length; i++) {
            args[i] = call.params.get("a" + i);
        }
        return Reply.json(200, Store.query(op, args));
    }

    private static Object remote(String op, String... args) {
        StringBuilder url = new StringBuilder("https://localhost/stub/").append(op).append("?n=").append(args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                url.append("&a").append(i).append('=').append(URLEncoder.encode(args[i], StandardCharsets.UTF_8));
            }
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = c.getInputStream()) {
                JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (e.isJsonArray()) {
                    List<String> out = new ArrayList<>();
                    e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
                    return out;
                }
                return e.isJsonNull() ? null : e.getAsString();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static final Pattern SIZE = Pattern.compile("-(\\d{1,4})x(\\d{1,4})$");

    /** /img/NAME.png: a plain PNG of one colour derived from NAME; NAME-WxH gives that size. */
    static Reply image(String path) throws IOException {
        String name = path.substring("/img/".length()).replaceFirst("\\.png$", "");
        int w = 200;
        int h = 200;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Math.max(1, Integer.parseInt(m.group(1)));
            h = Math.max(1, Integer.parseInt(m.group(2)));
        }
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++) {
            img.setRGB(0, y, w, 1, row, 0, w);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** One request, its parameters taken from the query string and a form body. */
    static final class Call {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params;
        final Map<String, String> headers;
        final byte[] body;

        Call(String method, String host, String path, Map<String, String> params,
             Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        static Call from(HttpExchange ex) throws IOException {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && "gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, headers.get("content-type").replaceFirst("(?i).*boundary=", ""), params);
            }
            return new Call(ex.getRequestMethod().toUpperCase(Locale.ROOT), host,
                    ex.getRequestURI().getPath(), params, headers, body);
        }

        String param(String name) {
            return params.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        static void form(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static final Pattern PART_NAME = Pattern.compile("(?i)name=\"([^\"]*)\"");

        static void multipart(byte[] body, String boundary, Map<String, String> into) {
            // ISO-8859-1 keeps every byte as one char, so values can be turned back into UTF-8.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                Matcher m = PART_NAME.matcher(part.substring(0, split));
                if (!m.find()) {
                    continue;
                }
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                // Every part, file parts included, is kept as a UTF-8 string under its name, and
                // the part's other headers are ignored. Binary uploads such as media are therefore
                // not kept byte for byte, as a real upload endpoint would keep them.
                into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** One answer: status, content type and body (none when null or empty). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        static Reply json(int status, Object value) {
            String text = value instanceof JsonElement ? Store.GSON.toJson((JsonElement) value) : Store.GSON.toJson(value);
            return text(status, "application/json; charset=UTF-8", text);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        void send(HttpExchange ex) throws IOException {
            if (body == null || body.length == 0) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        }
    }
}
