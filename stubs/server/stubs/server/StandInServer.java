// Stand-in for the app's REST backend (https://learn.example / https://lessons.example) and image hosts, which can't be
// had here: a small in-memory server for the app's Retrofit paths, seeded from stubs/server/seed.json at start, that
// also serves the placeholder pictures in stubs/server/images.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    // Body status codes the app compares with (Constants.SERVER_RESPONSE_*, LZConstants.SERVER_RESPONSE_*).
    static final int OK = 200, TOKEN_MISMATCH = 401, NO_PERMISSION = 403, NOT_FOUND = 404, WEB_TOKEN_EXPIRED = 406,
            CONFLICT = 409, GONE = 412, INTERNAL_ERROR = 500, AFTD_COMPLETED = 202, ID_MISMATCH = 404,
            REJOIN_REQUESTED = 202, INVALID_USER_ID = 405, NOT_MEMBER = 407, DUPLICATE_STATE = 408,
            POST_CLOSED = 410, INVALID_ROLE = 411, MISSING_DATA = 400, NO_DATA = 204;
    static final int PAGE = 10;
    /** The picture served for the seed's feed and slide thumbnails under /files/: one plain 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject seed;
    /** The placeholder pictures (stubs/server/images beside seed.json) of the seed's and the inbox's image paths. */
    private final Path images = seedFile().toAbsolutePath().resolveSibling("images");
    private final long startedAt = now();
    private long clock = startedAt;
    private int nextId = 1000;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> questions = new HashMap<>();
    private final Map<Integer, Set<Integer>> questionLikes = new HashMap<>(), commentLikes = new HashMap<>();
    private final Map<Integer, List<JsonObject>> aftdComments = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> lessons = new HashMap<>(), courses = new HashMap<>(), schools = new HashMap<>();
    private final Map<String, WebSession> webTokens = new HashMap<>();
    /** A web account's answers by row key, shared by all its sessions (the web site's and the app's). */
    private final Map<String, Map<String, JsonObject>> webRows = new HashMap<>();

    static final class User {
        int id, standard, notification = 1, appVersion;
        String name, handle, email, phone, city, pic, subscription, token, passcode, gcm;
        final Map<Integer, JsonObject> answers = new LinkedHashMap<>();
        final Map<Integer, String> served = new HashMap<>();
        final Set<Integer> courses = new LinkedHashSet<>(), schools = new LinkedHashSet<>(), downloaded = new LinkedHashSet<>(),
                feedbackGiven = new LinkedHashSet<>();
        final Map<String, JsonObject> lessonRows = new LinkedHashMap<>(), bookmarks = new LinkedHashMap<>();
        final Map<Integer, Long> downloadedFor = new HashMap<>();
    }

    static final class Group {
        int id, owner;
        String name, code;
        long stamp;
        boolean deleted;
        final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    static final class Member {
        int user, role, status, modifiedBy;
        long stamp, joined;
    }

    static final class Post {
        int id, group, createdBy, createdAs, closedBy, remindedBy;
        long created, stamp, reminded;
        boolean deleted;
        JsonObject body;
        final Map<Integer, Long> readers = new LinkedHashMap<>();
        final Map<Integer, JsonObject> responses = new LinkedHashMap<>();
        final List<JsonObject> comments = new ArrayList<>();
        final Set<Integer> hiddenFor = new LinkedHashSet<>();
    }

    static final class WebSession {
        JsonObject webUser;
        User appUser;
        long expires;
        Map<String, JsonObject> rows;
    }

    interface Handler {
        Object handle(Req r);
    }

    record Route(String method, Handler handler) {}

    /** A reply body: returned by handlers (via ok) or thrown to answer at once with a failure status. */
    static final class Reply extends RuntimeException {
        final JsonObject body;

        Reply(int status, String message) {
            super(message, null, false, false);
            body = obj("status", status, "message", message);
        }

        Reply with(String key, Object value) {
            body.add(key, tree(value));
            return this;
        }
    }

    final class Req {
        String path;
        com.sun.net.httpserver.Headers headers;
        final Map<String, String> p = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;

        String s(String k) {
            return p.get(k);
        }

        int i(String k) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (RuntimeException e) {
                throw new Reply(MISSING_DATA, "Missing or invalid " + k);
            }
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(p.get(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        User user() {
            User u = tokens.get(headers.getFirst(path.startsWith("/webapp/") ? "app_token" : "token"));
            if (u == null) throw new Reply(TOKEN_MISMATCH, "Your session has expired. Please sign in again.");
            return u;
        }
    }

    private StandInServer(int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile())).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        registerRoutes();
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in REST backend listening on " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    private static Path seedFile() {
        String p = System.getProperty("stubs.seed");
        if (p != null) return Paths.get(p);
        Path here = Paths.get("stubs", "server", "seed.json");
        return Files.exists(here) ? here : Paths.get("seed.json");
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        for (JsonElement e : arr(seed, "users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(str(s, "user_handle"), str(s, "name"), (int) num(s, "standard", 0));
            u.email = str(s, "email");
            u.passcode = str(s, "passcode");
            u.city = str(s, "city");
            u.phone = str(s, "phone_number");
            for (JsonElement c : arr(s, "courses")) u.courses.add(c.getAsInt());
            for (JsonElement a : arr(s, "answers"))
                u.answers.put(a.getAsJsonObject().get("aftd_id").getAsInt(), without(a.getAsJsonObject(), "aftd_id"));
        }
        for (JsonElement day : arr(seed, "aftd_days"))
            for (JsonElement q : arr(day.getAsJsonObject(), "questions"))
                questions.put(q.getAsJsonObject().get("aftd_id").getAsInt(), q.getAsJsonObject());
        for (JsonElement e : arr(seed, "lessons")) {
            JsonObject l = e.getAsJsonObject();
            int id = l.get("id").getAsInt();
            lessons.put(id, l);
            buildPack(id);
        }
        Matcher thumb = Pattern.compile("\"thumbnail_url\":\"/files/([^\"]+)\"").matcher(G.toJson(seed.get("featured_blocks")));
        while (thumb.find()) files.put(thumb.group(1), PNG);
        for (JsonElement e : arr(seed, "courses")) courses.put(e.getAsJsonObject().get("course_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "web_lessons")) lessons.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "schools")) schools.put(e.getAsJsonObject().get("school_id").getAsInt(), e.getAsJsonObject());
    }

    /**
     * The lesson pack zip: lessonpack_<id>/lesson_json.txt (master and elements, relative download URLs made absolute)
     * and the lesson's media "files" (base64) beside it; its "downloads" are served under /files/lesson_<id>/.
     */
    private void buildPack(int id) {
        JsonObject l = lessons.get(id), pack = master(id);
        pack.add("elements", l.get("elements"));
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("lessonpack_" + id + "/lesson_json.txt", G.toJson(pack).replace("\"download_url\":\"/", "\"download_url\":\"" + base + "/").getBytes(StandardCharsets.UTF_8));
        JsonObject media = obj(l, "files"), downloads = obj(l, "downloads");
        if (media != null) for (String name : media.keySet()) entries.put("lessonpack_" + id + "/" + name, java.util.Base64.getDecoder().decode(str(media, name)));
        if (downloads != null) for (String name : downloads.keySet()) files.put("lesson_" + id + "/" + name, java.util.Base64.getDecoder().decode(str(downloads, name)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("lessonpack_" + id + ".zip", bytes.toByteArray());
    }

    private JsonObject master(int lessonId) {
        return lessons.get(lessonId).getAsJsonObject("master").deepCopy();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean upload = path.startsWith("/uploads/");
            if ((path.startsWith("/files/") || upload) && ex.getRequestMethod().equals("GET")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(upload ? 1 : 7));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".zip") ? "application/zip" : "application/octet-stream", b);
                return;
            }
            // A picture by its path; a YouTube thumbnail (/vi/<id>/<size>.jpg) as vi/<id>.png.
            Path image = images.resolve((path.startsWith("/vi/") ? path.substring(0, path.lastIndexOf('/')) + ".png" : path).substring(1)).normalize();
            if (ex.getRequestMethod().equals("GET") && image.startsWith(images) && Files.isRegularFile(image)) {
                // Every size name of a YouTube thumbnail gets the same PNG here, sent as
                // image/png, where YouTube serves a separate JPEG for each size.
                send(ex, 200, "image/png", Files.readAllBytes(image));
                return;
            }
            Route route = routes.get(upload ? "/uploads/" : path);
            JsonElement out;
            int code = 200;
            if (route == null || !route.method().equals(ex.getRequestMethod())) {
                code = route == null ? 404 : 405;
                out = obj("status", code, "message", "No " + ex.getRequestMethod() + " " + path + " here");
            } else {
                try {
                    Req r = read(ex, path, upload);
                    synchronized (this) {
                        out = tree(route.handler().handle(r));
                    }
                } catch (Reply f) {
                    out = f.body;
                    if (upload) code = f.body.get("status").getAsInt();
                } catch (RuntimeException e) {
                    code = 500;
                    out = obj("status", INTERNAL_ERROR, "message", String.valueOf(e));
                }
            }
            send(ex, code, "application/json; charset=utf-8", G.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Req read(HttpExchange ex, String path, boolean upload) throws IOException {
        Req r = new Req();
        r.path = path;
        r.headers = ex.getRequestHeaders();
        r.raw = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        if (upload) return r;
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) parseForm(text, r.p);
        else if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Reply(MISSING_DATA, "Badly encoded parameter " + kv);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private void get(String path, Handler h) {
        routes.put(path, new Route("GET", h));
    }

    private void post(String path, Handler h) {
        routes.put(path, new Route("POST", h));
    }

    private void registerRoutes() {
        post("/api/login.json", this::login);
        post("/api/user_profile.json", this::userProfile);
        get("/api/getKeys.json", this::getKeys);
        get("/api/getAwsKeys.json", r -> {
            r.user();
            return ok("Keys").with("aws_keys", awsKeys()).body;
        });
        post("/api/update_gcm_token.json", this::gcmToken);
        get("/api/home.json", this::home);
        get("/api/getfeaturedcontent.json", this::featured);
        post("/api/user_submit.json", this::userSubmit);
        get("/api/get_comments.json", r -> likeReply(r.user(), r.i("aftd_id"), r.l("max_comment_id", 0)));
        get("/api/get_like_count.json", r -> likeReply(r.user(), r.i("aftd_id"), Long.MAX_VALUE));
        post("/api/post_question_like.json", r -> like(r, false));
        post("/api/post_comment_like.json", r -> like(r, true));
        post("/api/post_comments.json", this::postComment);
        post("/api/report_issue.json", this::reportIssue);
        get("/api/getQuestionfor.json", this::qrContent);
        routes.put("/uploads/", new Route("PUT", this::upload));

        get("/api/getAllGroups.json", this::getAllGroups);
        post("/api/createGroup.json", this::createGroup);
        post("/api/updateGroup.json", this::updateGroup);
        post("/api/joinGroup.json", this::joinGroup);
        post("/api/requestRejoin.json", this::requestRejoin);
        post("/api/deleteGroup.json", this::deleteGroup);
        post("/api/exitFromGroup.json", this::exitGroup);
        get("/api/getGroupDetails.json", this::groupDetails);
        get("/api/getGroupUsers.json", this::groupUsers);
        post("/api/removeMemberFromGroup.json", r -> changeMember(r, r.i("member_user_id"), 0, 3));
        post("/api/updateUserrole.json", r -> changeMember(r, r.i("user_id"), r.i("user_role"), 0));
        post("/api/authorizeRejoin.json", r -> changeMember(r, r.i("user_id"), 0, Boolean.parseBoolean(r.s("auth")) ? 1 : 5));
        get("/api/getUserName.json", this::userName);
        post("/api/addPost.json", r -> addPost(r.user(), (int) num(r.body, "server_group_id", 0), r.body));
        post("/api/forwardPost.json", this::forwardPost);
        post("/api/ResendOrRemindPost.json", this::remindPost);
        get("/api/getPostDetails.json", this::postDetails);
        get("/api/getPostReadUsers.json", this::postReadUsers);
        get("/api/getPost.json", this::getPosts);
        get("/api/getPreviousPost.json", this::getPreviousPosts);
        post("/api/deletePostFromGroup.json", this::deletePost);
        post("/api/closePostforComment.json", this::closePost);
        post("/api/sendReadReceipt.json", this::readReceipt);
        post("/api/sendResponse.json", this::sendResponse);
        get("/api/getPostResponse.json", this::postResponses);
        get("/api/getPostComments.json", this::postComments);
        post("/api/sendComments.json", this::sendComment);

        get("/Lessonapi/getLesson.json", this::getLesson);
        get("/Lessonapi/getMyResponse.json", this::getMyResponse);
        post("/Lessonapi/sendLessonResponse.json", r -> storeResponses(r.user().lessonRows, r.body, true));
        get("/Lessonapi/getMyLessons.json", this::myLessons);
        get("/Lessonapi/getFeedbackForm.json", this::feedbackForm);
        get("/Lessonapi/getPendingFeedback.json", this::pendingFeedback);
        post("/Lessonapi/sendFeedBackResponse.json", this::sendFeedback);
        get("/Lessonapi/getCoursePreviewDetails.json", this::coursePreview);
        get("/Lessonapi/getCourseDetailsByID.json", r -> ok("Course").with("data", course(r.user(), r.i("course_id"))).body);
        get("/Lessonapi/getSectionDetailsByID.json", this::sectionDetails);
        get("/Lessonapi/getLessonDetailsByID.json", r -> {
            r.user();
            return ok("Lesson").with("data", lessonMaster(r.i("lesson_id"))).body;
        });
        get("/Lessonapi/getLessonInfo.json", this::lessonInfo);
        // The content team's side, not the app's: publishes a lesson's next version (its pack is rebuilt).
        post("/admin/publishLesson.json", r -> {
            JsonObject m = lessons.get(r.i("lesson_id")).getAsJsonObject("master");
            m.addProperty("version_no", num(m, "version_no", 1) + 1);
            buildPack(r.i("lesson_id"));
            return ok("Published").with("data", m).body;
        });
        post("/lessonapi/manageMyBookmarks.json", this::manageBookmarks);
        get("/lessonapi/getMyBookmarks.json", this::myBookmarks);
        get("/Lessonapi/getSchoolLessons.json", this::schoolLessons);
        get("/Lessonapi/getAllSchoolLessons.json", this::allSchoolLessons);

        post("/webapp/login.json", this::webLogin);
        get("/webapp/validate_webtoken.json", r -> webCourses(web(r), "Web token valid"));
        post("/webapp/logout.json", r -> {
            webTokens.remove(r.headers.getFirst("web_token"), web(r));
            return ok("Logged out").body;
        });
        get("/webapp/getLessons.json", this::webLessons);
        get("/webapp/getElementsforLesson.json", this::webElements);
        get("/webapp/getSlides.json", this::webSlides);
        post("/webapp/sendSlideResponse.json", this::webResponses);
    }

    // ---- sign-in and profile ----

    private User newUser(String handle, String name, int standard) {
        User u = new User();
        u.id = ++nextId;
        u.handle = handle;
        u.email = handle != null && handle.contains("@") ? handle : null;
        u.name = blank(name) ? handle : name;
        u.standard = standard;
        u.subscription = "AG" + u.id;
        users.put(u.id, u);
        return u;
    }

    private Object login(Req r) {
        int type = r.i("login_type");
        String handle = r.s("user_handle");
        if (blank(handle)) throw new Reply(MISSING_DATA, "Please enter valid details");
        User u = users.values().stream().filter(x -> handle.trim().equalsIgnoreCase(x.handle) || handle.trim().equals(String.valueOf(x.id))).findFirst().orElse(null);
        if (type == 1) {
            if (u == null) {
                Integer std = parseInt(r.s("standard"));
                if (std == null) throw new Reply(MISSING_DATA, "Please select your class");
                u = newUser(handle.trim(), r.s("name"), std);
            }
        } else if (type == 2) {
            if (u == null || u.passcode == null || !u.passcode.equals(r.s("passcode")))
                throw new Reply(NO_PERMISSION, "The user id or passcode is wrong");
        } else throw new Reply(MISSING_DATA, "Unknown login type " + type);
        Integer version = parseInt(r.s("app_version"));
        if (version != null) u.appVersion = version;
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        JsonArray myGroups = new JsonArray();
        for (Group g : groups.values()) if (!g.deleted && g.members.containsKey(u.id)) myGroups.add(groupJson(g, u));
        return ok("Login successful").with("user", obj("profile", profile(u))).with("groups", myGroups).with("last_updated", now()).body;
    }

    private static JsonObject profile(User u) {
        // A phone or city not given yet goes out empty: the app then asks for them (SecondarySignup) with blank fields.
        return obj("id", u.id, "name", u.name, "notification_setting", u.notification, "phone_number", u.phone == null ? "" : u.phone,
                "standard", u.standard, "subscription_id", u.subscription, "token", u.token, "user_handle", u.handle,
                "email", u.email, "app_version", u.appVersion, "city", u.city == null ? "" : u.city, "profile_picture", u.pic);
    }

    private Object userProfile(Req r) {
        User u = r.user();
        JsonObject b = r.body;
        if (b.has("name") && blank(str(b, "name"))) throw new Reply(NO_PERMISSION, "Please enter your profile name");
        if (b.has("name")) u.name = str(b, "name").trim();
        if (b.has("phone_number")) u.phone = str(b, "phone_number");
        if (b.has("email")) u.email = str(b, "email");
        if (b.has("city")) u.city = str(b, "city");
        if (b.has("profile_picture")) u.pic = str(b, "profile_picture");
        if (b.has("notification_setting")) u.notification = (int) num(b, "notification_setting", 1);
        if (b.has("standard")) u.standard = (int) num(b, "standard", u.standard);
        if (b.has("app_version")) u.appVersion = (int) num(b, "app_version", u.appVersion);
        return ok("Profile updated").with("user", obj("profile", profile(u))).body;
    }

    private JsonObject awsKeys() {
        JsonObject k = obj(seed, "keys");
        return obj("access_key", str(k, "access_key"), "secret_key", str(k, "secret_key"));
    }

    private Object getKeys(Req r) {
        r.user();
        int type = r.i("key_type");
        if (type < 0 || type > 2) throw new Reply(MISSING_DATA, "Unknown key_type " + type);
        JsonObject keys = new JsonObject();
        if (type != 2) keys.add("aws_keys", awsKeys());
        if (type != 1) keys.addProperty("youtube_api_key", str(obj(seed, "keys"), "youtube_api_key"));
        return ok("Keys").with("keys", keys).body;
    }

    private Object gcmToken(Req r) {
        User u = r.user();
        if (blank(r.s("gcm_token"))) throw new Reply(MISSING_DATA, "gcm_token is missing");
        u.gcm = r.s("gcm_token");
        return ok("Push token saved").body;
    }

    // ---- the day's questions, feed, answers, likes and comments ----

    private JsonObject today() {
        JsonArray days = arr(seed, "aftd_days");
        return days.get((int) (LocalDate.now().toEpochDay() % days.size())).getAsJsonObject().deepCopy();
    }

    private Object home(Req r) {
        User u = r.user();
        String date = LocalDate.now().toString();
        JsonObject day = today();
        boolean allAnswered = true;
        for (JsonElement e : arr(day, "questions")) {
            JsonObject q = e.getAsJsonObject();
            int id = q.get("aftd_id").getAsInt();
            u.served.putIfAbsent(id, date);
            q.addProperty("question_like_count", questionLikes.getOrDefault(id, Set.of()).size());
            q.addProperty("comments_count", aftdComments.getOrDefault(id, List.of()).size());
            allAnswered &= u.answers.containsKey(id);
        }
        JsonObject user = obj("statistics", stats(u), "last_updated", date);
        if (allAnswered) return obj("status", AFTD_COMPLETED, "message", "The Aha for the day is already completed.", "user", user);
        user.add("for_the_day", day);
        return ok("Questions for the day").with("user", user).body;
    }

    private JsonObject stats(User u) {
        long attempted = u.answers.size(), success = 0, coins = 0, lessonCoins = 0, lessonAttempted = 0;
        for (JsonObject a : u.answers.values()) {
            long score = num(a, "score", 0);
            coins += score;
            if (score > 0) success++;
        }
        Map<String, Long> elementCoins = new HashMap<>();
        for (JsonObject row : u.lessonRows.values()) {
            elementCoins.put(str(row, "element_key"), num(row, "coins_total", 0));
            if (num(obj(row, "slide_response"), "attempt_count", 0) > 0) lessonAttempted++;
        }
        for (long c : elementCoins.values()) lessonCoins += c;
        String date = LocalDate.now().toString();
        long missed = u.served.entrySet().stream().filter(e -> e.getValue().compareTo(date) < 0 && !u.answers.containsKey(e.getKey())).count();
        return obj("user_id", u.id, "total_coins", coins + lessonCoins, "total_lesson_coins", lessonCoins,
                "total_question_attempted", attempted, "total_successful_attempts", success,
                "total_failure_attempts", attempted - success, "total_question_missed", missed,
                "total_lesson_question_attempted", lessonAttempted);
    }

    private Object featured(Req r) {
        r.user();
        long since = r.l("last_updated", 0);
        JsonArray blocks = new JsonArray();
        if (since < startedAt) {
            for (JsonElement b : arr(seed, "featured_blocks")) {
                // Relative thumbnails, the slides' too, as the absolute URLs the app loads.
                JsonObject block = JsonParser.parseString(G.toJson(b).replace("\"thumbnail_url\":\"/", "\"thumbnail_url\":\"" + base + "/")).getAsJsonObject();
                for (JsonElement i : arr(block, "featured_items")) {
                    JsonObject content = obj(i.getAsJsonObject(), "item_content");
                    if (content != null && content.has("lesson_ref")) content.add("lesson", master(content.remove("lesson_ref").getAsInt()));
                }
                blocks.add(block);
            }
        }
        return ok(blocks.isEmpty() ? "The feed is up to date" : "Feed").with("last_updated", startedAt)
                .with("can_clear_old_preview", false).with("featured_blocks", blocks).body;
    }

    private Object userSubmit(Req r) {
        User u = r.user();
        JsonObject user = obj(r.body, "user");
        JsonElement approw = user == null ? JsonNull.INSTANCE : user.get("approwid");
        Map<Integer, JsonObject> given = new LinkedHashMap<>();
        for (JsonElement d : arr(user, "daily_statistics"))
            for (JsonElement a : arr(d.getAsJsonObject(), "answer_submit")) {
                JsonObject ans = a.getAsJsonObject();
                int aftd = (int) num(ans, "aftd_id", -1);
                if (!questions.containsKey(aftd) || num(ans, "user_id", u.id) != u.id)
                    throw new Reply(ID_MISMATCH, "Unknown question or user in the answers").with("user", obj("approwid", approw));
                given.put(aftd, obj("answer", str(ans, "answer"), "score", grade(questions.get(aftd), str(ans, "answer")), "date", str(d.getAsJsonObject(), "uds_date")));
            }
        if (user == null) throw new Reply(MISSING_DATA, "No answers sent");
        given.forEach(u.answers::putIfAbsent);
        return ok(given.size() + " answer(s) saved").with("user", obj("approwid", approw)).body;
    }

    /** The question's mark when the answer is right against its stored key (a slide is always right), else 0. */
    private static long grade(JsonObject q, String answer) {
        JsonObject main = obj(q, q.has("question_main") ? "question_main" : "question_main_new_format");
        JsonObject text = obj(main, "question_text"), format = obj(main, q.has("question_main") ? "answer_image" : "answer_format");
        String key = String.valueOf(str(text, "correct_answer")).trim(), given = answer == null ? "" : answer.trim();
        boolean right = switch (String.valueOf(str(q, "qn_type"))) {
            case "1" -> given.length() == 1 && String.valueOf(given.charAt(0) - 'A' + 1).equals(key);
            case "2" -> true;
            default -> {
                Double v = dbl(given), lo = dbl(str(format, "range1")), hi = dbl(str(format, "range2"));
                yield given.equals(key) || v != null && (v.equals(dbl(key)) || lo != null && hi != null && (lo != 0 || hi != 0) && lo <= v && v <= hi);
            }
        };
        return right ? num(text, "mark", 0) : 0;
    }

    private JsonObject likeElement(User u, int aftd, long afterCommentId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : aftdComments.getOrDefault(aftd, List.of()))
            if (num(c, "server_comment_id", 0) > afterCommentId) {
                JsonObject out = c.deepCopy();
                out.addProperty("is_my_comment", num(c, "user_id", 0) == u.id);
                list.add(out);
            }
        return obj("aftd_id", aftd, "question_like_count", questionLikes.getOrDefault(aftd, Set.of()).size(),
                "comments_count", aftdComments.getOrDefault(aftd, List.of()).size(), "comments", list);
    }

    private Object likeReply(User u, int aftd, long after) {
        if (!questions.containsKey(aftd)) throw new Reply(ID_MISMATCH, "No question " + aftd);
        JsonArray elements = new JsonArray();
        elements.add(likeElement(u, aftd, after));
        return ok("Comments").with("aftd_like_elements", elements).body;
    }

    private Object like(Req r, boolean onComment) {
        User u = r.user();
        JsonElement syncRow = r.body.get("sync_row_id");
        int aftd = (int) num(r.body, "aftd_id", -1);
        if (onComment) {
            long cid = num(r.body, "server_comment_id", -1);
            JsonObject c = aftdComments.values().stream().flatMap(List::stream).filter(x -> num(x, "server_comment_id", 0) == cid).findFirst().orElse(null);
            if (c == null) throw new Reply(ID_MISMATCH, "No comment " + cid).with("data", obj("sync_row_id", syncRow));
            commentLikes.computeIfAbsent((int) cid, k -> new LinkedHashSet<>()).add(u.id);
            aftd = (int) num(c, "aftd_id", aftd);
        } else {
            if (!questions.containsKey(aftd)) throw new Reply(ID_MISMATCH, "No question " + aftd).with("data", obj("sync_row_id", syncRow));
            questionLikes.computeIfAbsent(aftd, k -> new LinkedHashSet<>()).add(u.id);
        }
        JsonArray elements = new JsonArray();
        elements.add(likeElement(u, aftd, Long.MAX_VALUE));
        return ok("Liked").with("data", obj("sync_row_id", syncRow, "aftd_like_elements", elements)).body;
    }

    private Object postComment(Req r) {
        User u = r.user();
        JsonObject b = r.body;
        JsonElement syncRow = b.get("sync_row_id");
        int aftd = (int) num(b, "aftd_id", -1);
        if (!questions.containsKey(aftd)) throw new Reply(ID_MISMATCH, "No question " + aftd).with("data", obj("sync_row_id", syncRow));
        if (blank(str(b, "comment_text"))) throw new Reply(MISSING_DATA, "Please enter your comments").with("data", obj("sync_row_id", syncRow));
        JsonObject c = obj("server_comment_id", ++nextId, "aftd_id", aftd, "question_id", b.get("question_id"), "user_id", u.id,
                "comment_user_name", u.name, "comment_text", str(b, "comment_text"), "app_timestamp", b.get("app_timestamp"),
                "server_timestamp", tick());
        aftdComments.computeIfAbsent(aftd, k -> new ArrayList<>()).add(c);
        JsonArray elements = new JsonArray();
        elements.add(likeElement(u, aftd, num(b, "max_comment_id", 0)));
        return ok("Comment posted").with("data", obj("comment_row_id", b.get("comment_row_id"), "server_comment_id", c.get("server_comment_id"),
                "server_timestamp", c.get("server_timestamp"), "sync_row_id", syncRow, "aftd_like_elements", elements)).body;
    }

    private Object reportIssue(Req r) {
        User u = r.user();
        JsonObject user = obj("approwid", r.body.get("approwid"));
        if (blank(str(r.body, "user_report"))) throw new Reply(MISSING_DATA, "Enter issue text").with("user", user);
        JsonObject report = r.body.deepCopy();
        report.addProperty("user_id", u.id);
        report.addProperty("server_timestamp", now());
        reports.add(report);
        return ok("Thank you for reporting the issue").with("user", user).body;
    }

    private Object qrContent(Req r) {
        r.user();
        JsonArray slides = arr(obj(seed, "qr_codes"), String.valueOf(r.s("qrcode")).trim());
        if (slides.isEmpty()) throw new Reply(NO_DATA, "This QR code is not known");
        return ok("QR content").with("qr_slides", obj("slides", slides)).body;
    }

    /** The S3 stand-in: a PUT signed with the handed-out AWS keys (signature version 2 over the decoded path). */
    private Object upload(Req r) {
        JsonObject k = obj(seed, "keys");
        // Content-MD5 is always signed as empty and no x-amz- headers are signed, where S3's
        // signature version 2 signs both when a request carries them.
        String toSign = "PUT\n\n" + r.headers.getFirst("Content-Type") + "\n" + r.headers.getFirst("Date") + "\n" + r.path;
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(str(k, "secret_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = "AWS " + str(k, "access_key") + ":" + java.util.Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
            // The Date header is only signed here and never checked against the clock, unlike S3,
            // which refuses a request whose time is too far from its own.
            if (!expected.equals(r.headers.getFirst("Authorization"))) throw new Reply(NO_PERMISSION, "The request signature does not match");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String key = r.path.substring("/uploads/".length());
        if (key.isEmpty() || r.raw.length == 0) throw new Reply(MISSING_DATA, "Nothing to upload");
        files.put("uploads/" + key, r.raw);
        StringBuilder url = new StringBuilder(base).append("/uploads");
        for (String part : key.split("/")) url.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        // A refused upload answers with a JSON body and a successful one with JSON giving the
        // file's URL, where S3 answers errors in XML and a successful PUT with an empty body.
        return ok("File uploaded").with("url", url.toString()).body;
    }

    // ---- groups ----

    private JsonObject groupJson(Group g, User u) {
        Member m = g.members.get(u.id);
        User owner = users.get(g.owner);
        return obj("server_group_id", g.id, "group_name", g.name, "group_code", g.code,
                "member_count", g.members.values().stream().filter(x -> x.status == 1).count(),
                "membershipStatus", m == null ? 0 : m.status, "myRole", m == null ? 0 : m.role, "ownerID", g.owner,
                "ownerName", owner == null ? null : owner.name);
    }

    private JsonObject memberJson(Member m, long since) {
        return obj("user_id", m.user, "user_name", users.get(m.user).name, "userRole", m.role, "membershipStatus", m.status,
                "isNew", since > 0 && m.joined > since ? 1 : 0, "statusModifiedBy", m.modifiedBy);
    }

    /** The group for a member in good standing: 404 when it is gone, 403 (with the group) when the user is not active in it. */
    private Group active(User u, int gid, boolean manager) {
        Group g = groups.get(gid);
        if (g == null || g.deleted) throw new Reply(NOT_FOUND, "This group has been deleted");
        Member m = g.members.get(u.id);
        if (m == null || m.status != 1) throw new Reply(NO_PERMISSION, "You are not an active member of this group").with("group", groupJson(g, u));
        if (manager && m.role > 2) throw new Reply(NO_PERMISSION, "Only the group's owner and managers can do this").with("group", groupJson(g, u));
        return g;
    }

    private Member join(Group g, int user, int role) {
        Member m = g.members.computeIfAbsent(user, k -> new Member());
        m.user = user;
        m.role = role;
        m.status = 1;
        m.joined = m.stamp = tick();
        return m;
    }

    private Object getAllGroups(Req r) {
        User u = r.user();
        long since = r.l("last_sync_time", 0);
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            Member m = g.members.get(u.id);
            if (!g.deleted && m != null && (g.stamp > since || m.stamp > since)) list.add(groupJson(g, u));
        }
        return ok("Groups").with("lastSyncTime", clock).with("mygroups", list).body;
    }

    private Object createGroup(Req r) {
        User u = r.user();
        String name = r.s("group_name");
        if (blank(name)) throw new Reply(MISSING_DATA, "Enter text");
        Group g = new Group();
        g.id = ++nextId;
        g.name = name.trim();
        g.owner = u.id;
        do g.code = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        while (groups.values().stream().anyMatch(x -> x.code.equals(g.code)));
        join(g, u.id, 1);
        g.stamp = clock;
        groups.put(g.id, g);
        return ok("Group created").with("group", groupJson(g, u)).body;
    }

    private Object updateGroup(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), true);
        if (g.members.get(u.id).role != 1) throw new Reply(NO_PERMISSION, "Only the owner can rename the group").with("group", groupJson(g, u));
        if (blank(r.s("group_name"))) throw new Reply(MISSING_DATA, "Provide new group name");
        g.name = r.s("group_name").trim();
        g.stamp = tick();
        return ok("Group name updated").with("group", groupJson(g, u)).body;
    }

    private Object joinGroup(Req r) {
        User u = r.user();
        String code = String.valueOf(r.s("group_code")).trim();
        Group g = groups.values().stream().filter(x -> !x.deleted && x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
        if (g == null) throw new Reply(NOT_FOUND, "There is no group with the code " + code);
        Member m = g.members.get(u.id);
        if (m != null && m.status == 1) throw new Reply(CONFLICT, "You are already a member of " + g.name).with("group", groupJson(g, u));
        if (m != null && m.status != 2) {
            m.status = 4;
            m.stamp = g.stamp = tick();
            throw new Reply(REJOIN_REQUESTED, "Your request to re-join " + g.name + " is waiting for approval").with("group", groupJson(g, u));
        }
        join(g, u.id, 3);
        g.stamp = clock;
        return ok("Joined " + g.name).with("group", groupJson(g, u)).with("last_updated", clock).body;
    }

    private Object requestRejoin(Req r) {
        User u = r.user();
        Group g = groups.get(r.i("group_id"));
        if (g == null || g.deleted) throw new Reply(GONE, "This group has been deleted");
        Member m = g.members.get(u.id);
        if (m == null) throw new Reply(NOT_MEMBER, "You were never a member of this group");
        if (m.status == 1) throw new Reply(NO_PERMISSION, "You are already an active member").with("group", groupJson(g, u));
        if (m.status == 4) throw new Reply(CONFLICT, "Your re-join request is already pending").with("group", groupJson(g, u));
        m.status = 4;
        m.role = 3;
        m.stamp = g.stamp = tick();
        return ok("Re-join requested").with("group", groupJson(g, u)).body;
    }

    private Object deleteGroup(Req r) {
        User u = r.user();
        Group g = groups.get(r.i("group_id"));
        if (g == null || g.deleted) throw new Reply(NOT_FOUND, "This group has already been deleted");
        Member m = g.members.get(u.id);
        if (m == null) throw new Reply(NOT_MEMBER, "You are not a member of this group");
        if (m.role == 1 && m.status == 1) {
            if (g.members.values().stream().anyMatch(x -> x.user != u.id && x.status == 1))
                throw new Reply(NO_PERMISSION, "There are some active members in this group. You cannot delete this group.").with("group", groupJson(g, u));
            g.deleted = true;
        } else if (m.status == 1) throw new Reply(NO_PERMISSION, "Exit the group before deleting it").with("group", groupJson(g, u));
        else g.members.remove(u.id);
        g.stamp = tick();
        return ok("group deleted successfully").body;
    }

    private Object exitGroup(Req r) {
        User u = r.user();
        Group g = groups.get(r.i("group_id"));
        if (g == null || g.deleted) throw new Reply(GONE, "This group has been deleted");
        Member m = g.members.get(u.id);
        if (m == null || m.status != 1) throw new Reply(NO_PERMISSION, "You are not an active member of this group").with("group", groupJson(g, u));
        if (m.role == 1) throw new Reply(NO_PERMISSION, "The owner cannot exit the group").with("group", groupJson(g, u));
        m.status = 2;
        m.modifiedBy = u.id;
        m.stamp = g.stamp = tick();
        return ok("You exited " + g.name).with("group", groupJson(g, u)).body;
    }

    private Object groupDetails(Req r) {
        User u = r.user();
        Group g = groups.get(r.i("group_id"));
        if (g == null || g.deleted) throw new Reply(NOT_FOUND, "This group has been deleted");
        if (!g.members.containsKey(u.id)) throw new Reply(NOT_MEMBER, "You are not a member of this group");
        return ok("Group").with("group", groupJson(g, u)).with("lastUpdated", clock).body;
    }

    private Object groupUsers(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        long since = r.l("last_sync_time", 0);
        JsonArray list = new JsonArray();
        for (Member m : g.members.values()) if (m.stamp > since) list.add(memberJson(m, since));
        return ok("Members").with("users", list).with("last_updated", clock).with("group", groupJson(g, u)).body;
    }

    /** Role change (role > 0) or status change (status > 0) of another member, by the owner or a manager. */
    private Object changeMember(Req r, int target, int role, int status) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), true);
        Member me = g.members.get(u.id), m = g.members.get(target);
        if (m == null) throw new Reply(NOT_MEMBER, "This user is not a member of the group").with("group", groupJson(g, u));
        if (role > 0) {
            if (role != 2 && role != 3) throw new Reply(MISSING_DATA, "Unknown role " + role);
            if (m.status != 1) throw new Reply(NOT_MEMBER, "This user is not an active member").with("group", groupJson(g, u));
            if (m.role == 1 || me.role != 1 && !(target == u.id && role == 3)) throw new Reply(NO_PERMISSION, "You cannot change this role").with("group", groupJson(g, u));
            if (m.role == role) throw new Reply(DUPLICATE_STATE, "The role is already set").with("group", groupJson(g, u)).with("member", memberJson(m, 0));
            m.role = role;
        } else if (status == 3) {
            if (m.status != 1) throw new Reply(m.status == 3 ? DUPLICATE_STATE : NOT_MEMBER, "This user is not an active member").with("group", groupJson(g, u)).with("member", memberJson(m, 0));
            if (m.role <= me.role) throw new Reply(NO_PERMISSION, "You cannot remove this member").with("group", groupJson(g, u));
            m.status = 3;
        } else {
            if (m.status != 4) throw new Reply(m.status == 1 || m.status == 5 ? DUPLICATE_STATE : NOT_MEMBER, "There is no pending re-join request").with("group", groupJson(g, u)).with("member", memberJson(m, 0));
            m.status = status;
            m.role = 3;
            if (status == 1) m.joined = clock;
        }
        m.modifiedBy = u.id;
        m.stamp = g.stamp = tick();
        return ok(role > 0 ? "user role updated" : status == 3 ? "user removed successfully" : "Re-join request answered")
                .with("group", groupJson(g, u)).with("member", memberJson(m, 0)).body;
    }

    private Object userName(Req r) {
        r.user();
        User x = users.get(r.i("user_id"));
        if (x == null) throw new Reply(INVALID_USER_ID, "Unknown user");
        return ok("User").with("userName", x.name).body;
    }

    // ---- posts ----

    private Post post(User u, int gid, int pid) {
        Post p = posts.get(pid);
        if (p == null || p.deleted || p.group != gid || p.hiddenFor.contains(u.id)) throw new Reply(GONE, "This post has been removed").with("group", groupJson(groups.get(gid), u));
        return p;
    }

    private JsonObject postJson(Post p, User u) {
        JsonObject mine = p.responses.get(u.id);
        return obj("server_post_id", p.id, "server_group_id", p.group, "post_type", p.body.get("post_type"), "post_content", p.body.get("post_content"),
                "created_by", p.createdBy, "createdAs", p.createdAs, "createdTimestamp", p.created, "closedBy", p.closedBy,
                "remindedBy", p.remindedBy, "remindedTimestamp", p.reminded, "commentCount", p.comments.size(),
                "members_read_count", p.readers.size(), "members_response_count", p.responses.size(),
                "myResponse", mine == null ? null : without(mine, "stamp"));
    }

    private Object addPost(User u, int gid, JsonObject body) {
        Group g = active(u, gid, false);
        if (!body.has("post_content") || num(body, "post_type", 0) < 1) throw new Reply(MISSING_DATA, "Please provide all the required details");
        long type = num(body, "post_type", 0);
        if ((type == 2 || type == 3) && g.members.get(u.id).role > 2) throw new Reply(NO_PERMISSION, "Only the group's owner and managers can post forms and polls").with("group", groupJson(g, u));
        Post p = new Post();
        p.id = ++nextId;
        p.group = g.id;
        p.body = obj("post_type", body.get("post_type"), "post_content", body.get("post_content"));
        p.createdBy = u.id;
        p.createdAs = g.members.get(u.id).role;
        p.created = p.stamp = tick();
        posts.put(p.id, p);
        return ok("Posted").with("data", obj("server_post_id", p.id, "groupId", g.id, "createdTimestamp", p.created)).with("group", groupJson(g, u)).body;
    }

    private Object forwardPost(Req r) {
        User u = r.user();
        Post src = posts.get(r.i("post_id"));
        if (src == null || src.deleted) throw new Reply(GONE, "This post has been removed");
        active(u, src.group, false);
        if (r.i("group_id") == src.group) throw new Reply(CONFLICT, "The post is already in this group");
        return addPost(u, r.i("group_id"), src.body);
    }

    private Object remindPost(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), true);
        Post p = post(u, g.id, r.i("post_id"));
        p.remindedBy = u.id;
        p.reminded = p.stamp = tick();
        return ok("Reminder sent successfully").with("reminder", obj("reminderSentBy", u.id, "reminderSentOn", p.reminded)).with("group", groupJson(g, u)).body;
    }

    private Object postDetails(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        return ok("Post").with("post", postJson(post(u, g.id, r.i("post_id")), u)).with("group", groupJson(g, u)).body;
    }

    private Object postReadUsers(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        return ok("Viewed users").with("users", new ArrayList<>(post(u, g.id, r.i("post_id")).readers.keySet())).with("group", groupJson(g, u)).body;
    }

    private List<Post> visible(User u, Group g) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.group == g.id && !p.deleted && !p.hiddenFor.contains(u.id)) list.add(0, p);
        return list;
    }

    private Object postPage(User u, Group g, List<Post> newestFirst, boolean whole) {
        List<Post> all = visible(u, g);
        List<Post> page = whole ? newestFirst : newestFirst.subList(0, Math.min(PAGE, newestFirst.size()));
        boolean last = page.isEmpty() || page.contains(all.get(all.size() - 1));
        JsonArray list = new JsonArray();
        for (Post p : page) list.add(postJson(p, u));
        return ok("Posts").with("last_sync_time", clock).with("isLastPostSet", last).with("posts", list).with("group", groupJson(g, u)).body;
    }

    private Object getPosts(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        long since = r.l("last_sync_time", 0);
        List<Post> list = visible(u, g);
        if (since > 0) list.removeIf(p -> p.stamp <= since);
        return postPage(u, g, list, since > 0);
    }

    private Object getPreviousPosts(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        int before = r.i("post_id");
        List<Post> list = visible(u, g);
        list.removeIf(p -> p.id >= before);
        return postPage(u, g, list, false);
    }

    private Object deletePost(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        Post p = post(u, g.id, r.i("post_id"));
        if (g.members.get(u.id).role <= 2 || p.createdBy == u.id) p.deleted = true;
        else p.hiddenFor.add(u.id);
        p.stamp = tick();
        return ok("Post removed").with("group", groupJson(g, u)).body;
    }

    private Object closePost(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        Post p = post(u, g.id, r.i("post_id"));
        if (g.members.get(u.id).role > 2 && p.createdBy != u.id) throw new Reply(NO_PERMISSION, "Only managers can close comments").with("group", groupJson(g, u));
        if (p.closedBy != 0) throw new Reply(CONFLICT, "Comments are already closed").with("group", groupJson(g, u));
        p.closedBy = u.id;
        p.stamp = tick();
        return ok("Post closed for comments").with("group", groupJson(g, u)).body;
    }

    private Object readReceipt(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        Post p = post(u, g.id, r.i("post_id"));
        if (p.readers.containsKey(u.id)) throw new Reply(CONFLICT, "Read receipt already sent").with("group", groupJson(g, u));
        p.readers.put(u.id, tick());
        p.stamp = clock;
        return ok("Read receipt saved").with("group", groupJson(g, u)).body;
    }

    private Object sendResponse(Req r) {
        User u = r.user();
        Group g = active(u, (int) num(r.body, "groupId", 0), false);
        Post p = post(u, g.id, (int) num(r.body, "serverPostId", 0));
        if (num(p.body, "post_type", 1) == 1) throw new Reply(MISSING_DATA, "This post takes no response").with("group", groupJson(g, u));
        if (p.responses.containsKey(u.id)) throw new Reply(CONFLICT, "You have already responded to this post").with("group", groupJson(g, u));
        JsonObject resp = r.body.deepCopy();
        resp.addProperty("serverResponseId", ++nextId);
        resp.addProperty("user_id", u.id);
        resp.addProperty("userName", u.name);
        resp.addProperty("groupId", g.id);
        resp.addProperty("serverPostId", p.id);
        resp.addProperty("stamp", tick());
        p.responses.put(u.id, resp);
        p.readers.putIfAbsent(u.id, clock);
        p.stamp = clock;
        return ok("Response saved").with("response", obj("responseID", resp.get("serverResponseId"))).with("group", groupJson(g, u)).body;
    }

    private Object postResponses(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        Post p = post(u, g.id, r.i("post_id"));
        long since = r.l("last_sync_time", 0);
        JsonArray list = new JsonArray();
        for (JsonObject resp : p.responses.values()) if (num(resp, "stamp", 0) > since) list.add(without(resp, "stamp"));
        return ok("Responses").with("last_sync_time", clock).with("read_count", p.readers.size()).with("response_count", p.responses.size())
                .with("member_response", list).with("group", groupJson(g, u)).body;
    }

    private JsonObject commentsData(Post p, long since) {
        JsonArray list = new JsonArray();
        for (JsonObject c : p.comments) if (num(c, "serverTimestamp", 0) > since) list.add(c);
        return obj("commentsCount", p.comments.size(), "postClosedForCommentsBy", p.closedBy, "comments", list);
    }

    private Object postComments(Req r) {
        User u = r.user();
        Group g = active(u, r.i("group_id"), false);
        Post p = post(u, g.id, r.i("post_id"));
        return ok("Comments").with("last_sync_time", clock).with("data", commentsData(p, r.l("last_sync_time", 0))).with("group", groupJson(g, u)).body;
    }

    private Object sendComment(Req r) {
        User u = r.user();
        JsonObject b = r.body;
        Group g = active(u, (int) num(b, "groupId", 0), false);
        Post p = post(u, g.id, (int) num(b, "serverPostId", 0));
        int role = g.members.get(u.id).role;
        if (p.closedBy != 0) throw new Reply(POST_CLOSED, "This post is closed for comments").with("group", groupJson(g, u));
        if (b.has("commentedAs") && num(b, "commentedAs", role) != role) throw new Reply(INVALID_ROLE, "Your role has changed").with("group", groupJson(g, u));
        JsonObject content = obj(b, "commentContent");
        if (content == null || blank(str(content, "commentText")) && blank(str(content, "imageURL"))) throw new Reply(MISSING_DATA, "The comment is empty");
        long since = num(b, "lastSyncTime", 0);
        JsonObject c = obj("serverCommentId", ++nextId, "serverPostId", p.id, "groupId", g.id, "userId", u.id, "commentUserName", u.name,
                "commentType", num(b, "commentType", 1), "commentedAs", role, "serverTimestamp", tick(), "commentContent", content);
        p.comments.add(c);
        p.stamp = clock;
        return ok("Comment posted").with("lastUpdated", clock).with("data", obj("serverCommentId", c.get("serverCommentId"),
                "serverTimestamp", c.get("serverTimestamp"), "commentsArray", commentsData(p, since))).with("group", groupJson(g, u)).body;
    }

    // ---- courses, lessons, packs, responses, feedback, bookmarks ----

    private boolean canOpen(User u, int lessonId) {
        JsonObject l = lessons.get(lessonId);
        if (l == null) return false;
        if (l.has("free") && l.get("free").getAsBoolean()) return true;
        for (int c : u.courses) if (courseLessons(courses.get(c)).contains(lessonId)) return true;
        for (int s : u.schools) if (schoolValid(schools.get(s)) && ints(schools.get(s), "lessons").contains(lessonId)) return true;
        return false;
    }

    private List<Integer> courseLessons(JsonObject course) {
        List<Integer> ids = new ArrayList<>();
        if (course != null) for (JsonElement s : arr(course, "sections")) ids.addAll(ints(s.getAsJsonObject(), "lessons"));
        return ids;
    }

    private JsonObject lessonMaster(int lessonId) {
        if (!lessons.containsKey(lessonId)) throw new Reply(NO_DATA, "There is no lesson " + lessonId);
        return master(lessonId);
    }

    private JsonObject course(User u, int courseId) {
        JsonObject c = courses.get(courseId);
        if (c == null) throw new Reply(NO_DATA, "There is no course " + courseId);
        JsonObject out = obj("course_id", courseId, "course_name", str(c, "course_name"), "course_thumbnail", str(c, "course_thumbnail"),
                "is_sequential", c.get("is_sequential"), "is_full_course", u.courses.contains(courseId), "course_type", c.get("course_type"));
        JsonArray sections = new JsonArray();
        for (JsonElement s : arr(c, "sections")) sections.add(section(s.getAsJsonObject()));
        out.add("sections", sections);
        return out;
    }

    private JsonObject section(JsonObject s) {
        JsonArray ls = new JsonArray();
        for (int id : ints(s, "lessons")) {
            JsonObject m = master(id);
            String until = str(lessons.get(id), "valid_until");
            if (until != null) m.addProperty("expiry_date", LocalDate.parse(until).plusDays(1).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond());
            ls.add(m);
        }
        return obj("section_id", s.get("section_id"), "section_name", s.get("section_name"), "lessons", ls);
    }

    private Object sectionDetails(Req r) {
        r.user();
        int id = r.i("section_id");
        for (JsonObject c : courses.values())
            for (JsonElement s : arr(c, "sections"))
                if (num(s.getAsJsonObject(), "section_id", -1) == id) return ok("Section").with("data", section(s.getAsJsonObject())).body;
        throw new Reply(NO_DATA, "There is no section " + id);
    }

    private Object myLessons(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (int c : u.courses) list.add(course(u, c));
        return ok("My lessons").with("last_updated", now()).with("data", list).body;
    }

    private Object getLesson(Req r) {
        User u = r.user();
        int id = r.i("lesson_id");
        JsonObject m = lessonMaster(id);
        if (!canOpen(u, id)) throw new Reply(NO_PERMISSION, "You have no access to this lesson");
        if (num(m, "status", 1) == 2) throw new Reply(NO_PERMISSION, "This lesson is not published yet");
        u.downloaded.remove(id);
        u.downloaded.add(id);
        long courseId = r.l("course_id", 0);
        u.downloadedFor.put(id, u.courses.contains((int) courseId) ? courseId : 0);
        boolean hasResponses = u.lessonRows.values().stream().anyMatch(x -> num(x, "lesson_id", -1) == id);
        return ok("Lesson pack").with("data", obj("file_url", base + "/files/lessonpack_" + id + ".zip", "is_response_available", hasResponses ? 1 : 0)).body;
    }

    private Object getMyResponse(Req r) {
        User u = r.user();
        int id = r.i("lesson_id");
        Map<String, JsonObject> byElement = new LinkedHashMap<>();
        for (JsonObject row : u.lessonRows.values()) {
            if (num(row, "lesson_id", -1) != id) continue;
            JsonObject ur = byElement.computeIfAbsent(str(row, "element_key"), k -> {
                JsonObject o = without(row, "element_key", "element_response", "slide_response");
                o.add("element_responses", new JsonArray());
                return o;
            });
            ur.getAsJsonArray("element_responses").add(row.get("element_response"));
        }
        if (byElement.isEmpty()) throw new Reply(NO_DATA, "No saved responses for this lesson");
        JsonArray list = new JsonArray();
        byElement.values().forEach(list::add);
        String name = "responses/" + u.id + "_" + id + "_" + tick() + ".zip";
        files.put(name, zip("MyResponse_" + u.id + id + "/MyResponse_1.txt", G.toJson(obj("user_responses", list))));
        return ok("Response pack").with("data", obj("file_url", base + "/files/" + name, "is_response_available", 1)).body;
    }

    /** Saves slide responses (lesson or web-in-app) and acknowledges each row's sync counter. */
    private Object storeResponses(Map<String, JsonObject> rows, JsonObject body, boolean app) {
        JsonArray acks = new JsonArray();
        for (JsonElement e : arr(body, "user_responses")) {
            JsonObject ur = e.getAsJsonObject();
            int lessonId = (int) num(ur, "lesson_id", -1);
            if (!lessons.containsKey(lessonId)) throw new Reply(MISSING_DATA, "There is no lesson " + lessonId);
            String elementKey = num(ur, "course_id", 0) + "/" + lessonId + "/" + num(ur, "element_id", 0) + "/" + num(ur, "roll_no", -1) + "/" + str(ur, "student_name");
            for (JsonElement er : arr(ur, "element_responses")) {
                JsonObject row = obj("element_key", elementKey, "course_id", ur.get("course_id"), "lesson_id", lessonId, "element_id", ur.get("element_id"),
                        "roll_no", ur.get("roll_no"), "student_name", ur.get("student_name"), "coins_total", ur.get("coins_total"),
                        "lesson_completion_status", ur.get("lesson_completion_status"), "time_taken_to_complete_element", ur.get("time_taken_to_complete_element"),
                        "total_attempts_for_all_lessons", ur.get("total_attempts_for_all_lessons"),
                        "element_response", er, "slide_response", obj(er.getAsJsonObject(), "slide_response"));
                rows.put(elementKey + "/" + num(er.getAsJsonObject(), "slide_id", 0), row);
            }
            for (JsonElement s : arr(ur, "sync_data")) acks.add(s);
        }
        return ok(app ? "Responses saved" : "Answers saved").with("sync_data", acks).body;
    }

    private JsonObject feedbackReply(int courseId, int lessonId) {
        return ok("Feedback form").with("course_id", courseId).with("lesson_id", lessonId).with("feedback_form", obj(seed, "feedback_form")).body;
    }

    private Object feedbackForm(Req r) {
        r.user();
        if (num(lessonMaster(r.i("lesson_id")), "feedback_form_id", 0) <= 0) throw new Reply(NO_DATA, "This lesson has no feedback form");
        return feedbackReply(r.i("course_id"), r.i("lesson_id"));
    }

    private Object pendingFeedback(Req r) {
        User u = r.user();
        List<Integer> recentFirst = new ArrayList<>(u.downloaded);
        java.util.Collections.reverse(recentFirst);
        for (int id : recentFirst) if (!u.feedbackGiven.contains(id) && num(master(id), "feedback_form_id", 0) > 0) return feedbackReply(u.downloadedFor.get(id).intValue(), id);
        return ok("No feedback pending").with("course_id", 0).with("lesson_id", 0).body;
    }

    private Object sendFeedback(Req r) {
        User u = r.user();
        int lessonId = (int) num(r.body, "lesson_id", -1);
        if (num(r.body, "form_id", -1) != num(obj(seed, "feedback_form"), "form_id", 0)) throw new Reply(MISSING_DATA, "Unknown feedback form");
        u.feedbackGiven.add(lessonId);
        return ok("Thank you for your feedback").with("syncd_row_id", r.body.get("row_id")).body;
    }

    private Object coursePreview(Req r) {
        User u = r.user();
        int id = r.i("course_id");
        JsonObject c = courses.values().stream().filter(x -> num(x, "web_course_id", -1) == id || num(x, "course_id", -1) == id).findFirst().orElse(null);
        if (c == null || !c.has("preview")) throw new Reply(NO_DATA, "There is no preview for this course");
        int courseId = c.get("course_id").getAsInt();
        long enrolled = users.values().stream().filter(x -> x.courses.contains(courseId)).count();
        JsonObject preview = obj(c, "preview").deepCopy();
        JsonArray stats = new JsonArray();
        for (JsonElement s : arr(c, "display_stats")) stats.add(s);
        stats.add(obj("stat_display_string", "Enrolled", "stat_value", enrolled));
        JsonArray free = new JsonArray();
        for (int l : courseLessons(c)) if (lessons.get(l).has("free")) free.add(master(l));
        obj(preview, "preview_info_container").add("free_lessons", free);
        preview.add("current_info_container", obj("display_stats", stats, "is_assigned", u.courses.contains(courseId)));
        return ok("Course preview").with("course_preview_details", preview).with("last_updated", startedAt).body;
    }

    private Object lessonInfo(Req r) {
        r.user();
        int id = r.i("lesson_id");
        JsonObject m = lessonMaster(id);
        JsonObject info = obj("lesson_basic_info", obj("item_title", str(m, "lesson_name"), "thumbnail_url", str(m, "lesson_thumbnail")),
                "lesson_descriptions", arr(lessons.get(id), "descriptions"));
        return ok("Lesson info").with("lesson_info", info).with("last_updated", startedAt).body;
    }

    private Object manageBookmarks(Req r) {
        User u = r.user();
        for (JsonElement e : arr(r.body, "bookmarks")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject ptr = obj(b, "bookmark_pointer");
            if (ptr == null) throw new Reply(MISSING_DATA, "A bookmark has no pointer");
            String key = num(ptr, "course_id", 0) + "/" + num(ptr, "lesson_id", 0) + "/" + num(ptr, "element_id", 0) + "/" + num(ptr, "slide_id", 0);
            JsonObject stored = b.deepCopy();
            stored.addProperty("stamp", tick());
            u.bookmarks.put(key, stored);
        }
        return ok("Bookmarks saved").with("sync_data", arr(r.body, "sync_data")).body;
    }

    private Object myBookmarks(Req r) {
        User u = r.user();
        int courseId = r.i("course_id");
        long since = r.l("last_updated", 0);
        JsonArray list = new JsonArray();
        for (JsonObject b : u.bookmarks.values())
            if (num(obj(b, "bookmark_pointer"), "course_id", -1) == courseId && num(b, "stamp", 0) > since) list.add(without(b, "stamp"));
        JsonObject c = courses.get(courseId);
        JsonObject admin = obj("topics", c == null ? new JsonArray() : arr(c, "bookmark_topics"), "last_updated", startedAt);
        return ok("Bookmarks").with("data", obj("admin_attributes", admin, "bookmarks", list)).body;
    }

    // ---- schools ----

    private static boolean schoolValid(JsonObject s) {
        return s != null && LocalDate.now().toString().compareTo(str(s, "valid_until")) <= 0;
    }

    private JsonObject schoolLesson(JsonObject s) {
        JsonArray ls = new JsonArray();
        for (int id : ints(s, "lessons")) ls.add(master(id));
        return obj("school", obj("school_id", s.get("school_id"), "school_name", s.get("school_name"), "school_code", s.get("school_code"),
                "code_status", schoolValid(s) ? 1 : 2, "lesson_validity_days", s.get("lesson_validity_days")), "lessons", ls);
    }

    private JsonObject schoolReply(JsonArray list) {
        return ok("School lessons").with("data", obj("school_lessons", list)).with("last_updated", now()).body;
    }

    private Object schoolLessons(Req r) {
        User u = r.user();
        String code = r.s("school_code"), pass = r.s("passcode");
        if (blank(code) || blank(pass)) throw new Reply(MISSING_DATA, "SchoolCode / PassCode can not be empty.");
        JsonArray list = new JsonArray();
        JsonObject s = schools.values().stream().filter(x -> code.trim().equalsIgnoreCase(str(x, "school_code"))).findFirst().orElse(null);
        if (s == null) list.add(obj("school", obj("school_id", 0, "school_name", code.trim(), "school_code", code.trim(), "code_status", 3), "lessons", new JsonArray()));
        else if (!pass.trim().equals(str(s, "passcode"))) throw new Reply(NO_PERMISSION, "The passcode is wrong for " + str(s, "school_name"));
        else {
            u.schools.add(s.get("school_id").getAsInt());
            list.add(schoolLesson(s));
        }
        return schoolReply(list);
    }

    private Object allSchoolLessons(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (int id : u.schools) list.add(schoolLesson(schools.get(id)));
        return schoolReply(list);
    }

    // ---- web-in-app ----

    private WebSession web(Req r) {
        User u = r.user();
        WebSession w = webTokens.get(r.headers.getFirst("web_token"));
        if (w == null || w.appUser != u || w.expires < now()) throw new Reply(WEB_TOKEN_EXPIRED, "Your web session has expired. Please log in again.");
        return w;
    }

    private Object webLogin(Req r) {
        User u = r.user();
        String name = r.s("user_name"), pass = r.s("password");
        if (blank(name) || blank(pass)) throw new Reply(MISSING_DATA, "Enter the user name and password");
        for (JsonElement e : arr(seed, "web_users")) {
            JsonObject wu = e.getAsJsonObject();
            if (name.trim().equalsIgnoreCase(str(wu, "user_name")) && pass.equals(str(wu, "password"))) {
                WebSession w = new WebSession();
                w.webUser = wu;
                w.appUser = u;
                w.expires = now() + 86400;
                w.rows = webRows.computeIfAbsent(str(wu, "user_name"), k -> new LinkedHashMap<>());
                String token = UUID.randomUUID().toString().replace("-", "");
                webTokens.put(token, w);
                return webCourses(w, "Logged in");
            }
        }
        throw new Reply(NO_PERMISSION, "The user name or password is wrong");
    }

    private JsonObject webCourse(int id) {
        for (JsonElement e : arr(seed, "web_courses"))
            if (num(e.getAsJsonObject(), "course_id", -1) == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject webCourses(WebSession w, String message) {
        JsonArray list = new JsonArray();
        for (int id : ints(w.webUser, "courses")) {
            JsonObject c = webCourse(id);
            list.add(obj("course_id", id, "course_name", c.get("course_name"), "course_thumbnail", c.get("course_thumbnail"),
                    "is_sequential", c.get("is_sequential"), "is_full_course", true, "course_type", c.get("course_type")));
        }
        String token = webTokens.entrySet().stream().filter(e -> e.getValue() == w).map(Map.Entry::getKey).findFirst().orElse(null);
        return obj("status", OK, "message", message, "data", obj("web_token", token, "courses", list));
    }

    private JsonObject webCourseFor(WebSession w, int courseId) {
        JsonObject c = webCourse(courseId);
        if (c == null || !ints(w.webUser, "courses").contains(courseId)) throw new Reply(NO_PERMISSION, "This course is not in your web account");
        return c;
    }

    private JsonObject webLesson(WebSession w, int courseId, int lessonId) {
        if (!courseLessons(webCourseFor(w, courseId)).contains(lessonId)) throw new Reply(MISSING_DATA, "This lesson is not in the course");
        return lessons.get(lessonId);
    }

    private Object webLessons(Req r) {
        WebSession w = web(r);
        JsonArray sections = new JsonArray();
        for (JsonElement s : arr(webCourseFor(w, r.i("course_id")), "sections")) sections.add(section(s.getAsJsonObject()));
        return ok("Lessons").with("data", obj("section_lessons", sections)).body;
    }

    private Object webElements(Req r) {
        WebSession w = web(r);
        JsonArray elements = new JsonArray();
        for (JsonElement e : arr(webLesson(w, r.i("course_id"), r.i("lesson_id")), "elements")) {
            JsonObject el = e.getAsJsonObject().deepCopy();
            el.remove("slides");
            elements.add(el);
        }
        return ok("Elements").with("data", obj("elements", elements)).body;
    }

    private JsonObject webElement(WebSession w, int courseId, int lessonId, int elementId) {
        for (JsonElement e : arr(webLesson(w, courseId, lessonId), "elements"))
            if (num(e.getAsJsonObject(), "element_id", -1) == elementId) return e.getAsJsonObject();
        throw new Reply(MISSING_DATA, "This element is not in the lesson");
    }

    /** The account's stored rows of one element, by slide id. */
    private static Map<Long, JsonObject> elementRows(WebSession w, long courseId, long lessonId, long elementId) {
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject row : w.rows.values())
            if (num(row, "course_id", -1) == courseId && num(row, "lesson_id", -1) == lessonId && num(row, "element_id", -1) == elementId)
                out.put(num(obj(row, "element_response"), "slide_id", 0), row);
        return out;
    }

    /** A test is submitted once every one of its slides has an attempted answer. */
    private static boolean submitted(JsonObject element, Map<Long, JsonObject> rows) {
        for (JsonElement s : arr(element, "slides"))
            if (num(obj(rows.get(num(s.getAsJsonObject(), "slide_id", 0)), "slide_response"), "attempt_count", 0) < 1) return false;
        return true;
    }

    private Object webSlides(Req r) {
        WebSession w = web(r);
        int courseId = r.i("course_id"), lessonId = r.i("lesson_id"), elementId = r.i("element_id");
        JsonObject element = webElement(w, courseId, lessonId, elementId);
        Map<Long, JsonObject> rows = elementRows(w, courseId, lessonId, elementId);
        JsonArray answers = new JsonArray();
        long time = 0;
        for (JsonObject row : rows.values()) {
            JsonObject answer = row.getAsJsonObject("element_response").deepCopy();
            JsonObject sr = obj(answer, "slide_response");
            if (sr != null) sr.add("server_sync_counter", sr.get("app_sync_counter"));
            answers.add(answer);
            time = Math.max(time, num(row, "time_taken_to_complete_element", 0));
        }
        boolean done = num(element, "element_type", 0) == 4 && submitted(element, rows);
        return ok("Slides").with("data", obj("slides", element.get("slides"), "element_response",
                obj("test_completion_status", done ? 1 : 0, "time_taken", time, "element_slide_responses", answers))).body;
    }

    /** Stores web answers; a different answer to a test already submitted (elsewhere) is refused. */
    private Object webResponses(Req r) {
        WebSession w = web(r);
        for (JsonElement e : arr(r.body, "user_responses")) {
            JsonObject ur = e.getAsJsonObject();
            JsonObject element = webElement(w, (int) num(ur, "course_id", -1), (int) num(ur, "lesson_id", -1), (int) num(ur, "element_id", -1));
            Map<Long, JsonObject> rows = elementRows(w, num(ur, "course_id", -1), num(ur, "lesson_id", -1), num(ur, "element_id", -1));
            if (num(element, "element_type", 0) != 4 || !submitted(element, rows)) continue;
            for (JsonElement er : arr(ur, "element_responses")) {
                JsonObject stored = obj(rows.get(num(er.getAsJsonObject(), "slide_id", 0)), "slide_response");
                if (!String.valueOf(str(stored, "attempt1_ans")).equals(String.valueOf(str(obj(er.getAsJsonObject(), "slide_response"), "attempt1_ans"))))
                    throw new Reply(CONFLICT, "This test has already been submitted");
            }
        }
        return storeResponses(w.rows, r.body, false);
    }

    // ---- helpers ----

    private long tick() {
        return clock = Math.max(now(), clock + 1);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Reply ok(String message) {
        return new Reply(OK, message);
    }

    static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : G.toJsonTree(v);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : tree(kv[i + 1]));
        return o;
    }

    static JsonObject obj(JsonObject p, String k) {
        JsonElement e = p == null ? null : p.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    static JsonArray arr(JsonObject p, String k) {
        JsonElement e = p == null ? null : p.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject p, String k) {
        JsonElement e = p == null ? null : p.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject p, String k, long def) {
        JsonElement e = p == null ? null : p.get(k);
        if (e == null || !e.isJsonPrimitive()) return def;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        try {
            return (long) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException x) {
            return def;
        }
    }

    static List<Integer> ints(JsonObject p, String k) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : arr(p, k)) list.add(e.getAsInt());
        return list;
    }

    static Double dbl(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static byte[] zip(String entry, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
