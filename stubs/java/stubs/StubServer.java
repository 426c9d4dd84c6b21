/*
 * A STAND-IN for the remote photo-sharing service, for tests only. It is NOT the real service: it answers, on
 * https://127.0.0.1:443, the calls the app makes to i.instagram.com and www.instagram.com, and computes every
 * answer from stubs/data.json (accounts, follows, stories, highlights, posts, IGTV, saved posts) and the request.
 * Media files are solid-colour JPEGs and tiny MP4 stubs made in memory at start.
 *
 * Start it alone, from the repository root (port 443 needs root):
 *   java -cp <stub classes>:gson-2.10.1.jar -Dstub.keystore=target/stub-server.jks stubs.StubServer
 * Clients reach it with -Djdk.net.hosts.file=stubs/hosts and must trust the key store's certificate.
 * System properties: stub.keystore (JKS, password "changeit", default target/stub-server.jks),
 *                    stub.data (default stubs/data.json).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /**
     * Every photo, video and profile-picture URL points under this one path on a single host. The
     * real service serves its media files from separate content-delivery hosts.
     */
    private static final String MEDIA = "https://i.instagram.com/media/";
    private static final String POSTS_QUERY = "e769aa130647d2354c40ea6a439bfc08";
    private static final String STORIES_QUERY = "17873473675158481";
    private static final String HIGHLIGHTS_QUERY = "90709b530ea0969f002c86a89b4f2b8d";
    private static final int SAVED_PAGE = 18;
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static JsonObject data;
    private static HttpsServer server;
    private static ExecutorService pool;
    /** The running server, kept JVM-wide: each test sandbox loads this class anew, and any of them may stop it. */
    private static final String RUNNING = "stubs.StubServer.running";

    private StubServer() {
    }

    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    public static synchronized void start() throws Exception {
        if (System.getProperties().containsKey(RUNNING)) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        byte[] json = Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data.json")));
        data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        files.clear();
        for (JsonElement u : data.getAsJsonArray("users")) morePosts(u.getAsJsonObject());
        for (JsonElement u : data.getAsJsonArray("users")) makeFiles(u.getAsJsonObject());

        final HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // another instance already serves the port
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", StubServer::handle);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = s;
        System.getProperties().put(RUNNING, s);
    }

    public static synchronized void stop() {
        HttpsServer running = (HttpsServer) System.getProperties().remove(RUNNING);
        if (running == null) return;
        running.stop(0);
        if (running == server) pool.shutdownNow();
        server = null;
    }

    public static void main(String[] a) {
        try {
            start();
            System.out.println(server != null ? "stub server on https://127.0.0.1:443" : "port 443 already in use");
            new CountDownLatch(1).await();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.startsWith("/media/")) {
                byte[] b = files.get(path.substring(7));
                if (b == null) sendJson(ex, 404, fail("Not found"));
                else send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", b);
            } else if (path.startsWith("/api/v1/si/fetch_headers/")) {
                setCookie(ex, "csrftoken", token());
                sendJson(ex, 200, ok());
            } else if (path.equals("/api/v1/accounts/login/") || path.equals("/api/v1/accounts/two_factor_login/")) {
                login(ex, q, path.contains("two_factor"));
            } else if (path.startsWith("/p/")
                    && (sessionUser(ex) == null || str(sessionUser(ex), "page_lookup").equals("login"))) {
                // Signed out, or for an account it throttles, the web answers a post's ?__a=1 with its sign-in page.
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><title>Login</title>".getBytes(StandardCharsets.UTF_8));
            } else {
                Function<JsonObject, Reply> route = route(path, q);
                JsonObject me = sessionUser(ex);
                Reply r = route == null ? new Reply(404, fail("Page not found"))
                        : me == null ? new Reply(403, fail("login_required")) : route.apply(me);
                sendJson(ex, r.code, r.body);
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail("server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** The data calls; each needs the signed-in user. Null for an unknown path. */
    private static Function<JsonObject, Reply> route(String path, Map<String, String> q) {
        Matcher m;
        if ((m = match("/api/v1/users/(\\d+)/info/", path)) != null) {
            String pk = m.group(1);
            return me -> userInfo(pk);
        }
        if ((m = match("/api/v1/highlights/(\\d+)/highlights_tray/?", path)) != null) {
            String pk = m.group(1);
            return me -> highlightsTray(pk);
        }
        if (path.equals("/api/v1/feed/saved/")) return me -> saved(me, q.get("max_id"));
        if (path.equals("/api/v1/feed/reels_tray/")) return me -> reelsTray(me);
        if (path.equals("/api/v1/igtv/channel/")) return me -> igtv(q.getOrDefault("id", ""));
        if (path.equals("/web/search/topsearch/")) return me -> search(q.getOrDefault("query", ""));
        if (path.equals("/graphql/query/")) return me -> graphql(q);
        if ((m = match("/p/([^/]*)/", path)) != null) {
            String code = m.group(1);
            return me -> post(code);
        }
        if ((m = match("/([A-Za-z0-9._]+)/", path)) != null) {
            String name = m.group(1);
            return me -> profile(name);
        }
        return null;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- sign-in and session

    private static void login(HttpExchange ex, Map<String, String> q, boolean twoFactor) throws IOException {
        String signed = q.getOrDefault("signed_body", "");
        JsonObject b;
        try {
            b = JsonParser.parseString(signed.substring(signed.indexOf('.') + 1)).getAsJsonObject();
        } catch (RuntimeException e) {
            sendJson(ex, 400, fail("Invalid Parameters"));
            return;
        }
        JsonObject u = byName(str(b, "username"));
        String code = u == null ? "" : str(u, "two_factor_code");
        if (u == null) {
            sendJson(ex, 400, fail("The username you entered doesn't appear to belong to an account. "
                    + "Please check your username and try again."));
        } else if (!str(u, "password").equals(str(b, "password"))) {
            sendJson(ex, 400, fail("The password you entered is incorrect. Please try again."));
        } else if (twoFactor && (code.isEmpty() || !secret(u, "2fa").equals(str(b, "two_factor_identifier")))) {
            sendJson(ex, 400, fail("This two-factor login has expired. Please log in again."));
        } else if (twoFactor && !code.equals(str(b, "verification_code"))) {
            sendJson(ex, 400, fail("Please check the security code we sent you and try again."));
        } else if (!twoFactor && !code.isEmpty()) {
            JsonObject info = new JsonObject();
            info.addProperty("username", str(u, "username"));
            info.addProperty("two_factor_identifier", secret(u, "2fa"));
            JsonObject r = fail("");
            r.addProperty("two_factor_required", true);
            r.add("two_factor_info", info);
            sendJson(ex, 400, r);
        } else {
            setCookie(ex, "csrftoken", token());
            setCookie(ex, "ds_user_id", str(u, "pk"));
            setCookie(ex, "sessionid", str(u, "pk") + "%3A" + secret(u, "session"));
            JsonObject r = ok();
            r.add("logged_in_user", brief(u));
            sendJson(ex, 200, r);
        }
    }

    /** The account named by a valid sessionid cookie, or null. */
    private static JsonObject sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                c = c.trim();
                int sep = c.indexOf("%3A");
                if (!c.startsWith("sessionid=") || sep < 0) continue;
                JsonObject u = byPk(c.substring(10, sep));
                if (u != null && c.substring(sep + 3).equals(secret(u, "session"))) return u;
            }
        }
        return null;
    }

    /** A stable secret for one account: the first 20 hex digits of SHA-256(kind:pk:password). */
    private static String secret(JsonObject u, String kind) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(
                    (kind + ":" + str(u, "pk") + ":" + str(u, "password")).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 10; i++) s.append(String.format("%02x", h[i]));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    /** Host-only (no Domain), so the app's Cookie.parse against https://i.instagram.com/ keeps it. */
    private static void setCookie(HttpExchange ex, String name, String value) {
        ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; Max-Age=31536000; Secure");
    }

    // ---------------------------------------------------------------- data calls

    private static Reply userInfo(String pk) {
        JsonObject u = byPk(pk);
        if (u == null) return new Reply(404, fail("User not found"));
        JsonObject user = brief(u);
        JsonObject hd = new JsonObject();
        hd.addProperty("url", MEDIA + "u" + pk + "_hd.jpg");
        hd.addProperty("width", 320);
        hd.addProperty("height", 320);
        user.add("hd_profile_pic_url_info", hd);
        user.addProperty("follower_count", followers(u));
        user.addProperty("following_count", arr(u, "follows").size());
        user.addProperty("media_count", arr(u, "posts").size());
        JsonObject r = ok();
        r.add("user", user);
        return new Reply(200, r);
    }

    private static Reply profile(String name) {
        JsonObject u = byName(name);
        if (u == null) return new Reply(404, fail("Page not found"));
        JsonObject user = owner(u);
        user.addProperty("profile_pic_url_hd", MEDIA + "u" + str(u, "pk") + "_hd.jpg");
        // Every profile is reported public here. The real service sets is_private to true for
        // private accounts.
        user.addProperty("is_private", false);
        user.add("edge_followed_by", count(followers(u)));
        user.add("edge_follow", count(arr(u, "follows").size()));
        user.add("edge_owner_to_timeline_media", count(arr(u, "posts").size()));
        JsonObject graphql = new JsonObject();
        graphql.add("user", user);
        JsonObject r = new JsonObject();
        r.add("graphql", graphql);
        return new Reply(200, r);
    }

    /** Case-insensitive match on user name and full name; blanks are ignored (one screen strips them). */
    private static Reply search(String query) {
        String needle = squash(query);
        JsonArray users = new JsonArray();
        for (JsonObject u : users()) {
            if (needle.isEmpty() || !(squash(str(u, "username")).contains(needle) || squash(str(u, "full_name")).contains(needle))) continue;
            JsonObject user = brief(u);
            user.addProperty("pk", str(u, "pk"));
            JsonObject entry = new JsonObject();
            entry.addProperty("position", users.size());
            entry.add("user", user);
            users.add(entry);
        }
        JsonObject r = ok();
        r.add("users", users);
        return new Reply(200, r);
    }

    private static Reply graphql(Map<String, String> q) {
        String query = q.getOrDefault("query_hash", q.getOrDefault("query_id", ""));
        JsonObject d = new JsonObject();
        if (query.equals(POSTS_QUERY)) {
            d.add("user", posts(byPk(q.getOrDefault("id", "")), q.get("first"), q.get("after")));
        } else if (query.equals(STORIES_QUERY)) {
            JsonArray reels = new JsonArray();
            for (String pk : q.getOrDefault("reel_ids", "").split(",")) {
                JsonObject u = byPk(pk.trim());
                // A story is served whatever its age, while the real service stops showing a story
                // 24 hours after it is posted.
                if (u != null && arr(u, "stories").size() > 0) reels.add(reel(pk.trim(), u, arr(u, "stories")));
            }
            d.add("reels_media", reels);
        } else if (query.equals(HIGHLIGHTS_QUERY)) {
            JsonArray reels = new JsonArray();
            for (String id : q.getOrDefault("highlight_reel_ids", "").split(",")) {
                id = id.trim().replace("highlight:", "");
                for (JsonObject u : users())
                    for (JsonElement h : arr(u, "highlights"))
                        if (str(h.getAsJsonObject(), "id").equals(id))
                            reels.add(reel("highlight:" + id, u, arr(h.getAsJsonObject(), "items")));
            }
            d.add("reels_media", reels);
        } else {
            return new Reply(400, fail("Invalid query"));
        }
        JsonObject r = ok();
        r.add("data", d);
        return new Reply(200, r);
    }

    /** One page of a user's posts; the cursor is the index of the next post. */
    private static JsonElement posts(JsonObject u, String first, String after) {
        if (u == null) return JsonNull.INSTANCE;
        JsonArray all = arr(u, "posts");
        int from = Math.min(Math.max(num(after, 0), 0), all.size());
        int to = Math.min(from + Math.min(Math.max(num(first, 12), 1), 50), all.size());
        JsonArray edges = new JsonArray();
        for (int i = from; i < to; i++) edges.add(edge(graphNode(all.get(i).getAsJsonObject(), u)));
        JsonObject page = new JsonObject();
        page.addProperty("has_next_page", to < all.size());
        page.addProperty("end_cursor", to < all.size() ? String.valueOf(to) : null);
        JsonObject media = count(all.size());
        media.add("page_info", page);
        media.add("edges", edges);
        JsonObject user = new JsonObject();
        user.addProperty("id", str(u, "pk"));
        user.addProperty("username", str(u, "username"));
        user.add("edge_owner_to_timeline_media", media);
        return user;
    }

    /** A stories or highlight reel in the graphql shape, its items oldest first as the service gives them. */
    private static JsonObject reel(String id, JsonObject u, JsonArray items) {
        JsonArray nodes = new JsonArray();
        long latest = 0;
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : items) sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> Long.compare(takenAt(a), takenAt(b)));
        for (JsonObject m : sorted) {
            JsonObject n = graphNode(m, u);
            if (isVideo(m)) {
                JsonArray v = new JsonArray();
                v.add(resource(MEDIA + str(m, "id") + ".mp4", width(m), height(m)));
                n.add("video_resources", v);
            }
            nodes.add(n);
            latest = Math.max(latest, takenAt(m));
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("latest_reel_media", latest);
        r.add("user", owner(u));
        r.add("owner", owner(u));
        r.add("items", nodes);
        return r;
    }

    private static Reply highlightsTray(String pk) {
        JsonObject u = byPk(pk);
        if (u == null) return new Reply(404, fail("User not found"));
        JsonArray tray = new JsonArray();
        for (JsonElement e : arr(u, "highlights")) {
            JsonObject h = e.getAsJsonObject();
            JsonArray items = arr(h, "items");
            JsonObject cover = items.get(0).getAsJsonObject();
            JsonObject cropped = new JsonObject();
            cropped.addProperty("url", MEDIA + str(cover, "id") + "_s.jpg");
            cropped.addProperty("width", width(cover) / 3);
            cropped.addProperty("height", height(cover) / 3);
            JsonObject coverMedia = new JsonObject();
            coverMedia.add("cropped_image_version", cropped);
            JsonObject t = new JsonObject();
            t.addProperty("id", "highlight:" + str(h, "id"));
            t.addProperty("title", str(h, "title"));
            t.addProperty("latest_reel_media", reel("", u, items).get("latest_reel_media").getAsLong());
            t.addProperty("media_count", items.size());
            t.add("user", brief(u));
            t.add("cover_media", coverMedia);
            tray.add(t);
        }
        JsonObject r = ok();
        r.add("tray", tray);
        return new Reply(200, r);
    }

    /** The followed accounts of the signed-in user that have current stories. */
    private static Reply reelsTray(JsonObject me) {
        JsonArray tray = new JsonArray();
        for (JsonElement name : arr(me, "follows")) {
            JsonObject u = byName(name.getAsString());
            if (u == null || arr(u, "stories").size() == 0) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", u.get("pk").getAsLong());
            t.addProperty("latest_reel_media", reel("", u, arr(u, "stories")).get("latest_reel_media").getAsLong());
            t.add("user", brief(u));
            tray.add(t);
        }
        JsonObject r = ok();
        r.add("tray", tray);
        return new Reply(200, r);
    }

    private static Reply igtv(String id) {
        JsonObject u = id.startsWith("user_") ? byPk(id.substring(5)) : null;
        if (u == null) return new Reply(404, fail("Channel not found"));
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(u, "igtv")) items.add(feedItem(e.getAsJsonObject(), u));
        JsonObject r = ok();
        r.addProperty("id", id);
        r.add("items", items);
        r.addProperty("more_available", false);
        return new Reply(200, r);
    }

    /** The signed-in user's saved posts, SAVED_PAGE a page; max_id is the index of the next one. */
    private static Reply saved(JsonObject me, String maxId) {
        JsonArray all = arr(me, "saved");
        int from = Math.min(Math.max(num(maxId, 0), 0), all.size());
        int to = Math.min(from + SAVED_PAGE, all.size());
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject[] found = byCode(all.get(i).getAsString());
            if (found == null) continue;
            JsonObject item = new JsonObject();
            item.add("media", feedItem(found[0], found[1]));
            items.add(item);
        }
        JsonObject r = ok();
        r.add("items", items);
        r.addProperty("num_results", items.size());
        r.addProperty("more_available", to < all.size());
        r.addProperty("next_max_id", to < all.size() ? String.valueOf(to) : null);
        return new Reply(200, r);
    }

    private static Reply post(String code) {
        JsonObject[] found = code.isEmpty() ? null : byCode(code);
        if (found == null) return new Reply(404, fail("Page not found"));
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", graphNode(found[0], found[1]));
        JsonObject r = new JsonObject();
        r.add("graphql", graphql);
        return new Reply(200, r);
    }

    // ---------------------------------------------------------------- media shapes

    /** A post, story or highlight item in the web (graphql) shape. */
    private static JsonObject graphNode(JsonObject m, JsonObject u) {
        boolean album = isAlbum(m);
        JsonObject face = face(m);
        JsonObject n = new JsonObject();
        n.addProperty("__typename", album ? "GraphSidecar" : isVideo(m) ? "GraphVideo" : "GraphImage");
        n.addProperty("id", str(m, "id"));
        if (!str(m, "code").isEmpty()) n.addProperty("shortcode", str(m, "code"));
        n.addProperty("taken_at_timestamp", takenAt(m));
        JsonObject dims = new JsonObject();
        dims.addProperty("height", height(face));
        dims.addProperty("width", width(face));
        n.add("dimensions", dims);
        n.addProperty("is_video", isVideo(m));
        n.addProperty("display_url", MEDIA + str(face, "id") + ".jpg");
        JsonArray res = new JsonArray();
        res.add(resource(MEDIA + str(face, "id") + "_s.jpg", width(face) / 3, height(face) / 3));
        res.add(resource(MEDIA + str(face, "id") + ".jpg", width(face), height(face)));
        n.add("display_resources", res);
        if (isVideo(m)) n.addProperty("video_url", MEDIA + str(m, "id") + ".mp4");
        JsonArray captions = new JsonArray();
        if (!str(m, "caption").isEmpty()) {
            JsonObject text = new JsonObject();
            text.addProperty("text", str(m, "caption"));
            JsonObject node = new JsonObject();
            node.add("node", text);
            captions.add(node);
        }
        JsonObject caption = new JsonObject();
        caption.add("edges", captions);
        n.add("edge_media_to_caption", caption);
        n.add("edge_media_preview_like", count(num(str(m, "likes"), 0)));
        n.add("edge_media_to_comment", count(num(str(m, "comments"), 0)));
        n.add("owner", owner(u));
        if (album) {
            JsonArray children = new JsonArray();
            JsonArray list = arr(m, "children");
            for (int i = 0; i < list.size(); i++) {
                JsonObject child = graphNode(list.get(i).getAsJsonObject(), u);
                child.addProperty("shortcode", str(m, "code") + "_" + (i + 1));
                children.add(edge(child));
            }
            JsonObject sidecar = new JsonObject();
            sidecar.add("edges", children);
            n.add("edge_sidecar_to_children", sidecar);
        }
        return n;
    }

    /** A post in the app-API shape (saved feed, IGTV, album children). */
    private static JsonObject feedItem(JsonObject m, JsonObject u) {
        JsonObject face = face(m);
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id") + "_" + str(u, "pk"));
        o.addProperty("pk", Long.parseLong(str(m, "id")));
        if (!str(m, "code").isEmpty()) o.addProperty("code", str(m, "code"));
        o.addProperty("media_type", isAlbum(m) ? 8 : isVideo(m) ? 2 : 1);
        o.addProperty("taken_at", takenAt(m));
        if (str(m, "caption").isEmpty()) {
            o.add("caption", JsonNull.INSTANCE);
        } else {
            JsonObject caption = new JsonObject();
            caption.addProperty("text", str(m, "caption"));
            o.add("caption", caption);
        }
        if (!str(m, "title").isEmpty()) o.addProperty("title", str(m, "title"));
        o.addProperty("original_width", width(face));
        o.addProperty("original_height", height(face));
        JsonArray candidates = new JsonArray();
        candidates.add(candidate(MEDIA + str(face, "id") + ".jpg", width(face), height(face)));
        candidates.add(candidate(MEDIA + str(face, "id") + "_s.jpg", width(face) / 3, height(face) / 3));
        JsonObject versions = new JsonObject();
        versions.add("candidates", candidates);
        o.add("image_versions2", versions);
        if (isVideo(m)) {
            JsonObject v = candidate(MEDIA + str(m, "id") + ".mp4", width(m), height(m));
            v.addProperty("type", 101);
            JsonArray videos = new JsonArray();
            videos.add(v);
            o.add("video_versions", videos);
        }
        if (isAlbum(m)) {
            JsonArray carousel = new JsonArray();
            for (JsonElement c : arr(m, "children")) carousel.add(feedItem(c.getAsJsonObject(), u));
            o.add("carousel_media", carousel);
        }
        o.addProperty("like_count", num(str(m, "likes"), 0));
        o.add("user", brief(u));
        return o;
    }

    private static JsonObject resource(String src, int w, int h) {
        JsonObject r = new JsonObject();
        r.addProperty("src", src);
        r.addProperty("config_width", w);
        r.addProperty("config_height", h);
        return r;
    }

    private static JsonObject candidate(String url, int w, int h) {
        JsonObject c = new JsonObject();
        c.addProperty("url", url);
        c.addProperty("width", w);
        c.addProperty("height", h);
        return c;
    }

    private static JsonObject edge(JsonObject node) {
        JsonObject e = new JsonObject();
        e.add("node", node);
        return e;
    }

    private static JsonObject count(int n) {
        JsonObject c = new JsonObject();
        c.addProperty("count", n);
        return c;
    }

    /** pk, username, full_name, profile_pic_url: the app-API user. */
    private static JsonObject brief(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", u.get("pk").getAsLong());
        o.addProperty("username", str(u, "username"));
        o.addProperty("full_name", str(u, "full_name"));
        o.addProperty("profile_pic_url", MEDIA + "u" + str(u, "pk") + ".jpg");
        return o;
    }

    /** The web (graphql) user. */
    private static JsonObject owner(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "pk"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("full_name", str(u, "full_name"));
        o.addProperty("profile_pic_url", MEDIA + "u" + str(u, "pk") + ".jpg");
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    private static Iterable<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("users")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject byPk(String pk) {
        for (JsonObject u : users()) if (str(u, "pk").equals(pk)) return u;
        return null;
    }

    private static JsonObject byName(String name) {
        for (JsonObject u : users()) if (str(u, "username").equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    /** {media, owner} for a post or IGTV video with this shortcode, or null. */
    private static JsonObject[] byCode(String code) {
        for (JsonObject u : users())
            for (String list : new String[]{"posts", "igtv"})
                for (JsonElement e : arr(u, list))
                    if (str(e.getAsJsonObject(), "code").equals(code)) return new JsonObject[]{e.getAsJsonObject(), u};
        return null;
    }

    private static int followers(JsonObject u) {
        int n = 0;
        for (JsonObject other : users())
            for (JsonElement f : arr(other, "follows")) if (f.getAsString().equalsIgnoreCase(str(u, "username"))) n++;
        return n;
    }

    private static boolean isVideo(JsonObject m) {
        return str(m, "type").equals("video");
    }

    private static boolean isAlbum(JsonObject m) {
        return str(m, "type").equals("album");
    }

    /** The item whose picture stands for this one: an album's first child, else itself. */
    private static JsonObject face(JsonObject m) {
        return isAlbum(m) ? arr(m, "children").get(0).getAsJsonObject() : m;
    }

    private static int width(JsonObject m) {
        return num(str(m, "w"), 360);
    }

    private static int height(JsonObject m) {
        return num(str(m, "h"), 450);
    }

    /** Stories give an age in seconds (so they stay current); everything else a taken_at time. */
    private static long takenAt(JsonObject m) {
        if (m.has("age")) return System.currentTimeMillis() / 1000 - m.get("age").getAsLong();
        return m.has("taken_at") ? m.get("taken_at").getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String squash(String s) {
        return s.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", "fail");
        return o;
    }

    /** "more_posts": n appends n plain image posts, an hour apart, so the user's posts fill several pages. */
    private static void morePosts(JsonObject u) {
        int n = num(str(u, "more_posts"), 0);
        if (n > 0 && !u.has("posts")) u.add("posts", new JsonArray());
        for (int i = 1; i <= n; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", "352" + str(u, "pk") + String.format("%012d", i));
            p.addProperty("code", "Gen" + str(u, "pk") + "p" + i);
            p.addProperty("type", "image");
            p.addProperty("taken_at", 1703000000L - i * 3600L);
            u.getAsJsonArray("posts").add(p);
        }
    }

    // ---------------------------------------------------------------- media files

    private static void makeFiles(JsonObject u) throws IOException {
        String color = str(u, "color");
        files.put("u" + str(u, "pk") + ".jpg", jpeg(color, 150, 150));
        files.put("u" + str(u, "pk") + "_hd.jpg", jpeg(color, 320, 320));
        for (String list : new String[]{"stories", "posts", "igtv"})
            for (JsonElement e : arr(u, list)) makeFiles(e.getAsJsonObject(), color);
        for (JsonElement h : arr(u, "highlights"))
            for (JsonElement e : arr(h.getAsJsonObject(), "items")) makeFiles(e.getAsJsonObject(), color);
    }

    /** Makes an item's files; album children also take the album's taken_at here. */
    private static void makeFiles(JsonObject m, String fallbackColor) throws IOException {
        for (JsonElement e : arr(m, "children")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("taken_at") && m.has("taken_at")) c.add("taken_at", m.get("taken_at"));
            makeFiles(c, fallbackColor);
        }
        if (isAlbum(m)) return;
        String color = str(m, "color").isEmpty() ? fallbackColor : str(m, "color");
        files.put(str(m, "id") + ".jpg", jpeg(color, width(m), height(m)));
        files.put(str(m, "id") + "_s.jpg", jpeg(color, width(m) / 3, height(m) / 3));
        if (isVideo(m)) files.put(str(m, "id") + ".mp4", MP4);
    }

    private static byte[] jpeg(String color, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Integer.decode(color));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        // JsonElement.toString keeps JSON nulls (next_max_id, end_cursor, caption).
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
