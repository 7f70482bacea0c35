/*
 * Stand-in for the app's PHP backend (https://203.0.113.10/sick_share/index.php/API/...), which is not
 * available here. Written from the app's callers: unnamed/ApiInterface.kt (paths, form fields, multipart
 * parts, JSON bodies), the response classes the app parses with Gson, and the screens that read them.
 * State lives in memory and starts from seed.json; reset() goes back to it.
 *
 * Conventions: every answer carries status ("success"/"failure"), errorCode (0 on success; 1 bad input,
 * 2 not found, 3 conflict, 4 wrong password), message and state. An empty list answers "data no found",
 * which is how the screens detect "nothing to show". Dates are "yyyy-MM-dd HH:mm:ss" in the JVM's zone.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    static final class User {
        String id, fname = "", lname = "", email = "", password = "", mobile = "", gender = "", dob = "",
                bio = "", deviceId = "", socialToken = "", image = "", isNotification = "1";
        int age;
        Double lat, lng;
        List<String> conditions = new ArrayList<>();
    }
    static final class Post { String id, userId, title, text, image, date; }
    static final class Act { String id, postId, userId, text, date; } // a like or a comment
    static final class Notif { String id, toId, fromId, type, message, postId, date; boolean read; }
    static final class Msg { String id, fromId, toId, text, date; boolean read; }
    static final class Conn { String fromId, toId; int status; }
    static final class Part { String name, filename, type; byte[] data; }
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        final List<Part> files = new ArrayList<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        String id(String k) { return s(k).trim(); }
    }

    private static final String API = "/index.php/API/", UPLOADS = "/sick_share/uploads/";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> conditions = new LinkedHashMap<>(); // id -> name
    private final List<Post> posts = new ArrayList<>();
    private final List<Act> likes = new ArrayList<>(), comments = new ArrayList<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Conn> conns = new HashMap<>();   // key: sorted "a|b"
    private final Set<String> blocks = new HashSet<>();        // "blocker|blocked"
    private final Set<String> reports = new HashSet<>();       // "user|post"
    private final Map<String, Part> uploads = new HashMap<>(); // file name -> file
    private final List<Map<String, String>> sms = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private Long seedClock; // while seeding, a fake clock so the seed items get distinct times

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        reset();
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** SMS invitations received by sendSms, oldest first: maps with to, text, from, path. */
    public synchronized List<Map<String, String>> sentSms() { return new ArrayList<>(sms); }

    /** {latitude, longitude} last stored for the user, or null when unknown. */
    public synchronized double[] userLocation(String userId) {
        User u = users.get(userId);
        return u == null || u.lat == null || u.lng == null ? null : new double[]{u.lat, u.lng};
    }

    /** E-mails for which forgetPassword was asked, oldest first. */
    public synchronized List<String> passwordResetRequests() { return new ArrayList<>(resetRequests); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.baseUrl() + "/sick_share/index.php/API/");
    }


    public synchronized void reset() {
        users.clear(); conditions.clear(); posts.clear(); likes.clear(); comments.clear(); notifs.clear();
        msgs.clear(); conns.clear(); blocks.clear(); reports.clear(); uploads.clear(); sms.clear();
        resetRequests.clear(); seq.clear();
        seedClock = System.currentTimeMillis() - 2L * 24 * 3600 * 1000;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not found beside BackendServer");
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            for (JsonElement e : seed.getAsJsonArray("medical_conditions")) conditionId(e.getAsString());
            Map<String, String> byMail = new HashMap<>();
            for (JsonElement e : seed.getAsJsonArray("users")) {
                User u = gson.fromJson(e, User.class); // field names as in User; conditions given by name
                u.id = next("user");
                List<String> names = u.conditions;
                u.conditions = new ArrayList<>();
                for (String c : names) u.conditions.add(conditionId(c));
                users.put(u.id, u);
                byMail.put(u.email, u.id);
            }
            for (JsonElement e : seed.getAsJsonArray("connections")) {
                JsonObject o = e.getAsJsonObject();
                addConnection(byMail.get(str(o, "from")), byMail.get(str(o, "to")), o.get("status").getAsInt());
            }
            for (JsonElement e : seed.getAsJsonArray("posts")) {
                JsonObject o = e.getAsJsonObject();
                Post p = newPost(byMail.get(str(o, "user")), str(o, "title"), str(o, "text"), "");
                for (JsonElement l : o.getAsJsonArray("likes")) like(byMail.get(l.getAsString()), p);
                for (JsonElement c : o.getAsJsonArray("comments"))
                    comment(byMail.get(str(c.getAsJsonObject(), "user")), p, str(c.getAsJsonObject(), "comment"));
            }
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject o = e.getAsJsonObject();
                Msg m = newMessage(byMail.get(str(o, "from")), byMail.get(str(o, "to")), str(o, "message"));
                m.read = o.has("read") && o.get("read").getAsBoolean();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            seedClock = null;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private String next(String kind) {
        return String.valueOf(seq.merge(kind, 1, Integer::sum));
    }

    private String now() {
        long t = System.currentTimeMillis();
        if (seedClock != null) { seedClock += 37 * 60 * 1000L; t = seedClock; }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), page = page(path);
            int i = path.indexOf(API);
            if (i >= 0) {
                Req r = parse(ex, readAll(ex.getRequestBody()));
                Object res;
                synchronized (this) { res = dispatch(path.substring(i + API.length()).toLowerCase(Locale.US), r, path); }
                sendJson(ex, res == null ? 404 : 200, res == null ? fail(2, "Unknown endpoint " + path) : res);
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            } else {
                Part f;
                synchronized (this) { f = path.startsWith(UPLOADS) ? uploads.get(path.substring(UPLOADS.length())) : null; }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, f.type, f.data);
            }
        } catch (Exception e) {
            sendJson(ex, 500, fail(1, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static String page(String path) {
        String title;
        if (path.equals("/sick_share/eula_sickshare.html")) title = "SickShare End User License Agreement";
        else if (path.equals("/sick_share/privacy_policy_sickshare.html")) title = "SickShare Privacy Policy";
        else if (path.equals("/app/help-topics.html")) title = "SickShare Help Topics";
        else return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>Placeholder page.</p></body></html>";
    }

    private void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Req parse(HttpExchange ex, byte[] body) throws IOException {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.p);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        String text = new String(body, UTF_8).trim();
        if (ct.toLowerCase(Locale.US).startsWith("multipart/")) {
            multipart(body, ct, r);
        } else if (ct.contains("json") || text.startsWith("{")) {
            JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
            if (e != null && e.isJsonObject()) {
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> en : r.json.entrySet())
                    if (en.getValue().isJsonPrimitive()) r.p.put(en.getKey(), en.getValue().getAsString());
            }
        } else if (body.length > 0) {
            form(new String(body, UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    private static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        // ISO-8859-1 keeps one char per byte, so file bytes survive the round trip
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int he = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || he < 0 || !part.endsWith("\r\n")) continue; // preamble, closing "--"
            String headers = part.substring(2, he);
            byte[] data = part.substring(he + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher n = NAME.matcher(headers), f = FILE.matcher(headers), t = CTYPE.matcher(headers);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) {
                Part p = new Part();
                p.name = name; p.filename = f.group(1); p.data = data;
                p.type = t.find() ? t.group(1).trim() : "application/octet-stream";
                r.files.add(p);
            } else {
                r.p.put(name, new String(data, UTF_8));
            }
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String message, Object... extra) {
        Map<String, Object> r = m("status", "success", "errorCode", 0, "message", message, "state", "1");
        r.putAll(m(extra));
        return r;
    }

    private static Map<String, Object> fail(int code, String message) {
        return m("status", "failure", "errorCode", code, "message", message, "state", "0");
    }

    private static Map<String, Object> list(String key, List<?> items, String message) {
        return ok(items.isEmpty() ? "data no found" : message, key, items);
    }

    private String url(String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : baseUrl() + rel;
    }

    private static String name(User u) { return (u.fname + " " + u.lname).trim(); }

    private List<Map<String, Object>> conds(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : u.conditions) out.add(m("id", id, "name", conditions.get(id)));
        return out;
    }

    private static String key(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    /** Connection status as the screens read it: 0 none, 1 friends, 2 request pending (either way). */
    private int status(String me, String other) {
        Conn c = conns.get(key(me, other));
        return c == null ? 0 : c.status;
    }

    private static String distance(User a, User b) {
        if (a == null || b == null || a.lat == null || b.lat == null) return "";
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return String.format(Locale.US, "%.2f", 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    private static Date day(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try { return f.parse(s); } catch (Exception e) { return null; }
    }

    private static int age(User u) {
        Date d = day(u.dob);
        if (d == null) return u.age;
        Calendar dob = Calendar.getInstance(), now = Calendar.getInstance();
        dob.setTime(d);
        int a = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 32 + now.get(Calendar.DATE) < dob.get(Calendar.MONTH) * 32 + dob.get(Calendar.DATE)) a--;
        return Math.max(a, 0);
    }

    private Map<String, Object> loginDetail(User u) {
        return m("email", u.email, "fname", u.fname, "gender", u.gender, "id", u.id, "image_url", url(u.image),
                "lname", u.lname, "thumbnail_url", url(u.image), "is_notification", u.isNotification);
    }

    /** A person as listed by searchuser / getuserconnection / getprofile (other user). */
    private Map<String, Object> person(User me, User u) {
        return m("id", u.id, "fname", u.fname, "lname", u.lname, "gender", u.gender, "thumbnail_url", url(u.image),
                "distance", distance(me, u), "status", me == null ? 0 : status(me.id, u.id),
                "medical_conditions", conds(u));
    }

    private Map<String, Object> postJson(Post p, String me, boolean detail) {
        User u = users.get(p.userId);
        int liked = 0;
        List<Map<String, Object>> likeDetail = new ArrayList<>(), commentDetail = new ArrayList<>();
        for (Act l : likes) if (l.postId.equals(p.id)) {
            if (l.userId.equals(me)) liked = 1;
            User lu = users.get(l.userId);
            likeDetail.add(m("like_id", l.id, "likedate", l.date, "user_id", l.userId, "user_image", url(lu.image), "user_name", name(lu)));
        }
        for (Act c : comments) if (c.postId.equals(p.id)) {
            User cu = users.get(c.userId);
            commentDetail.add(m("comment", c.text, "comment_id", c.id, "commentdate", c.date, "user_id", c.userId,
                    "user_image", url(cu.image), "user_name", name(cu)));
        }
        Map<String, Object> j = m("id", p.id, "user_id", p.userId, "user_name", name(u), "user_image", url(u.image),
                "gender", u.gender, "post_title", p.title, "post_text", p.text, "post_image", url(p.image), "date", p.date,
                "isLiked", liked, "like_count", "" + likeDetail.size(), "comment_count", "" + commentDetail.size());
        if (detail) { j.put("comment_detail", commentDetail); j.put("like_detail", likeDetail); }
        return j;
    }

    private Map<String, Object> chatJson(Msg x) {
        User s = users.get(x.fromId);
        return m("id", x.id, "sender_id", x.fromId, "sender_name", name(s),
                "thumbnail_url", url(s.image), "message", x.text, "date", x.date, "is_read", x.read ? "1" : "0");
    }


    private String conditionId(String name) {
        for (Map.Entry<String, String> e : conditions.entrySet())
            if (e.getValue().equalsIgnoreCase(name.trim())) return e.getKey();
        String id = next("condition");
        conditions.put(id, name.trim());
        return id;
    }

    private void notify(String toId, String fromId, String type, String message, String postId) {
        Notif n = new Notif();
        n.id = next("notification"); n.toId = toId; n.fromId = fromId; n.type = type; n.message = message;
        n.postId = postId == null ? "" : postId; n.date = now();
        notifs.add(n);
    }

    private void addConnection(String from, String to, int status) {
        Conn c = new Conn();
        c.fromId = from; c.toId = to; c.status = status;
        conns.put(key(from, to), c);
        if (status == 2) notify(to, from, "Request", name(users.get(from)) + " sent you a connection request", null);
    }

    private Post newPost(String userId, String title, String text, String image) {
        Post p = new Post();
        p.id = next("post"); p.userId = userId; p.title = title; p.text = text; p.image = image; p.date = now();
        posts.add(p);
        return p;
    }

    private boolean like(String userId, Post p) {
        for (Act l : likes) if (l.postId.equals(p.id) && l.userId.equals(userId)) return false;
        act(likes, "Like", userId, p, null, " liked your post");
        return true;
    }

    private void comment(String userId, Post p, String text) {
        act(comments, "Comment", userId, p, text, " commented on your post");
    }

    /** Stores a like or comment and tells the post's author (type "Like"/"Comment", as NotificationOpenedHandler reads). */
    private void act(List<Act> into, String type, String userId, Post p, String text, String what) {
        Act a = new Act();
        a.id = next(type); a.postId = p.id; a.userId = userId; a.text = text; a.date = now();
        into.add(a);
        if (!userId.equals(p.userId)) notify(p.userId, userId, type, name(users.get(userId)) + what, p.id);
    }

    private Msg newMessage(String from, String to, String text) {
        Msg x = new Msg();
        x.id = next("message"); x.fromId = from; x.toId = to; x.text = text; x.date = now();
        msgs.add(x);
        return x;
    }

    private String store(Part f, String kind) {
        String clean = f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String file = kind + next("upload") + "_" + (clean.isEmpty() ? "image.jpg" : clean);
        String ext = clean.substring(clean.lastIndexOf('.') + 1).toLowerCase(Locale.US).replace("jpg", "jpeg");
        if (!f.type.startsWith("image/") || f.type.endsWith("*")) f.type = "image/" + (ext.matches("png|gif|webp") ? ext : "jpeg");
        uploads.put(file, f);
        return UPLOADS + file;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static Double number(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return null; }
    }

    /** Stores latitude/longitude from the request when both are valid; tells whether it did. */
    private static boolean locate(User u, Req r) {
        Double lat = number(r.s("latitude")), lng = number(r.s("longitude"));
        if (lat == null || lng == null || !(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return false;
        u.lat = lat; u.lng = lng;
        return true;
    }

    private static Part file(Req r, String preferred) {
        for (Part f : r.files) if (f.name.equals(preferred)) return f;
        return r.files.isEmpty() ? null : r.files.get(0);
    }


    private Object dispatch(String ep, Req r, String path) {
        if (ep.equals("sendsms")) {
            if (r.id("to").isEmpty()) return fail(1, "Recipient number is required");
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("to", r.s("to")); rec.put("text", r.s("text")); rec.put("from", r.s("from")); rec.put("path", path);
            sms.add(rec);
            return ok("Invitation sent successfully");
        }
        switch (ep) {
            case "login": return login(r);
            case "userregister": return register(r);
            case "forgetpassword": {
                User u = byEmail(r.s("email"));
                if (u == null) return fail(2, "Email is not registered");
                resetRequests.add(u.email);
                return ok("Password reset instructions have been sent to your email");
            }
            case "getmedicalconditionsbyname": {
                String q = r.s("name").trim().toLowerCase(Locale.US);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<String, String> e : conditions.entrySet())
                    if (e.getValue().toLowerCase(Locale.US).contains(q)) out.add(m("id", e.getKey(), "name", e.getValue()));
                return list("MedicalDetails", out, "Medical conditions");
            }
        }
        String uid = r.id(ep.equals("general_profileupdate") ? "id" : ep.equals("block_user") || ep.equals("report_post") ? "user_id" : "userId");
        User me = users.get(uid);
        if (me == null) return USER_ENDPOINTS.contains(ep) ? fail(2, "User not found") : null;
        Post p = post(r.id(r.p.containsKey("postId") ? "postId" : "post_id"));
        if (p == null && POST_ENDPOINTS.contains(ep)) return fail(2, "Post not found");
        User o = users.get(r.id(ep.equals("block_user") ? "other_user_id" : "otherUserId"));
        if (o == null && (ep.equals("block_user") || ep.equals("useraddconnection"))) return fail(2, "User not found");
        switch (ep) {
            case "changepassword":
                if (!me.password.equals(r.s("old_password"))) return fail(4, "Old password is incorrect");
                if (r.s("new_password").isEmpty()) return fail(1, "New password is required");
                me.password = r.s("new_password");
                return ok("Password changed successfully");
            case "getprofile": return profile(me, r.id("otheruserId"));
            case "general_profileupdate": {
                String dob = r.id("dob");
                if (!dob.isEmpty() && day(dob) == null) return fail(1, "Date of birth must be yyyy-MM-dd");
                me.gender = r.id("gender");
                me.dob = dob;
                return ok("Profile updated successfully");
            }
            case "updatebiobyuser": me.bio = r.s("bio"); return ok("Bio updated successfully");
            case "userimageupload": {
                Part f = file(r, "image_data");
                if (f == null || f.data.length == 0) return fail(1, "Image is required");
                me.image = store(f, "user");
                return ok("Profile picture uploaded successfully", "image", m("image_url", url(me.image), "thumbnail_url", url(me.image)));
            }
            case "updatelocationbyuser": {
                return locate(me, r) ? ok("Location updated successfully") : fail(1, "Invalid location");
            }
            case "notificationsetting": {
                String v = r.id("is_notification");
                if (!v.equals("0") && !v.equals("1")) return fail(1, "is_notification must be 0 or 1");
                me.isNotification = v;
                return ok(v.equals("1") ? "Notifications turned on" : "Notifications turned off");
            }
            case "insertmedicalconditions": return insertConditions(me, r);
            case "createpostbyuser": {
                Part f = file(r, "post_image");
                String title = r.s("post_title").trim(), text = r.s("post_text").trim();
                if (title.isEmpty() && text.isEmpty() && f == null) return fail(1, "Post title or text is required");
                p = newPost(me.id, title, text, f == null || f.data.length == 0 ? "" : store(f, "post"));
                return ok("Post created successfully", "post_id", p.id);
            }
            case "getallpost": return allPosts(me);
            case "getpostbypostid":
                return list("PostDetails", Collections.singletonList(postJson(p, me.id, true)), "Post detail");
            case "userlikepost":
                return ok(like(me.id, p) ? "Post liked successfully" : "Post already liked");
            case "usercommentpost":
                if (r.s("comment").trim().isEmpty()) return fail(1, "Comment is required");
                comment(me.id, p, r.s("comment"));
                return ok("Comment added successfully");
            case "report_post":
                reports.add(me.id + "|" + p.id);
                return ok("Post reported successfully");
            case "block_user": {
                if (o == me) return fail(1, "You cannot block yourself");
                blocks.add(me.id + "|" + o.id);
                conns.remove(key(me.id, o.id));
                return ok("User blocked successfully");
            }
            case "searchuser": return search(me, r.s("query").trim().toLowerCase(Locale.US));
            case "useraddconnection": {
                if (o == me) return fail(1, "You cannot connect with yourself");
                if (blocks.contains(me.id + "|" + o.id) || blocks.contains(o.id + "|" + me.id))
                    return fail(1, "You cannot connect with this user");
                int st = status(me.id, o.id);
                if (st == 1) return fail(3, "You are already connected");
                if (st == 2) return fail(3, "Connection request already pending");
                addConnection(me.id, o.id, 2);
                return ok("Connection request sent successfully");
            }
            case "updateconnectionstatus": {
                String from = r.id("from_id"), st = r.id("status");
                Conn c = conns.get(key(me.id, from));
                if (c == null || c.status != 2 || !c.toId.equals(me.id)) return fail(2, "No pending connection request");
                if (!st.equals("0") && !st.equals("1")) return fail(1, "status must be 0 or 1");
                for (Iterator<Notif> it = notifs.iterator(); it.hasNext(); ) {
                    Notif n = it.next();
                    if (n.type.equals("Request") && n.toId.equals(me.id) && n.fromId.equals(from)) it.remove();
                }
                if (st.equals("0")) { conns.remove(key(me.id, from)); return ok("Connection request declined"); }
                c.status = 1;
                notify(from, me.id, "Accept", name(me) + " accepted your connection request", null);
                return ok("Connection request accepted");
            }
            case "getuserconnection": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (User u : users.values()) if (u != me && status(me.id, u.id) == 1) out.add(person(me, u));
                return list("connectionList", out, "Connection list");
            }
            case "getnotificationbyuserid": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = notifs.size() - 1; i >= 0; i--) {
                    Notif n = notifs.get(i);
                    if (!n.toId.equals(me.id)) continue;
                    User f = users.get(n.fromId);
                    out.add(m("id", n.id, "from_id", n.fromId, "name", name(f), "image_url", url(f.image), "message", n.message,
                            "type", n.type, "status", n.read ? "1" : "0", "date", n.date, "post_id", n.postId));
                }
                return list("notificationData", out, "Notification list");
            }
            case "updatenotificationstatus": {
                Set<String> ids = new HashSet<>();
                for (String s : r.s("notif_id").split(",")) ids.add(s.trim());
                for (Notif n : notifs) if (n.toId.equals(me.id) && ids.contains(n.id)) n.read = true;
                return ok("Notifications updated successfully");
            }
            case "getallchartmessage": return inbox(me);
            case "getallchartmessagebysender": {
                String other = r.id("senderId");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Msg x : msgs)
                    if ((x.fromId.equals(me.id) && x.toId.equals(other)) || (x.fromId.equals(other) && x.toId.equals(me.id)))
                        out.add(chatJson(x));
                return list("MessageList", out, "Message list");
            }
            case "insertmessage": {
                // userId is the receiver, senderId the signed-in sender (ChatActivity.sendMessage)
                User from = users.get(r.id("senderId"));
                if (from == null) return fail(2, "Sender not found");
                if (r.s("message").trim().isEmpty()) return fail(1, "Message is required");
                Msg x = newMessage(from.id, me.id, r.s("message"));
                return list("MessageList", Collections.singletonList(chatJson(x)), "Message sent successfully");
            }
            case "readmessages": {
                int n = 0;
                Set<String> ids = new HashSet<>();
                if (r.json != null && r.json.has("messageIds") && r.json.get("messageIds").isJsonArray())
                    for (JsonElement e : r.json.getAsJsonArray("messageIds")) ids.add(e.getAsString());
                for (Msg x : msgs) if (x.toId.equals(me.id) && ids.contains(x.id) && !x.read) { x.read = true; n++; }
                return ok(n + " messages marked as read");
            }
        }
        return null;
    }

    private static final List<String> POST_ENDPOINTS =
            Arrays.asList("getpostbypostid", "userlikepost", "usercommentpost", "report_post");
    private static final List<String> USER_ENDPOINTS = Arrays.asList(("changepassword getprofile general_profileupdate "
            + "updatebiobyuser userimageupload updatelocationbyuser notificationsetting insertmedicalconditions createpostbyuser "
            + "getallpost getpostbypostid userlikepost usercommentpost report_post block_user searchuser useraddconnection "
            + "updateconnectionstatus getuserconnection getnotificationbyuserid updatenotificationstatus getallchartmessage "
            + "getallchartmessagebysender insertmessage readmessages").split(" "));

    private Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    private void loginUpdate(User u, Req r) {
        if (!r.id("device_id").isEmpty()) u.deviceId = r.id("device_id");
        locate(u, r);
    }

    private Object login(Req r) {
        String email = r.id("username"), token = r.id("social_token");
        if (email.isEmpty() && token.isEmpty()) return fail(1, "Email is required");
        User u = email.isEmpty() ? null : byEmail(email);
        if (r.id("is_social").equals("1")) {
            if (u == null && !token.isEmpty())
                for (User x : users.values()) if (token.equals(x.socialToken)) u = x;
            if (u == null) return fail(2, "User is not registered, please sign up");
            if (u.socialToken.isEmpty()) u.socialToken = token;
        } else {
            if (u == null) return fail(2, "Email is not registered");
            if (!u.password.equals(r.s("password"))) return fail(4, "Invalid password");
        }
        loginUpdate(u, r);
        return ok("Login successful", "userDetail", loginDetail(u));
    }

    private Object register(Req r) {
        String email = r.id("email");
        boolean social = r.id("is_social").equals("1");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "A valid email is required");
        if (!social && r.s("password").isEmpty()) return fail(1, "Password is required");
        if (byEmail(email) != null) return fail(3, "Email already exists");
        User u = new User();
        u.id = next("user");
        u.fname = r.id("fname"); u.lname = r.id("lname"); u.email = email; u.mobile = r.id("mobile");
        u.gender = r.id("gender"); u.password = r.s("password"); u.socialToken = r.id("social_token");
        u.image = r.id("image_url"); // a social sign-up may hand over an absolute picture URL
        Double age = number(r.s("age"));
        u.age = age != null && age > 0 && age < 150 ? age.intValue() : 0; // none given counts as 0: the dob is today
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -u.age);
        u.dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        loginUpdate(u, r);
        users.put(u.id, u);
        return ok("Registration successful", "userDetail", loginDetail(u));
    }

    /** otheruserId "0" or empty: own profile, userDetail is an object (ProfileInformationResponse);
     *  otherwise userDetail is a one-element list (OtherUserProfile) with the connection status. */
    private Object profile(User me, String otherId) {
        boolean own = otherId.isEmpty() || otherId.equals("0");
        User o = own ? me : users.get(otherId);
        if (o == null) return fail(2, "User not found");
        Map<String, Object> d = person(me, o);
        d.putAll(m("age", age(o), "bio", o.bio));
        if (!own) return ok("Profile information", "userDetail", Collections.singletonList(d));
        d.putAll(m("email", me.email, "username", me.email, "mobile", me.mobile, "dob", me.dob, "image_url", url(me.image),
                "distance", "", "is_notification", me.isNotification));
        return ok("Profile information", "userDetail", d);
    }

    private Object insertConditions(User me, Req r) {
        if (r.json == null || !r.json.has("medical_conditions") || !r.json.get("medical_conditions").isJsonArray())
            return fail(1, "medical_conditions list is required");
        List<String> ids = new ArrayList<>();
        for (JsonElement e : r.json.getAsJsonArray("medical_conditions")) {
            if (!e.isJsonObject()) continue;
            String id = str(e.getAsJsonObject(), "id").trim(), nm = str(e.getAsJsonObject(), "name").trim();
            if (id.equals("-1")) continue; // the screen's "tap here to add" row
            String cid = conditions.containsKey(id) ? id : nm.isEmpty() ? null : conditionId(nm);
            if (cid != null && !ids.contains(cid)) ids.add(cid);
        }
        me.conditions = ids;
        return ok("Medical interests saved successfully");
    }

    private Object allPosts(User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (reports.contains(me.id + "|" + p.id) || blocks.contains(me.id + "|" + p.userId)) continue;
            out.add(postJson(p, me.id, false));
        }
        int general = 0, chat = 0;
        for (Notif n : notifs) if (n.toId.equals(me.id) && !n.read) general++;
        for (Msg x : msgs) if (x.toId.equals(me.id) && !x.read) chat++;
        Map<String, Object> res = list("PostDetails", out, "Post list");
        res.putAll(m("count", m("general", general, "chat", chat), "notification", m("is_notification", me.isNotification)));
        return res;
    }

    private Object search(User me, String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || blocks.contains(me.id + "|" + u.id) || blocks.contains(u.id + "|" + me.id)) continue;
            boolean match = q.isEmpty() || name(u).toLowerCase(Locale.US).contains(q);
            for (String c : u.conditions) match |= conditions.get(c).toLowerCase(Locale.US).contains(q);
            if (match) out.add(person(me, u));
        }
        return list("filterDate", out, "Search result");
    }

    private Object inbox(User me) {
        Map<String, Msg> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Msg x : msgs) {
            if (!x.fromId.equals(me.id) && !x.toId.equals(me.id)) continue;
            String other = x.fromId.equals(me.id) ? x.toId : x.fromId;
            last.remove(other);
            last.put(other, x);
            if (x.toId.equals(me.id) && !x.read) unread.merge(other, 1, Integer::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Msg x : last.values()) {
            User o = users.get(x.fromId.equals(me.id) ? x.toId : x.fromId);
            Integer n = unread.get(o.id);
            out.add(0, m("id", x.id, "sender_id", o.id, "sender_name", name(o), "thumbnail_url", url(o.image),
                    "message", x.text, "date", x.date, "unread_count", n == null ? 0 : n));
        }
        return list("MessageList", out, "Message list");
    }
}
