package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * Stand-in for the app's backend hosts: api.videoapp.example, api.tagvideo.example,
 * feedback.support.example, applog.statlog.example and appm.example:8080's monitoring config
 * (seed/monitor_config.json) and upload. The app reaches it through the JVM proxy settings, so it
 * answers by Host header and path. State lives in memory, starting from seed/seed.json; media
 * URLs point at its own /files/ path. Start: stubs/server/run.sh PORT. Received feedback, log
 * events and monitoring uploads are kept in public lists and shown by GET /_stub/received on any
 * host.
 */
public class BackendServer implements HttpHandler {
    static final String FILES = "http://api.videoapp.example/files/";
    static final String SALT = "YOUR_LOGIN_SALT";
    static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<String> logEvents = Collections.synchronizedList(new ArrayList<String>());
    public final List<JsonObject> monitorUploads = Collections.synchronizedList(new ArrayList<JsonObject>());

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final File seedDir, filesDir;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), videos = new LinkedHashMap<>(),
            sounds = new LinkedHashMap<>(), shares = new HashMap<>();
    private final List<JsonObject> categories = new ArrayList<>(), tags = new ArrayList<>(), hashtags = new ArrayList<>(),
            follows = new ArrayList<>(), likes = new ArrayList<>(), comments = new ArrayList<>(), messages = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>(), nextBody = new HashMap<>();
    private long seq = 10000;

    public BackendServer(int port, File seedDir) throws IOException {
        this.seedDir = seedDir;
        filesDir = Files.createTempDirectory("backend-files").toFile();
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File(seedDir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"users", "sounds", "videos"}) {
            for (JsonElement e : seed.getAsJsonArray(k)) {
                JsonObject o = fileUrls(e.getAsJsonObject());
                (k.equals("users") ? users : k.equals("sounds") ? sounds : videos).put(s(o, k.equals("users") ? "user_id" : "id"), o);
            }
        }
        for (JsonObject v : videos.values()) {
            v.addProperty("is_delete", "0");
            v.add("tagMap", hashtagsOf(s(v, "title")));
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("hashtags")) hashtags.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("tags")) tags.add(fileUrls(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("follows")) follow(s(e, "from"), s(e, "to"));
        for (JsonElement e : seed.getAsJsonArray("likes")) like(s(e, "uid"), s(e, "type"), s(e, "likes_id"));
        for (JsonElement e : seed.getAsJsonArray("comments")) comment(s(e, "user_id"), videos.get(s(e, "feedId")), s(e, "content"), new JsonArray());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/seed"));
        System.out.println("Backend stand-in listening; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        worker.shutdownNow();
    }

    /** The next request on this path gets this body instead of its answer, as a faulty server would send. */
    public synchronized void answerNext(String path, String body) {
        nextBody.put(path, body);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = (host != null ? host : String.valueOf(uri.getHost())).replaceAll(":\\d+$", "").toLowerCase();
            String path = uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            if (path.startsWith("/files/")) {
                File f = localFile(FILES + path.substring(7));
                if (f == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    String n = f.getName();
                    send(ex, 200, n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg", read(f));
                }
                return;
            }
            Map<String, String> p = query(uri.getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(query(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type, p, files);
            }
            Object out;
            synchronized (this) {
                out = nextBody.containsKey(path) ? nextBody.remove(path) : route(host, path, p, files);
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                boolean html = out instanceof String && ((String) out).startsWith("<html");
                send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String host, String path, Map<String, String> p, Map<String, byte[]> files) {
        if (path.equals("/_stub/received")) {
            JsonObject r = new JsonObject();
            r.add("feedback", gson.toJsonTree(feedback));
            r.add("logEvents", gson.toJsonTree(logEvents));
            r.add("monitorUploads", gson.toJsonTree(monitorUploads));
            return r;
        }
        switch (host) {
            case "api.tagvideo.example":
                return path.equals("/video/tag/vlist") ? tagVideoList(p) : null;
            case "feedback.support.example":
                if (!path.equals("/listen/api/addfeedback")) return null;
                feedback.add(gson.toJsonTree(p).getAsJsonObject());
                JsonObject r = new JsonObject();
                r.addProperty("error_no", 0);
                return r;
            case "applog.statlog.example":
                if (!path.equals("/log.html")) return null;
                logEvents.add(p.get("json"));
                return msg(200, "ok");
            case "appm.example":
                if (path.equals("/monitor/getconfig")) return new String(read(new File(seedDir, "monitor_config.json")), StandardCharsets.UTF_8);
                if (!path.equals("/monitor/uploadwarningdev")) return null;
                JsonObject upload = new JsonObject();
                upload.add("params", gson.toJsonTree(p));
                JsonArray lines = new JsonArray();
                for (String l : new String(files.containsKey("log") ? files.get("log") : new byte[0], StandardCharsets.UTF_8).split("\n")) {
                    if (!l.isEmpty()) lines.add(l);
                }
                upload.add("log", lines);
                monitorUploads.add(upload);
                JsonObject ack = new JsonObject();
                ack.addProperty("error_code", "0");
                return ack;
            default:
                return api(path, p, files);
        }
    }

    private Object api(String path, Map<String, String> p, Map<String, byte[]> files) {
        String me = sessions.get(p.get("bduss"));
        JsonObject v = videos.get(p.get("id"));
        switch (path) {
            case "/resource/SettingTermsOfServices.html":
                return "<html><body><h3>Terms of Service</h3><p>Use the app kindly.</p></body></html>";
            case "/resource/SettingPrivacyPolicy.html":
                return "<html><body><h3>Privacy Policy</h3><p>Your uploads stay on this server.</p></body></html>";
            case "/video/videoInfo/getHotVideoList":
                List<JsonElement> hot = new ArrayList<>(videoList(null, true, me));
                for (JsonObject t : tags) {
                    JsonObject card = t.deepCopy();
                    card.addProperty("type", "tag");
                    hot.add(Math.min(hot.size(), Math.max(0, num(s(t, "pos"), 0))), card);
                }
                return ok(page(hot, p));
            case "/video/videoInfo/getNewVideoList":
                return ok(page(videoList(null, false, me), p));
            case "/video/videoInfo/getPersonVideoList":
                return ok(page(videoList(x -> s(x, "user_id").equals(p.get("uid")), false, me), p));
            case "/video/videoInfo/getVideoInfo":
                JsonArray one = new JsonArray();
                if (v != null) one.add(video(v, me));
                return ok(one);
            case "/video/videoInfo/getVideoListByTag":
                JsonObject byTag = new JsonObject(), tagInfo = new JsonObject();
                byTag.add("list", page(videoList(x -> x.getAsJsonArray("tagMap").contains(new JsonPrimitive(String.valueOf(p.get("tagName")))),
                        "hot".equals(p.get("type")), me), p));
                for (JsonObject h : hashtags) {
                    if (s(h, "name").equals(p.get("tagName"))) tagInfo.addProperty("tag_desc", s(h, "tag_desc"));
                }
                byTag.add("tagInfo", tagInfo);
                return ok(byTag);
            case "/video/videoInfo/getNewHotVideoBySoundId":
                JsonObject sound = sounds.get(p.get("soundId"));
                if (sound == null) return msg(101, "no such sound");
                JsonObject bySound = new JsonObject(), info = new JsonObject();
                bySound.add("list", page(videoList(x -> s(x, "sound_id").equals(p.get("soundId")), "hot".equals(p.get("type")), me), p));
                for (String k : new String[]{"id", "title", "user_id", "sound_addr", "cate_id"}) info.addProperty(k, s(sound, k));
                File soundFile = localFile(s(sound, "sound_addr"));
                info.addProperty("sound_md5", soundFile == null ? "" : md5(read(soundFile)));
                info.addProperty("user_like_status", String.valueOf(liked(me, "sound", s(sound, "id"))));
                info.addProperty("category", cateName(s(sound, "cate_id")));
                info.addProperty("is_delete", "0");
                JsonArray infos = new JsonArray();
                infos.add(info);
                bySound.add("soundInfo", infos);
                return ok(bySound);
            case "/video/videoShare/share":
                return ok(share(v));
            case "/user/pass/login":
                return login(p);
            case "/user/pass/logout":
                sessions.remove(p.get("bduss"));
                return ok(new JsonPrimitive(true));
            case "/user/baseInfo/getUserInfoById":
                JsonObject other = users.get(p.get("uid"));
                return other == null ? msg(101, "no such user") : ok(uInfo(other, me));
            case "/sound/soundInfo/getSoundList":
                return ok(page(soundList(x -> true, me), p));
            case "/sound/cateInfo/getCateList":
                return ok(gson.toJsonTree(categories));
            case "/sound/soundInfo/cateSoundList":
                return ok(page(soundList(x -> s(x, "cate_id").equals(p.get("cate_id")), me), p));
            case "/sound/soundInfo/popSoundList":
                List<JsonElement> pop = soundList(x -> true, me);
                pop.sort(Comparator.comparingInt((JsonElement x) -> -(uses(s(x, "id")) + count(likes, "likes_id", s(x, "id")))));
                return ok(page(pop, p));
            case "/comment/index/getCommentList":
                JsonObject feed = videos.get(p.get("feedId"));
                if (feed == null || !"0".equals(s(feed, "is_delete"))) return msg(602, "feed deleted");
                JsonObject data = new JsonObject();
                data.add("data", cursorPage(comments, x -> s(x, "feedId").equals(p.get("feedId")), p.get("score"), false,
                        num(p.get("count"), 20), this::commentJson));
                return ok(data);
            default:
                break;
        }
        if (me == null && !path.equals("/sns/follow/getFollowList") && !path.equals("/sns/likes/getLikeList")) return msg(500, "not logged in");
        return userApi(path, p, files, me, v);
    }

    /** The calls that need a session. */
    private Object userApi(String path, Map<String, String> p, Map<String, byte[]> files, String me, JsonObject v) {
        JsonObject r = new JsonObject();
        switch (path) {
            case "/video/videoInfo/delMyVideo":
                boolean mine = v != null && s(v, "user_id").equals(me);
                if (mine) v.addProperty("is_delete", "1");
                return ok(new JsonPrimitive(mine));
            case "/video/videoInfo/uploadVideo":
                return upload(p, files, me);
            case "/user/baseInfo/getUserInfo":
                return ok(uInfo(users.get(me), me));
            case "/user/baseInfo/setUserInfo":
                String nick = p.get("nick_name");
                if (nick == null || nick.trim().isEmpty()) return msg(102, "nick name empty");
                for (JsonObject u : users.values()) {
                    if (s(u, "nick_name").equals(nick) && !s(u, "user_id").equals(me)) return msg(103, "nick name used");
                }
                if (p.containsKey("sex") && !p.get("sex").matches("[012]")) return msg(104, "bad sex");
                JsonObject u = users.get(me);
                u.addProperty("nick_name", nick);
                if (p.containsKey("sex")) u.addProperty("sex", Integer.parseInt(p.get("sex")));
                if (p.containsKey("birth")) u.addProperty("birth", p.get("birth"));
                if (p.containsKey("icon")) u.addProperty("icon_original", p.get("icon"));
                return ok(new JsonPrimitive(true));
            case "/user/baseInfo/uploadUserIcon":
                r.addProperty("result", files.containsKey("file") ? "1" : "0");
                if (files.containsKey("file")) r.addProperty("picUrl", store("i" + (++seq) + ".jpg", files.get("file")));
                return ok(r);
            case "/sns/follow/getFollowList":
                boolean fans = "fans".equals(p.get("type"));
                String uid = p.get("uid");
                return ok(cursorPage(follows, x -> s(x, fans ? "to" : "from").equals(uid), p.get("start"), false, num(p.get("count"), 20), x -> {
                    JsonObject o = new JsonObject(), other = users.get(s(x, fans ? "from" : "to"));
                    o.addProperty("nickname", s(other, "nick_name"));
                    o.addProperty("uid", s(other, "user_id"));
                    o.addProperty("icon", s(other, "icon_original"));
                    o.addProperty("mutual", following(s(other, "user_id"), uid) && following(uid, s(other, "user_id")) ? "1" : "0");
                    o.addProperty("score", s(x, "auto_increment_id"));
                    return o;
                }));
            case "/sns/follow/addFollow":
            case "/sns/follow/delFollow":
                String to = p.get("toUid");
                if (!users.containsKey(to)) return msg(101, "no such user");
                if (path.endsWith("addFollow")) {
                    r.addProperty("option_status", follow(me, to));
                } else {
                    follows.removeIf(x -> s(x, "from").equals(me) && s(x, "to").equals(to));
                    r.addProperty("option_status", true);
                }
                return ok(r);
            case "/sns/follow/getPreSendMessageUserList":
                JsonArray friends = new JsonArray();
                for (JsonElement e : cursorPage(follows, x -> s(x, "from").equals(me), "", false, Integer.MAX_VALUE, x -> x)) {
                    JsonObject f = users.get(s(e, "to")), o = new JsonObject();
                    o.addProperty("nickname", s(f, "nick_name"));
                    o.addProperty("sort", friends.size());
                    o.addProperty("uid", s(f, "user_id"));
                    o.addProperty("icon", s(f, "icon_original"));
                    o.addProperty("mid_icon", s(f, "icon_original"));
                    o.addProperty("username", s(f, "user_name"));
                    friends.add(o);
                }
                return ok(friends);
            case "/sns/likes/like":
            case "/sns/likes/delLike":
                String kind = p.get("type"), id = p.get("likes_id");
                JsonObject target = "sound".equals(kind) ? sounds.get(id) : videos.get(id);
                if (target == null) return msg(101, "nothing to like");
                if (path.endsWith("/like")) {
                    like(me, kind, id);
                } else {
                    likes.removeIf(x -> s(x, "uid").equals(me) && s(x, "type").equals(kind) && s(x, "likes_id").equals(id));
                }
                JsonObject liked = msg(200, "ok");
                liked.addProperty("option_status", true);
                return liked;
            case "/sns/likes/getLikeList":
                String owner = p.get("owner_id");
                return ok(cursorPage(likes, x -> s(x, "uid").equals(owner) && "video".equals(s(x, "type"))
                                && "0".equals(s(videos.get(s(x, "likes_id")), "is_delete")), p.get("start_id"), false,
                        num(p.get("count"), 20), x -> {
                            JsonObject o = new JsonObject();
                            o.addProperty("type", "video");
                            o.add("item_info", video(videos.get(s(x, "likes_id")), me));
                            o.addProperty("auto_increment_id", s(x, "auto_increment_id"));
                            o.addProperty("id", s(x, "likes_id"));
                            return o;
                        }));
            case "/comment/index/postComment":
                JsonObject feed = videos.get(p.get("feedId"));
                if (feed == null || !"0".equals(s(feed, "is_delete"))) return msg(602, "feed deleted");
                if (p.get("content") == null || p.get("content").trim().isEmpty()) return msg(101, "empty comment");
                String usermap = p.get("usermap");
                JsonArray mentioned = usermap == null || usermap.isEmpty() ? new JsonArray() : new JsonParser().parse(usermap).getAsJsonArray();
                r.addProperty("option_status", true);
                r.addProperty("lastInsertId", comment(me, feed, p.get("content"), mentioned));
                return ok(r);
            case "/comment/index/removeCommentByCommentId":
                for (Iterator<JsonObject> it = comments.iterator(); it.hasNext(); ) {
                    JsonObject c = it.next();
                    if (s(c, "commentId").equals(p.get("CommentId"))
                            && (s(c, "user_id").equals(me) || s(videos.get(s(c, "feedId")), "user_id").equals(me))) {
                        it.remove();
                        return msg(200, "ok");
                    }
                }
                return msg(101, "no such comment of yours");
            case "/sound/soundInfo/getPersonSoundList":
                return ok(page(soundList(x -> s(x, "user_id").equals(me) || liked(me, "sound", s(x, "id")), me), p));
            case "/sns/message/getNotReadNum":
                JsonObject counts = new JsonObject();
                int total = 0;
                for (String t : new String[]{"follows", "likes", "comments", "video_at", "sys"}) {
                    int n = 0;
                    for (JsonObject m : messages) {
                        boolean sys = "tag".equals(s(m, "type")) || "video_feature".equals(s(m, "type"));
                        if (s(m, "to_user_id").equals(me) && !m.has("read") && (t.equals(s(m, "type")) || t.equals("sys") && sys)) n++;
                    }
                    counts.addProperty(t, String.valueOf(n));
                    total += n;
                }
                counts.addProperty("total", String.valueOf(total));
                r.add("data", counts);
                r.addProperty("option_status", "true");
                return ok(r);
            case "/sns/message/getMessageList":
                return ok(cursorPage(messages, x -> s(x, "to_user_id").equals(me), p.get("start"), "1".equals(p.get("direction")),
                        num(p.get("count"), 20), x -> {
                            x.addProperty("read", true);
                            JsonObject o = x.deepCopy();
                            o.remove("read");
                            return o;
                        }));
            case "/sns/message/delMessage":
                boolean gone = messages.removeIf(x -> s(x, "messageId").equals(p.get("messageId")) && s(x, "to_user_id").equals(me));
                return gone ? msg(200, "ok") : msg(101, "no such message");
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String osid = p.get("osid"), type = p.get("type");
        if (osid == null || type == null || !md5(osid + type + p.get("accesstoken") + SALT).equals(p.get("identify"))) {
            return msg(101, "params error");
        }
        JsonObject u = null;
        for (JsonObject x : users.values()) {
            if (osid.equals(s(x, "osid")) && type.equals(s(x, "source_platform"))) u = x;
        }
        if (u == null) {
            JsonObject given = p.get("uInfo") == null ? new JsonObject() : new JsonParser().parse(p.get("uInfo")).getAsJsonObject();
            u = new JsonObject();
            u.addProperty("user_id", String.valueOf(++seq));
            u.addProperty("user_name", type + "_" + osid);
            u.addProperty("nick_name", s(given, "uName").isEmpty() ? type + "_" + osid : s(given, "uName"));
            u.addProperty("sex", num(s(given, "sex"), 0));
            u.addProperty("birth", s(given, "birth"));
            u.addProperty("email", s(given, "email"));
            u.addProperty("reg_date", System.currentTimeMillis() / 1000);
            u.addProperty("icon_original", s(given, "icon"));
            u.addProperty("source_platform", type);
            u.addProperty("osid", osid);
            users.put(s(u, "user_id"), u);
        }
        String bduss = UUID.randomUUID().toString().replace("-", "");
        sessions.put(bduss, s(u, "user_id"));
        JsonObject r = uInfo(u, null);
        r.addProperty("bduss", bduss);
        return ok(r);
    }

    private JsonObject upload(Map<String, String> p, Map<String, byte[]> files, String me) {
        byte[] video = files.get("video_file");
        if (video == null || video.length == 0) return msg(101, "no video file");
        String md5 = p.get("video_md5");
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(video))) return msg(101, "video_md5 does not match");
        String id = String.valueOf(++seq), title = p.containsKey("title") ? p.get("title") : "";
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("user_id", me);
        v.addProperty("title", title);
        v.addProperty("describe", p.containsKey("describe") ? p.get("describe") : "");
        v.addProperty("cate_id", p.containsKey("cate_id") ? p.get("cate_id") : "");
        v.addProperty("sound_id", p.containsKey("sound_id") ? p.get("sound_id") : "");
        v.addProperty("video_addr", store("v" + id + ".mp4", video));
        v.addProperty("cover_addr", files.containsKey("file") ? store("c" + id + ".jpg", files.get("file")) : "");
        v.addProperty("width", num(p.get("width"), 0));
        v.addProperty("height", num(p.get("height"), 0));
        v.addProperty("play_count", "0");
        v.addProperty("upload_date", String.valueOf(System.currentTimeMillis() / 1000));
        v.addProperty("recommend_weights", 0);
        v.addProperty("video_md5", md5(video));
        v.addProperty("is_delete", "0");
        v.add("tagMap", hashtagsOf(title));
        JsonArray usermap = new JsonArray();
        for (String key : new String[]{"titlemap", "usermap"}) {
            String json = p.get(key);
            JsonElement list = json == null || json.isEmpty() ? null : new JsonParser().parse(json);
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                String uid = s(e, e.getAsJsonObject().has("userid") ? "userid" : "uid");
                if (!users.containsKey(uid) || usermap.toString().contains("\"userid\":\"" + uid + "\"")) continue;
                JsonObject m = new JsonObject();
                m.addProperty("newnickname", s(users.get(uid), "nick_name"));
                m.addProperty("userid", uid);
                m.addProperty("nickname", s(e, "nickname"));
                usermap.add(m);
                message("video_at", me, uid, v, "", null);
            }
        }
        v.add("usermap", usermap);
        videos.put(id, v);
        if (users.containsKey(p.get("inspireUid"))) message("video_inspire", me, p.get("inspireUid"), v, "", null);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "title", "describe", "upload_date", "cate_id", "video_addr", "cover_addr", "sound_id"}) {
            r.addProperty(k, s(v, k));
        }
        r.addProperty("userId", me);
        return ok(r);
    }

    /** Status "1" queued, "2" making, "4" ready with shareLink, "-1" failed; a failed copy is tried again. */
    private JsonObject share(JsonObject v) {
        JsonObject r = new JsonObject();
        if (v == null || !"0".equals(s(v, "is_delete"))) {
            r.addProperty("status", "-1");
            return r;
        }
        String id = s(v, "id");
        JsonObject job = shares.get(id);
        if (job == null || "-1".equals(s(job, "status"))) {
            final JsonObject made = new JsonObject();
            made.addProperty("status", "1");
            shares.put(id, made);
            final File src = localFile(s(v, "video_addr")), out = new File(filesDir, "w" + id + ".mp4");
            worker.submit(() -> {
                synchronized (this) {
                    made.addProperty("status", "2");
                }
                boolean done = false;
                try {
                    Process ff = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-i", String.valueOf(src),
                            "-vf", "drawbox=x=0:y=ih*7/8:w=iw:h=ih/8:color=white@0.7:t=fill,drawbox=x=4:y=ih*7/8+4:w=ih/8-8:h=ih/8-8:color=red:t=fill",
                            "-c:a", "copy", out.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    done = src != null && ff.waitFor(120, TimeUnit.SECONDS) && ff.exitValue() == 0 && out.length() > 0;
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (this) {
                    made.addProperty("status", done ? "4" : "-1");
                    if (done) made.addProperty("shareLink", FILES + out.getName());
                }
            });
            job = made;
        }
        return job.deepCopy();
    }

    private JsonObject tagVideoList(Map<String, String> p) {
        String max = p.get("max_position");
        List<JsonElement> all = videoList(x -> x.getAsJsonArray("tagMap").contains(new JsonPrimitive(String.valueOf(p.get("tag_id"))))
                && (max == null || max.isEmpty() || Long.parseLong(s(x, "id")) < Long.parseLong(max)), false, null);
        int start = max == null || max.isEmpty() ? num(p.get("start"), 0) : 0, count = num(p.get("count"), 30);
        JsonArray list = new JsonArray();
        for (JsonElement e : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count))) {
            JsonObject o = new JsonObject();
            o.addProperty("video_cover", s(e, "cover_addr"));
            o.addProperty("id", s(e, "id"));
            o.addProperty("likes_num", s(e, "like_num"));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("hasNext", start + count < all.size() ? "1" : "0");
        r.addProperty("max_position", list.size() == 0 ? "" : s(list.get(list.size() - 1), "id"));
        r.add("list", list);
        return ok(r);
    }

    private boolean follow(String from, String to) {
        if (from.equals(to) || !users.containsKey(to)) return false;
        if (!following(from, to)) {
            JsonObject f = row();
            f.addProperty("from", from);
            f.addProperty("to", to);
            follows.add(f);
            message("follows", from, to, null, "", null);
        }
        return true;
    }

    private void like(String uid, String type, String id) {
        if (liked(uid, type, id)) return;
        JsonObject l = row();
        l.addProperty("uid", uid);
        l.addProperty("type", type);
        l.addProperty("likes_id", id);
        likes.add(l);
        if ("video".equals(type)) message("likes", uid, s(videos.get(id), "user_id"), videos.get(id), "", null);
    }

    private String comment(String uid, JsonObject feed, String content, JsonArray mentioned) {
        JsonObject c = row();
        c.addProperty("commentId", "c" + s(c, "auto_increment_id"));
        c.addProperty("feedId", s(feed, "id"));
        c.addProperty("user_id", uid);
        c.addProperty("content", content);
        c.addProperty("formatDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JsonArray usermap = new JsonArray();
        for (JsonElement e : mentioned) {
            if (users.containsKey(s(e, "userid"))) usermap.add(e.deepCopy());
        }
        c.add("usermap", usermap);
        comments.add(c);
        String owner = s(feed, "user_id");
        if (!usermap.toString().contains("\"" + owner + "\"")) message("comments", uid, owner, feed, content, c);
        for (JsonElement m : usermap) message("comments", uid, s(m, "userid"), feed, content, c);
        return s(c, "commentId");
    }

    private void message(String type, String from, String to, JsonObject video, String content, JsonObject comment) {
        if (from.equals(to)) return;
        JsonObject m = row(), sender = users.get(from);
        m.addProperty("type", type);
        m.addProperty("messageId", "m" + s(m, "auto_increment_id"));
        m.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        m.addProperty("isDelete", "0");
        m.addProperty("content", content);
        m.addProperty("from_user_id", from);
        m.addProperty("from_nickname", s(sender, "nick_name"));
        m.addProperty("icon", s(sender, "icon_original"));
        m.addProperty("icon_original", s(sender, "icon_original"));
        m.addProperty("mid_icon", s(sender, "icon_original"));
        m.addProperty("to_user_id", to);
        m.addProperty("video_id", s(video, "id"));
        m.addProperty("to_feed_id", s(video, "id"));
        m.addProperty("title", s(video, "title"));
        m.addProperty("video_cover_addr", s(video, "cover_addr"));
        m.addProperty("to_comment_id", s(comment, "commentId"));
        JsonArray usermap = new JsonArray();
        if (comment != null && comment.getAsJsonArray("usermap").toString().contains("\"" + to + "\"")) {
            JsonObject u = new JsonObject();
            u.addProperty("userid", to);
            u.addProperty("username", s(users.get(to), "user_name"));
            u.addProperty("newnickname", s(users.get(to), "nick_name"));
            usermap.add(u);
        }
        m.add("usermap", usermap);
        messages.add(m);
    }

    private JsonObject uInfo(JsonObject u, String viewer) {
        JsonObject o = u.deepCopy();
        String id = s(u, "user_id");
        o.remove("osid");
        o.addProperty("follows_num", String.valueOf(count(follows, "from", id)));
        o.addProperty("fans_num", String.valueOf(count(follows, "to", id)));
        int videoLikes = 0, soundLikes = 0;
        for (JsonObject l : likes) {
            if (s(l, "uid").equals(id)) {
                if ("video".equals(s(l, "type"))) videoLikes++;
                else soundLikes++;
            }
        }
        o.addProperty("video_like_num", String.valueOf(videoLikes));
        o.addProperty("sound_like_num", String.valueOf(soundLikes));
        o.addProperty("isfollow", viewer != null && following(viewer, id) ? "1" : "0");
        JsonObject r = new JsonObject();
        r.add("uInfo", o);
        return r;
    }

    private JsonObject video(JsonObject v, String viewer) {
        JsonObject o = v.deepCopy(), u = users.get(s(v, "user_id")), sound = sounds.get(s(v, "sound_id"));
        String id = s(v, "id");
        o.addProperty("user_name", s(u, "user_name"));
        o.addProperty("nick_name", s(u, "nick_name"));
        o.addProperty("icon", s(u, "icon_original"));
        o.addProperty("like_num", String.valueOf(count(likes, "likes_id", id)));
        o.addProperty("comment_num", String.valueOf(count(comments, "feedId", id)));
        o.addProperty("user_like_status", liked(viewer, "video", id));
        o.addProperty("feed_id", id);
        o.addProperty("sound_title", s(sound, "title"));
        o.addProperty("sound_addr", s(sound, "sound_addr"));
        o.addProperty("sound_delete_status", sound == null && !s(v, "sound_id").isEmpty() ? "1" : "0");
        return o;
    }

    private List<JsonElement> videoList(java.util.function.Predicate<JsonObject> keep, boolean hot, String viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if ("0".equals(s(v, "is_delete")) && (keep == null || keep.test(v))) list.add(video(v, viewer));
        }
        Comparator<JsonObject> newest = Comparator.comparingLong(x -> -Long.parseLong(s(x, "upload_date")));
        list.sort(hot ? Comparator.<JsonObject>comparingInt(x -> -num(s(x, "recommend_weights"), 0))
                .thenComparingInt(x -> -num(s(x, "like_num"), 0)).thenComparingInt(x -> -num(s(x, "play_count"), 0)).thenComparing(newest) : newest);
        return new ArrayList<JsonElement>(list);
    }

    private List<JsonElement> soundList(java.util.function.Predicate<JsonObject> keep, String viewer) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject s : sounds.values()) {
            if (!keep.test(s)) continue;
            JsonObject o = s.deepCopy(), u = users.get(s(s, "user_id"));
            for (String k : new String[]{"user_name", "nick_name", "icon_original"}) o.addProperty(k, s(u, k));
            o.addProperty("icon", s(u, "icon_original"));
            o.addProperty("mid_icon", s(u, "icon_original"));
            o.addProperty("subtit_addr", "");
            o.addProperty("user_like_status", liked(viewer, "sound", s(s, "id")));
            o.addProperty("owner", s(s, "user_id").equals(viewer));
            list.add(0, o);
        }
        return list;
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject o = c.deepCopy(), u = users.get(s(c, "user_id"));
        o.remove("feedId");
        o.addProperty("nickname", s(u, "nick_name"));
        o.addProperty("icon", s(u, "icon_original"));
        return o;
    }

    /** Rows newest first, after (older than) the cursor, or newer than it when newer is set; "", "0" or null starts at the newest. */
    private JsonArray cursorPage(List<JsonObject> rows, java.util.function.Predicate<JsonObject> keep, String cursor, boolean newer,
                                 int count, java.util.function.Function<JsonObject, JsonElement> show) {
        long c = cursor == null || cursor.isEmpty() || "0".equals(cursor) ? -1 : num(cursor, -1);
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && out.size() < count; i--) {
            JsonObject x = rows.get(i);
            long id = Long.parseLong(s(x, "auto_increment_id"));
            if (keep.test(x) && (c < 0 || (newer ? id > c : id < c))) out.add(show.apply(x));
        }
        return out;
    }

    private JsonArray page(List<JsonElement> all, Map<String, String> p) {
        int start = Math.max(0, num(p.get("start"), 0)), count = num(p.get("count"), 20);
        JsonArray out = new JsonArray();
        for (int i = start; i < all.size() && i < start + count; i++) out.add(all.get(i));
        return out;
    }

    private JsonObject row() {
        JsonObject o = new JsonObject();
        o.addProperty("auto_increment_id", String.valueOf(++seq));
        return o;
    }

    private boolean following(String from, String to) {
        for (JsonObject f : follows) {
            if (s(f, "from").equals(from) && s(f, "to").equals(to)) return true;
        }
        return false;
    }

    private boolean liked(String uid, String type, String id) {
        for (JsonObject l : likes) {
            if (s(l, "uid").equals(uid) && s(l, "type").equals(type) && s(l, "likes_id").equals(id)) return true;
        }
        return false;
    }

    private int uses(String soundId) {
        return count(new ArrayList<>(videos.values()), "sound_id", soundId);
    }

    private String cateName(String id) {
        for (JsonObject c : categories) {
            if (s(c, "id").equals(id)) return s(c, "cate_name");
        }
        return "";
    }

    private static int count(List<JsonObject> rows, String key, String value) {
        int n = 0;
        for (JsonObject r : rows) {
            if (s(r, key).equals(value) && !"1".equals(s(r, "is_delete"))) n++;
        }
        return n;
    }

    private static JsonArray hashtagsOf(String title) {
        JsonArray tags = new JsonArray();
        Matcher m = HASHTAG.matcher(title);
        while (m.find()) tags.add(m.group(1));
        return tags;
    }

    private JsonObject fileUrls(JsonObject o) {
        for (String k : new String[]{"icon_original", "sound_addr", "cover_addr", "video_addr", "pic"}) {
            if (o.has(k) && !s(o, k).isEmpty() && !s(o, k).startsWith("http")) o.addProperty(k, FILES + s(o, k));
        }
        return o;
    }

    private String store(String name, byte[] data) {
        try {
            Files.write(new File(filesDir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return FILES + name;
    }

    /** The file behind one of this server's file URLs: an upload or made copy, else a seed file. */
    private File localFile(String url) {
        if (url == null || !url.startsWith(FILES)) return null;
        String name = url.substring(FILES.length());
        if (name.isEmpty() || name.contains("/") || name.contains("..")) return null;
        for (File dir : new File[]{filesDir, seedDir}) {
            File f = new File(dir, name);
            if (f.isFile() && !name.equals("seed.json")) return f;
        }
        return null;
    }

    private static JsonObject msg(int code, String info) {
        JsonObject m = new JsonObject(), r = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("messageInfo", info);
        r.add("message", m);
        return r;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject r = msg(200, "ok");
        r.add("result", result);
        return r;
    }

    private static String s(JsonElement o, String k) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    /** Text parts join the parameters, file parts the files; a part sent with Content-Encoding gzip is raw DEFLATE. */
    private static void multipart(byte[] b, String type, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0 && i + delim.length + 2 <= b.length && b[i + delim.length] != '-') {
            int head = i + delim.length + 2, data = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4, end = indexOf(b, next, data);
            if (data < 4 || end < 0) break;
            String headers = new String(b, head, data - 4 - head, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, data, end);
            if (headers.toLowerCase().contains("content-encoding: gzip")) {
                part = readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(part), new Inflater(true)));
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), part);
                else p.put(name.group(1), new String(part, StandardCharsets.UTF_8));
            }
            i = end + 2;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
