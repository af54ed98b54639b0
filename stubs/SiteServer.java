/*
 * Stand-in for the news site's WordPress JSON API, which can't be reached here. It answers, on a
 * free loopback port, what the app reads, computing every answer from stubs/site.json, and serves
 * the media files in stubs/media. The app's site addresses stay as written: whoever starts this
 * server points the JVM's http.proxyHost/http.proxyPort at it, and it answers for any host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {

    private final File dir;
    private final JSONObject data;
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final HttpServer server;

    /** Reads dir/site.json and starts answering on a free port of 127.0.0.1. */
    public SiteServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "site.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray p = data.getJSONArray("posts");
        for (int i = 0; i < p.length(); i++) posts.add(p.getJSONObject(i));
        posts.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        JSONArray c = data.getJSONArray("comments");
        for (int i = 0; i < c.length(); i++) comments.add(c.getJSONObject(i));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server, so that every site address reaches it. */
    public SiteServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/wp-content/uploads/")) {
                // A resized copy (name-300x200.jpg) is served from its original file.
                String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("-\\d+x\\d+(\\.\\w+)$", "$1");
                File f = new File(new File(dir, "media"), name);
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, mime(name), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject answer = path.equals("/api/get_page/") ? page(q) : api(q);
            send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(Map<String, String> q) throws JSONException {
        if (q.containsKey("p") && "1".equals(q.get("json"))) return fullPost(post(q.get("p")));
        String method = q.get("json");
        if ("get_category_index".equals(method)) {
            JSONArray cats = new JSONArray();
            JSONArray all = data.getJSONArray("categories");
            for (int i = 0; i < all.length(); i++) cats.put(category(all.getJSONObject(i).getInt("id")));
            return ok().put("count", cats.length()).put("categories", cats);
        }
        if ("get_category_posts".equals(method)) {
            int id = Integer.parseInt(q.get("id"));
            JSONArray list = new JSONArray();
            for (JSONObject p : posts) {
                if (ids(p, "categories").contains(id)) list.put(summary(p, "thumbnail"));
            }
            return ok().put("count", list.length()).put("category", category(id)).put("posts", list);
        }
        if ("get_recent_summary".equals(method)) {
            JSONArray list = new JSONArray();
            for (JSONObject p : posts) {
                list.put(summary(p, "medium_thumbnail").put("author", author(p).getString("name")));
            }
            return ok().put("count", list.length()).put("posts", list);
        }
        if ("get_search_results".equals(method)) {
            String word = q.get("search").toLowerCase();
            JSONArray list = new JSONArray();
            for (JSONObject p : posts) {
                // The whole query is matched here as one lowercase substring of title plus
                // content. WordPress search instead splits the query into words that must each
                // appear, and it also searches the excerpt.
                if ((p.getString("title") + " " + p.getString("content")).toLowerCase().contains(word)) {
                    list.put(summary(p, "thumbnail").put("author", author(p)));
                }
            }
            return ok().put("count", list.length()).put("posts", list);
        }
        if ("get_post".equals(method)) {
            JSONObject p = post(q.get("post_id"));
            if (p == null) return error("Not found.");
            return ok().put("post", summary(p, "thumbnail").put("type", "post")
                    .put("content", p.getString("content"))
                    .put("comment_count", approved(p.getInt("id")).length())
                    .put("comment_status", p.getString("comment_status")));
        }
        if ("submit_comment".equals(method)) return submit(q);
        return error("Unknown method '" + method + "'.");
    }

    private JSONObject page(Map<String, String> q) throws JSONException {
        JSONArray pages = data.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            if (String.valueOf(page.getInt("id")).equals(q.get("id"))) {
                return ok().put("page", new JSONObject().put("id", page.getInt("id"))
                        .put("url", site() + "?page_id=" + page.getInt("id"))
                        .put("title", page.getString("title")).put("content", page.getString("content"))
                        .put("date", page.getString("date")));
            }
        }
        return error("Not found.");
    }

    /** The ?p=N&json=1 answer: the post with attachments, categories, comments, images, author and tags. */
    private JSONObject fullPost(JSONObject p) throws JSONException {
        if (p == null) return error("Not found.");
        int id = p.getInt("id");
        JSONArray attachments = new JSONArray();
        JSONArray files = p.optJSONArray("attachments");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject a = files.getJSONObject(i);
            attachments.put(new JSONObject().put("id", a.getInt("id")).put("url", upload(a.getString("file"), ""))
                    .put("title", a.getString("title")).put("parent", id).put("mime_type", mime(a.getString("file"))));
        }
        JSONArray cats = new JSONArray();
        for (int c : ids(p, "categories")) cats.put(category(c));
        JSONObject post = summary(p, "thumbnail").put("attachments", attachments).put("categories", cats)
                .put("comments", approved(id));
        if (!p.isNull("image")) {
            post.put("thumbnail_images", new JSONObject()
                    .put("full", new JSONObject().put("url", upload(p.getString("image"), "")))
                    .put("thumbnail", new JSONObject().put("url", upload(p.getString("image"), "-150x150"))));
        }
        JSONArray tags = new JSONArray();
        JSONArray all = data.getJSONArray("tags");
        List<Integer> tagIds = ids(p, "tags");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (tagIds.contains(t.getInt("id"))) {
                tags.put(new JSONObject().put("id", t.getInt("id")).put("title", t.getString("title"))
                        .put("post_count", count("tags", t.getInt("id"))));
            }
        }
        return ok().put("post", post.put("author", author(p)).put("tags", tags));
    }

    /**
     * Stores a comment. As on the site, one whose email already has an approved comment shows at
     * once (ok); any other is held (pending). An unknown or closed post answers error.
     */
    private synchronized JSONObject submit(Map<String, String> q) throws JSONException {
        JSONObject p = post(q.get("post_id"));
        if (p == null) return error("Post ID '" + q.get("post_id") + "' not found.");
        if (!"open".equals(p.getString("comment_status"))) return error("Post is closed for comments.");
        boolean known = false;
        for (JSONObject c : comments) {
            known |= c.optBoolean("approved") && c.getString("email").equalsIgnoreCase(q.get("email"));
        }
        JSONObject c = new JSONObject().put("id", 1000 + comments.size()).put("post", p.getInt("id"))
                .put("name", q.get("name")).put("email", q.get("email")).put("url", "")
                .put("content", "<p>" + q.get("content") + "</p>")
                .put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("approved", known);
        comments.add(c);
        return new JSONObject().put("status", known ? "ok" : "pending").put("id", c.getInt("id"));
    }

    private JSONArray approved(int postId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : comments) {
            if (c.getInt("post") == postId && c.optBoolean("approved")) {
                list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("url", c.optString("url")).put("date", c.getString("date"))
                        .put("content", c.getString("content")).put("parent", 0));
            }
        }
        return list;
    }

    /** id, url, title, date and the image under the given key (thumbnail or medium_thumbnail). */
    private JSONObject summary(JSONObject p, String imageKey) throws JSONException {
        Object image = JSONObject.NULL;
        if (!p.isNull("image")) {
            image = upload(p.getString("image"), imageKey.equals("thumbnail") ? "-150x150" : "-300x200");
        }
        return new JSONObject().put("id", p.getInt("id")).put("url", site() + "?p=" + p.getInt("id"))
                .put("title", p.getString("title")).put("date", p.getString("date")).put(imageKey, image);
    }

    private JSONObject category(int id) throws JSONException {
        JSONArray all = data.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("id") == id) {
                return new JSONObject().put("id", id).put("title", c.getString("title"))
                        .put("description", c.getString("description")).put("parent", c.getInt("parent"))
                        .put("post_count", count("categories", id));
            }
        }
        return null;
    }

    private JSONObject author(JSONObject p) throws JSONException {
        JSONArray all = data.getJSONArray("authors");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getInt("id") == p.getInt("author")) {
                return new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name"))
                        .put("url", site() + "author/" + a.getString("slug") + "/");
            }
        }
        return null;
    }

    private int count(String key, int id) throws JSONException {
        int n = 0;
        for (JSONObject p : posts) if (ids(p, key).contains(id)) n++;
        return n;
    }

    private List<Integer> ids(JSONObject p, String key) throws JSONException {
        List<Integer> list = new ArrayList<>();
        JSONArray a = p.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.getInt(i));
        return list;
    }

    private JSONObject post(String id) throws JSONException {
        for (JSONObject p : posts) if (String.valueOf(p.getInt("id")).equals(id)) return p;
        return null;
    }

    private String site() throws JSONException {
        return data.getString("site");
    }

    private String upload(String file, String size) throws JSONException {
        int dot = file.lastIndexOf('.');
        return site() + "wp-content/uploads/" + file.substring(0, dot) + size + file.substring(dot);
    }

    private static String mime(String name) {
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
