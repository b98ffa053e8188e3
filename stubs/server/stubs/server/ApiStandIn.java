/*
 * API stand-in for the app's server, which can't be had here; in-memory state.
 * An HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the endpoints of
 * com.alveza.datasdk.service.BasicService in the envelope {"code":0,"msg":"...","data":...};
 * a refusal has a non-zero code and its message. What a call returns follows from earlier calls.
 * Start: java stubs/server/stubs/server/ApiStandIn.java [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {

    public static final int CODE_OK = 0;
    public static final int CODE_REFUSED = 1;
    public static final int CODE_NOT_SIGNED_IN = 401;

    /** A refused call: its message goes back with a non-zero code. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(String message) {
            this(CODE_REFUSED, message);
        }

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A staff member who can sign in. */
    static class Staff {
        final int id;
        final String username;
        String password;
        final String name;
        final String userno;
        String avatar = "";

        Staff(int id, String username, String password, String name, String userno) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.name = name;
            this.userno = userno;
        }
    }

    /** One request: the endpoint's key and its parameters (query, form body and multipart fields). */
    static class Call {
        final String key;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Upload> uploads = new ArrayList<>();

        Call(String key) {
            this.key = key;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** A file part of a multipart body. */
    static class Upload {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A video of a user's space, with what its viewers did. */
    static class Video {
        final String vid;
        final String uid;
        final String title;
        final int seconds;
        int hits;
        int plays;

        Video(String vid, String uid, String title, int seconds) {
            this.vid = vid;
            this.uid = uid;
            this.title = title;
            this.seconds = seconds;
        }
    }

    private static final int PAGE_SIZE = 10;

    private final Random random = new Random();
    private HttpServer server;
    private String baseUrl;

    private final Map<String, Object> company = map("id", 1, "name", "海景大酒店");
    private final List<Map<String, Object>> halls = new ArrayList<>();
    private final Map<String, Staff> staffByUsername = new LinkedHashMap<>();
    private final Map<String, String> codeBySession = new HashMap<>();
    private final Map<String, Staff> staffBySession = new HashMap<>();
    private String lastSessionId;
    private final Map<String, Staff> staffByWxCode = new HashMap<>();
    private final Map<String, Staff> staffByToken = new HashMap<>();
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    private final List<Map<String, Object>> acts = new ArrayList<>();
    private final Map<Object, List<Map<String, Object>>> packagesByAct = new HashMap<>();
    private final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> reservations = new LinkedHashMap<>();
    private int nextOrderId = 1001;
    private final Map<String, Upload> files = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, Map<String, Object>> spaceUsers = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    /** None newer than the app until publishRelease. */
    private Map<String, Object> release;

    public ApiStandIn() {
        halls.add(map("id", 1, "name", "金色大厅", "table_max", 60));
        halls.add(map("id", 2, "name", "银河厅", "table_max", 30));
        halls.add(map("id", 3, "name", "玉兰厅", "table_max", 12));
        addStaff(new Staff(1, "13800000001", "123456", "张敏", "S001"));
        addStaff(new Staff(2, "13800000002", "654321", "李强", "S002"));
        addStaff(new Staff(3, "13800000003", "888888", "王芳", "S003"));
        acts.add(map("id", 1, "name", "婚宴", "ranged", 0));
        acts.add(map("id", 2, "name", "寿宴", "ranged", 0));
        acts.add(map("id", 3, "name", "会议", "ranged", 1));
        packagesByAct.put(1, Arrays.asList(map("id", 11, "name", "喜庆套餐 2888元/桌"), map("id", 12, "name", "豪华套餐 3888元/桌")));
        packagesByAct.put(2, Arrays.asList(map("id", 21, "name", "福寿套餐 1888元/桌")));
        packagesByAct.put(3, Arrays.asList(map("id", 31, "name", "茶歇 80元/人"), map("id", 32, "name", "工作餐 120元/人")));
        spaceUsers.put("101", map("name", "小雨老师", "avatar", "", "head", "婚礼策划师", "achievement", "年度最佳策划"));
        spaceUsers.put("102", map("name", "阿杰", "avatar", "", "head", "宴会主持人", "achievement", ""));
        for (int n = 1; n <= 13; n++) {
            addVideo(new Video(String.valueOf(5000 + n), "101", "婚礼现场布置 第" + n + "期", 15 + n * 37 % 170));
        }
        for (int n = 1; n <= 3; n++) {
            addVideo(new Video(String.valueOf(6000 + n), "102", "主持开场白 " + n, 20 * n));
        }
    }

    private void addVideo(Video video) {
        videos.put(video.vid, video);
    }

    private void addStaff(Staff staff) {
        staffByUsername.put(staff.username, staff);
    }

    /** Starts on an ephemeral port of 127.0.0.1; returns the base URL "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        String url = new ApiStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + url);
    }

    // ---- state for tests ----

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** The code issued (the SMS the stand-in plays) for a session id, or null. */
    public synchronized String codeFor(String sessionId) {
        return codeBySession.get(sessionId);
    }

    /** The session id that getVcode issued last. */
    public synchronized String lastSessionId() {
        return lastSessionId;
    }

    public synchronized String passwordOf(String username) {
        Staff staff = staffByUsername.get(username);
        return staff == null ? null : staff.password;
    }

    /** Lets a WeChat auth code stand for a staff member, as WeChat would on that user's phone. */
    public synchronized void registerWxCode(String code, String username) {
        staffByWxCode.put(code, staffByUsername.get(username));
    }

    /** Signs a staff member in as a successful login does; returns the token that the app's calls then carry. */
    public synchronized String signIn(String username) {
        return (String) account(staffByUsername.get(username)).get("token");
    }

    /** Signs a staff member in as a successful login does; the answer's staff account as JSON, with its token. */
    public synchronized String accountJson(String username) {
        return json(account(staffByUsername.get(username)));
    }

    /** The username whose session a token stands for, or null. */
    public synchronized String userOf(String token) {
        Staff staff = staffByToken.get(token);
        return staff == null ? null : staff.username;
    }

    /** The parameters of every call to an endpoint, oldest first; the key is the path ("1.0/app/start") or "mod/ac". */
    public synchronized List<Map<String, String>> calls(String key) {
        List<Map<String, String>> list = calls.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Copies of the bookings held (cancelled ones have status "-1"). */
    public synchronized List<Map<String, Object>> bookings() {
        return copies(bookings.values());
    }

    /** Copies of the reservations (temporary bookings) held. */
    public synchronized List<Map<String, Object>> reservations() {
        return copies(reservations.values());
    }

    /** The avatar URL of a staff member ("" before an upload). */
    public synchronized String avatarOf(String username) {
        return staffByUsername.get(username).avatar;
    }

    /** The feedback kept: content, phone and the username of the sender (null when not signed in). */
    public synchronized List<Map<String, Object>> feedback() {
        return copies(feedback);
    }

    /** How often a video was counted as hit (the hit report), or -1 for an unknown video. */
    public synchronized int hits(String vid) {
        Video video = videos.get(vid);
        return video == null ? -1 : video.hits;
    }

    /** How often a video was reported as played (watchPersonNum), or -1 for an unknown video. */
    public synchronized int plays(String vid) {
        Video video = videos.get(vid);
        return video == null ? -1 : video.plays;
    }

    /** How often a share of an id (a video's vid) was reported as succeeded. */
    public synchronized int shares(String id) {
        return shares.getOrDefault(id, 0);
    }

    /** Holds a new release of the app, offered to clients of an older version (force 1: the update can't be skipped). */
    public synchronized void publishRelease(String version, String info, int force) {
        release = map("version", version, "info", info, "force", force);
    }

    /** Holds no release: every client is up to date. */
    public synchronized void withdrawRelease() {
        release = null;
    }

    /** The bytes of a file that the stand-in serves (an upload), by its URL; null when it holds none. */
    public synchronized byte[] file(String url) {
        Upload file = files.get(url.replace(baseUrl, ""));
        return file == null ? null : file.bytes;
    }

    private static List<Map<String, Object>> copies(Collection<Map<String, Object>> orders) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            list.add(new LinkedHashMap<>(order));
        }
        return list;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        int question = target.indexOf('?');
        String path = decode(question < 0 ? target : target.substring(0, question)).replaceAll("^[/\\s]+", "");
        Map<String, String> query = parseQuery(question < 0 ? null : target.substring(question + 1));
        String key = path.endsWith("api.php") ? query.get("mod") + "/" + query.get("ac") : path;
        Call call = new Call(key);
        call.params.putAll(query);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            call.params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        } else if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, call);
        }
        calls.computeIfAbsent(key, k -> new ArrayList<>()).add(new LinkedHashMap<>(call.params));

        int code = CODE_OK;
        String message = "ok";
        Object data;
        try {
            data = answer(call);
        } catch (Refusal refusal) {
            code = refusal.code;
            message = refusal.getMessage();
            data = null;
        } catch (RuntimeException e) {
            code = 500;
            message = "请求无法处理: " + e;
            data = null;
        }
        if (data instanceof Upload) {
            send(exchange, 200, ((Upload) data).contentType, ((Upload) data).bytes);
            return;
        }
        if (data == NOT_FOUND) {
            send(exchange, 404, "application/json; charset=utf-8",
                    json(map("code", 404, "msg", "no such endpoint: " + key, "data", null)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8",
                json(map("code", code, "msg", message, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static final Object NOT_FOUND = new Object();
    /** The 1.x endpoints that answer without a session; the others need the caller's token. */
    private static final List<String> PUBLIC = Arrays.asList("1.0/app/start", "1.0/user/vcode", "1.0/user/login",
            "1.0/user/wxlogin", "1.0/system/feedback", "1.0/video/mp4");

    private Object answer(Call call) {
        if (call.key.startsWith("files/")) {
            return files.containsKey(call.key) ? files.get(call.key) : NOT_FOUND;
        }
        Matcher media = Pattern.compile("media/(\\w+)/\\d+\\.wav").matcher(call.key);
        if (media.matches() && videos.containsKey(media.group(1))) {
            return new Upload(call.key, "audio/wav", sound(videos.get(media.group(1)).seconds));
        }
        if (release != null && call.key.equals(releaseFile())) {
            return new Upload(call.key, "application/vnd.android.package-archive", releaseBytes());
        }
        if (call.key.startsWith("1.") && !PUBLIC.contains(call.key)) {
            caller(call);
        }
        switch (call.key) {
            // start and login
            case "1.0/app/start":
                return map("starts", calls(call.key).size());
            case "top/sem":
            case "top/channel":
                List<Object> channels = new ArrayList<>();
                for (Map<String, String> params : calls(call.key)) {
                    channels.add(params.get("c"));
                }
                return channels;
            case "1.0/dashboard/halls":
                return map("company", company, "hall", halls);
            case "1.0/user/vcode":
                return issueCode(call);
            case "1.0/user/login":
                return login(call);
            case "1.0/system/change_password":
                return changePassword(call);
            case "1.0/user/wxlogin":
                return wxLogin(call);
            // booking
            case "1.0/dashboard/calendar":
                return calendar(call);
            case "1.0/order/preview":
                return preview(find(bookings, call.param("order_id")));
            case "1.0/ordertemp/preview":
                return preview(find(reservations, call.param("order_id")));
            case "1.0/order/cancel":
                Map<String, Object> cancelled = find(bookings, call.param("order_id"));
                cancelled.put("status", "-1");
                cancelled.put("uptime", now());
                return "";
            case "1.0/ordertemp/cancel":
                reservations.remove(find(reservations, call.param("order_id")).get("id"));
                return "";
            case "1.0/order/ready":
                return ready(call);
            case "1.1/order/add":
                return save(call, bookings);
            case "1.0/ordertemp/add":
                return save(call, reservations);
            case "1.0/order/upload":
                return map("key", store(call));
            case "1.0/ordertemp/list":
                return reservedList(call);
            // schedule, ranking and achievements, from the bookings held
            case "1.0/mine/schedule":
                return schedule(call);
            case "1.0/mine/achieve":
                return achievements(call);
            case "1.0/dashboard/achieve_top":
                return ranking(call);
            // mine
            case "1.0/system/avatar":
                Staff staff = caller(call);
                staff.avatar = store(call);
                return map("avatar", staff.avatar, "key", staff.avatar);
            case "1.0/system/feedback":
                if (call.param("content").isEmpty()) {
                    throw new Refusal("请输入反馈内容");
                }
                Staff sender = staffByToken.get(call.param("token"));
                feedback.add(map("content", call.param("content"), "phone", call.param("phone"),
                        "username", sender == null ? null : sender.username));
                return "";
            // update, push and share reports
            case "main/update":
                return releaseInfo(call);
            case "top/count_plush":
            case "emptylog/share_onclick":
            case "user/share":
            case "user/share_fail":
                return map("count", calls(call.key).size());
            // spaces and videos
            case "top/ushare":
                return map("shares", shares.merge(call.param("vid"), 1, Integer::sum));
            case "video/get_weixin_share":
                Video shared = video(call.param("vid"));
                return map("share_pic", "", "share_title", shared.title, "share_url", baseUrl + "share/video/" + shared.vid);
            case "video/space_info":
                return spaceInfo(call.param("gcw_uid"));
            case "video/related_video":
            case "video/space_video":
                return videoPage(call);
            // player
            case "1.0/video/mp4":
                Video played = video(call.param("vid"));
                return Arrays.asList(map("url", baseUrl + "media/" + played.vid + "/1.wav", "source", "main"),
                        map("url", baseUrl + "media/" + played.vid + "/2.wav", "source", "backup"));
            case "top/uplay":
                return map("plays", ++video(call.param("vid")).plays);
            case "home/hits":
                return map("hits", ++video(call.param("vid")).hits);
            default:
                return NOT_FOUND;
        }
    }

    // ---- start and login ----

    private Staff checkPassword(String username, String password) {
        Staff staff = staffByUsername.get(username);
        if (staff == null || !staff.password.equals(password)) {
            throw new Refusal("用户名或密码错误");
        }
        return staff;
    }

    private Object issueCode(Call call) {
        Staff staff = checkPassword(call.param("username"), call.param("password"));
        String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        codeBySession.put(sessionId, String.format("%06d", random.nextInt(1000000)));
        staffBySession.put(sessionId, staff);
        lastSessionId = sessionId;
        return map("sessionid", sessionId);
    }

    private Object login(Call call) {
        Staff staff = checkPassword(call.param("username"), call.param("password"));
        String sessionId = call.param("sessionid");
        if (staffBySession.get(sessionId) != staff) {
            throw new Refusal("请重新获取验证码");
        }
        if (!call.param("vcode").equals(codeBySession.get(sessionId))) {
            throw new Refusal("验证码错误");
        }
        codeBySession.remove(sessionId);
        staffBySession.remove(sessionId);
        return map("staff", account(staff));
    }

    private Object changePassword(Call call) {
        Staff staff = caller(call);
        if (!staff.password.equals(call.param("old_password"))) {
            throw new Refusal("原密码错误");
        }
        if (call.param("new_password").isEmpty()) {
            throw new Refusal("请输入新密码");
        }
        staff.password = call.param("new_password");
        return "";
    }

    private Object wxLogin(Call call) {
        Staff staff = staffByWxCode.remove(call.param("code"));
        if (staff == null) {
            throw new Refusal("微信授权码无效");
        }
        return map("staff", account(staff));
    }

    /** Opens a session: the account that the login answers, with a new token. */
    private Map<String, Object> account(Staff staff) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        staffByToken.put(token, staff);
        return map("id", String.valueOf(staff.id), "name", staff.name, "avatar", staff.avatar, "userno", staff.userno,
                "token", token);
    }

    /** The staff member making the call, by the session token that the app's common parameters carry. */
    private Staff caller(Call call) {
        Staff staff = staffByToken.get(call.param("token"));
        if (staff == null) {
            throw new Refusal(CODE_NOT_SIGNED_IN, "请先登录");
        }
        return staff;
    }

    // ---- booking ----

    private Map<String, Object> hall(String id) {
        for (Map<String, Object> hall : halls) {
            if (String.valueOf(hall.get("id")).equals(id)) {
                return hall;
            }
        }
        throw new Refusal("宴会厅不存在");
    }

    private Map<String, Object> act(String id) {
        for (Map<String, Object> act : acts) {
            if (String.valueOf(act.get("id")).equals(id)) {
                return act;
            }
        }
        return null;
    }

    private List<Map<String, Object>> packages(Object actId) {
        List<Map<String, Object>> list = packagesByAct.get(actId);
        return list == null ? new ArrayList<>() : list;
    }

    private List<Map<String, Object>> staffList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Staff staff : staffByUsername.values()) {
            list.add(map("id", staff.id, "name", staff.name, "avatar", staff.avatar));
        }
        return list;
    }

    /** An order held and not cancelled. */
    private static Map<String, Object> find(Map<String, Map<String, Object>> store, String id) {
        Map<String, Object> order = store.get(id);
        if (order == null || "-1".equals(order.get("status"))) {
            throw new Refusal("订单不存在或已取消");
        }
        return order;
    }

    private static LocalDate day(String text) {
        try {
            String[] parts = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            throw new Refusal("请选择日期");
        }
    }

    /** Half days are counted from the epoch: morn and noon take the first half, after and even the second. */
    private static long slot(Object day, Object hour) {
        long half;
        if ("morn".equals(hour) || "noon".equals(hour)) {
            half = 0;
        } else if ("after".equals(hour) || "even".equals(hour)) {
            half = 1;
        } else {
            throw new Refusal("请选择时间段");
        }
        return day((String) day).toEpochDay() * 2 + half;
    }

    private static long firstSlot(Map<String, Object> order) {
        return slot(order.get("start_day"), order.get("start_hour"));
    }

    private static long lastSlot(Map<String, Object> order) {
        return slot(order.get("end_day"), order.get("end_hour"));
    }

    private static boolean active(Map<String, Object> order) {
        return !"-1".equals(order.get("status"));
    }

    /** Whether an order of the hall is held between two days (both included). */
    private static boolean within(Map<String, Object> order, Object hallId, LocalDate from, LocalDate to) {
        return active(order) && String.valueOf(order.get("hall_id")).equals(String.valueOf(hallId))
                && !day((String) order.get("start_day")).isAfter(to) && !day((String) order.get("end_day")).isBefore(from);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Whether an act's orders count people over a range of days (a meeting) rather than tables. */
    private static boolean ranged(Map<String, Object> act) {
        return act != null && Integer.valueOf(1).equals(act.get("ranged"));
    }

    /**
     * The period that a call asks for: start and end day and hour, the end defaulting to the start. The form sends
     * blank hours when it names no half: a changed order keeps its hours; else a blank start is the start day's first
     * half and a blank end the end day's last, under the act's names for the halves (a meeting's morn/after, else
     * noon/even).
     */
    private static Map<String, Object> period(Call call, Map<String, Object> act, Map<String, Object> order) {
        String[] halves = order != null ? new String[]{(String) order.get("start_hour"), (String) order.get("end_hour")}
                : ranged(act) ? new String[]{"morn", "after"} : new String[]{"noon", "even"};
        String startDay = day(call.param("start_day")).toString();
        String endDay = call.param("end_day").isEmpty() ? startDay : day(call.param("end_day")).toString();
        String startHour = call.param("start_hour").isEmpty() ? halves[0] : call.param("start_hour");
        String endHour = !call.param("end_hour").isEmpty() ? call.param("end_hour")
                : call.param("start_hour").isEmpty() ? halves[1] : startHour;
        Map<String, Object> period = map("start_day", startDay, "start_hour", startHour,
                "end_day", endDay, "end_hour", endHour);
        if (firstSlot(period) > lastSlot(period)) {
            throw new Refusal("开始时间不能晚于结束时间");
        }
        if (day(startDay).isBefore(LocalDate.now())) {
            throw new Refusal("开始时间不能小于当前日期");
        }
        return period;
    }

    /** Refuses a period of the hall that another booking holds. */
    private void checkFree(Object hallId, Map<String, Object> period, Object orderId) {
        for (Map<String, Object> booking : bookings.values()) {
            if (active(booking) && !booking.get("id").equals(orderId)
                    && String.valueOf(booking.get("hall_id")).equals(String.valueOf(hallId))
                    && firstSlot(booking) <= lastSlot(period) && firstSlot(period) <= lastSlot(booking)) {
                throw new Refusal("该时段已有预订");
            }
        }
    }

    private Object calendar(Call call) {
        String month = call.param("month").replace("-", "");
        LocalDate from;
        try {
            from = LocalDate.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)), 1);
        } catch (RuntimeException e) {
            throw new Refusal("月份无效");
        }
        LocalDate to = from.plusMonths(1).minusDays(1);
        Object hallId = hall(call.param("hall_id")).get("id");
        List<Map<String, Object>> orders = new ArrayList<>();
        // Reservations come first and show no deposit, so that a booking of the same half wins on the calendar.
        for (Map<String, Object> reservation : reservations.values()) {
            if (within(reservation, hallId, from, to)) {
                Map<String, Object> copy = new LinkedHashMap<>(reservation);
                copy.put("yuan", "0");
                orders.add(copy);
            }
        }
        for (Map<String, Object> booking : bookings.values()) {
            if (within(booking, hallId, from, to)) {
                orders.add(booking);
            }
        }
        return map("orders", orders);
    }

    private Object preview(Map<String, Object> order) {
        return map("order", order, "staff", staffList(), "act", acts, "packages", packages(order.get("act_id")),
                "hall", halls);
    }

    private Object ready(Call call) {
        Map<String, Object> hall = hall(call.param("hall_id"));
        Map<String, Object> act = act(call.param("act_id"));
        if (!call.param("start_day").isEmpty()) {
            checkFree(hall.get("id"), period(call, act, null), call.param("order_id"));
        }
        Map<String, Object> current = map("act_id", act == null ? 0 : act.get("id"), "act", acts,
                "packages", act == null ? new ArrayList<>() : packages(act.get("id")), "table_max", hall.get("table_max"));
        return map("staff", staffList(), "hall", halls, "current", current);
    }

    private Object save(Call call, Map<String, Map<String, Object>> store) {
        Map<String, Object> hall = hall(call.param("hall_id"));
        Map<String, Object> act = act(call.param("act_id"));
        if (act == null) {
            throw new Refusal("请选择类型");
        }
        Map<String, Object> order = call.param("order_id").isEmpty() ? null : find(store, call.param("order_id"));
        Map<String, Object> period = period(call, act, order);
        if (call.param("contact").isEmpty()) {
            throw new Refusal("请输入预订人信息");
        }
        if (call.param("phone").isEmpty()) {
            throw new Refusal("请输入手机号");
        }
        int tables = number(call.param("table_num"), 0);
        if (!ranged(act) && tables > (Integer) hall.get("table_max")) {
            throw new Refusal("不能大于最大桌数" + hall.get("table_max"));
        }
        if (store == bookings) {
            checkFree(hall.get("id"), period, order == null ? null : order.get("id"));
        }
        Staff staff = null;
        for (Staff each : staffByUsername.values()) {
            if (String.valueOf(each.id).equals(call.param("staffid"))) {
                staff = each;
            }
        }
        if (staff == null) {
            staff = caller(call);
        }
        if (order == null) {
            order = map("id", String.valueOf(nextOrderId++), "ctime", now(), "status", "0");
            store.put((String) order.get("id"), order);
        }
        order.putAll(period);
        List<Object> photos = new ArrayList<>();
        if (!call.param("files").isEmpty()) {
            for (Object photo : (List<?>) new JsonReader(call.param("files")).value()) {
                Map<?, ?> fields = (Map<?, ?>) photo;
                photos.add(map("type", fields.get("type"), "title", fields.get("title"), "file", fields.get("key")));
            }
        }
        // The app sends the sex under a key of its own: either "sex" or a blank one.
        String sex = call.params.containsKey("sex") ? call.param("sex") : call.param("");
        order.putAll(map("act_id", act.get("id"), "act_name", act.get("name"), "company_id", String.valueOf(company.get("id")),
                "contact", call.param("contact"), "content", call.param("content"), "customer_id", "",
                "start_date", period.get("start_day"), "end_date", period.get("end_day"), "files", photos,
                "hall_id", hall.get("id"), "hall_name", hall.get("name"), "keeper_id", staff.id, "staff_id", staff.id,
                "staff_name", staff.name, "modify_allow", 1, "cancel_allow", 1, "money_type", "",
                "package_id", call.param("package_id").isEmpty() ? null : number(call.param("package_id"), 0),
                "phone", call.param("phone"), "sex", number(sex, 1),
                "smonth", ((String) period.get("start_day")).substring(0, 7).replace("-", ""),
                "table_num", call.param("table_num"), "uptime", now(),
                "yuan", call.param("yuan").isEmpty() ? "0" : call.param("yuan")));
        return "";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Object reservedList(Call call) {
        LocalDate date = day(call.param("start_day"));
        Object hallId = hall(call.param("hall_id")).get("id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> reservation : reservations.values()) {
            if (within(reservation, hallId, date, date)) {
                list.add(reservation);
            }
        }
        return map("list", list);
    }

    /** Keeps the call's uploaded file and answers the URL that serves it. */
    private String store(Call call) {
        if (call.uploads.isEmpty()) {
            throw new Refusal("请选择图片");
        }
        Upload upload = call.uploads.get(0);
        String name = upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "files/" + (files.size() + 1) + "-" + name;
        files.put(path, upload);
        return baseUrl + path;
    }

    // ---- schedule, ranking and achievements ----

    /**
     * The days that a list asks for: a count of days, or "yyyyMMdd-yyyyMMdd"; with "month", "quarter" or "year",
     * the current one; null for all time. Counted days run forward from today, or back to it when past.
     */
    private static LocalDate[] days(String value, boolean past) {
        LocalDate today = LocalDate.now();
        try {
            if (value.isEmpty()) {
                return null;
            } else if (value.matches("\\d{8}-\\d{8}")) {
                LocalDate[] range = {LocalDate.parse(value.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE),
                        LocalDate.parse(value.substring(9), DateTimeFormatter.BASIC_ISO_DATE)};
                if (range[0].isAfter(range[1])) {
                    throw new Refusal("开始时间不能晚于结束时间");
                }
                return range;
            } else if (value.equals("month")) {
                return new LocalDate[]{today.withDayOfMonth(1), today.withDayOfMonth(1).plusMonths(1).minusDays(1)};
            } else if (value.equals("quarter")) {
                LocalDate first = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
                return new LocalDate[]{first, first.plusMonths(3).minusDays(1)};
            } else if (value.equals("year")) {
                return new LocalDate[]{today.withDayOfYear(1), today.withDayOfYear(1).plusYears(1).minusDays(1)};
            }
            int count = Integer.parseInt(value);
            return past ? new LocalDate[]{today.minusDays(count - 1), today} : new LocalDate[]{today, today.plusDays(count - 1)};
        } catch (NumberFormatException | java.time.DateTimeException e) {
            throw new Refusal("时间范围无效");
        }
    }

    private static LocalDate created(Map<String, Object> order) {
        return Instant.ofEpochSecond(Long.parseLong((String) order.get("ctime"))).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean between(LocalDate date, LocalDate[] days) {
        return days == null || !date.isBefore(days[0]) && !date.isAfter(days[1]);
    }

    /** Whether a booking is of the staff member asked for ("" for all) and holds the search text. */
    private static boolean matches(Map<String, Object> order, Call call) {
        String staffId = call.param("r_staff_id");
        String search = call.param("search_val");
        return (staffId.isEmpty() || staffId.equals(String.valueOf(order.get("staff_id"))))
                && (search.isEmpty() || (order.get("contact") + " " + order.get("phone") + " " + order.get("hall_name") + " "
                + order.get("act_name") + " " + order.get("content")).contains(search));
    }

    private static double amount(Object text) {
        try {
            return Double.parseDouble(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The bookings held whose days meet the range, soonest first. */
    private Object schedule(Call call) {
        LocalDate[] days = days(call.param("stime").isEmpty() ? "7" : call.param("stime"), false);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> booking : bookings.values()) {
            if (active(booking) && matches(booking, call) && !day((String) booking.get("start_day")).isAfter(days[1])
                    && !day((String) booking.get("end_day")).isBefore(days[0])) {
                orders.add(booking);
            }
        }
        orders.sort(Comparator.comparingLong(ApiStandIn::firstSlot));
        return map("orders", orders, "staff", staffList());
    }

    /** The bookings made in the range, cancelled ones included (status "-1"), newest first, and the totals of the others. */
    private Object achievements(Call call) {
        LocalDate[] days = days(call.param("stime"), true);
        List<Map<String, Object>> orders = new ArrayList<>();
        int sessions = 0;
        int tables = 0;
        double deposit = 0;
        for (Map<String, Object> booking : bookings.values()) {
            if (between(created(booking), days) && matches(booking, call)) {
                orders.add(0, booking);
                if (active(booking)) {
                    sessions++;
                    tables += (int) amount(booking.get("table_num"));
                    deposit += amount(booking.get("yuan"));
                }
            }
        }
        return map("orders", orders, "staff", staffList(),
                "stat", map("hall_total", sessions, "table_total", tables, "yuan_total", (int) deposit));
    }

    /** The staff ranked by the bookings they made in the last days: case 1 tables, 2 sessions, 3 deposit. */
    private Object ranking(Call call) {
        Staff caller = caller(call);
        LocalDate[] days = days(call.param("day").isEmpty() ? "7" : call.param("day"), true);
        Map<Integer, Double> totals = new HashMap<>();
        for (Map<String, Object> booking : bookings.values()) {
            if (active(booking) && between(created(booking), days)) {
                double value = "2".equals(call.param("case")) ? 1
                        : "3".equals(call.param("case")) ? amount(booking.get("yuan")) : amount(booking.get("table_num"));
                totals.merge((Integer) booking.get("staff_id"), value, Double::sum);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Staff staff : staffByUsername.values()) {
            if (totals.containsKey(staff.id)) {
                list.add(map("staff_id", staff.id, "staff_name", staff.name, "avatar", staff.avatar,
                        "num", String.valueOf(totals.get(staff.id).intValue()), "mine", staff == caller ? 1 : 0));
            }
        }
        list.sort(Comparator.comparingDouble(row -> -totals.get((Integer) row.get("staff_id"))));
        return map("list", list);
    }

    // ---- spaces and videos ----

    private Video video(String vid) {
        Video video = videos.get(vid);
        if (video == null) {
            throw new Refusal("视频不存在");
        }
        return video;
    }

    private Object spaceInfo(String uid) {
        Map<String, Object> user = spaceUsers.get(uid);
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        int count = 0;
        int hits = 0;
        for (Video video : videos.values()) {
            if (video.uid.equals(uid)) {
                count++;
                hits += video.hits;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.putAll(map("uid", uid, "user_hits", String.valueOf(hits), "video_num", count, "share_pic", user.get("avatar"),
                "share_title", user.get("name") + "的作品", "share_url", baseUrl + "share/space/" + uid));
        return info;
    }

    /** A page of a space's videos (gcw_uid), or of the videos besides one (vid), its uploader's first. */
    private Object videoPage(Call call) {
        List<Video> list = new ArrayList<>();
        if (call.key.equals("video/space_video")) {
            for (Video video : videos.values()) {
                if (video.uid.equals(call.param("gcw_uid"))) {
                    list.add(video);
                }
            }
        } else {
            Video current = video(call.param("vid"));
            for (Video video : videos.values()) {
                if (video != current && video.uid.equals(current.uid)) {
                    list.add(video);
                }
            }
            for (Video video : videos.values()) {
                if (!video.uid.equals(current.uid)) {
                    list.add(video);
                }
            }
        }
        int from = Math.min(list.size(), (Math.max(number(call.param("page"), 1), 1) - 1) * PAGE_SIZE);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Video video : list.subList(from, Math.min(list.size(), from + PAGE_SIZE))) {
            page.add(map("vid", video.vid, "uid", video.uid, "title", video.title,
                    "duration", String.format("%02d:%02d", video.seconds / 60, video.seconds % 60), "pic", "",
                    "name", spaceUsers.get(video.uid).get("name"), "hits_total", String.valueOf(video.hits)));
        }
        return page;
    }

    /** A playable file of the video's length: silent 8 kHz 8-bit mono WAV. */
    private static byte[] sound(int seconds) {
        int size = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }

    // ---- update ----

    private String releaseFile() {
        return "download/app-" + release.get("version") + ".apk";
    }

    /** The release's download: made of the version's text repeated to 256 KB, so that a download shows progress. */
    private byte[] releaseBytes() {
        byte[] pattern = releaseFile().getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[256 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        return bytes;
    }

    /** The release held, newVersion "0" when there is none or the client (by its "version" parameter) has it already. */
    private Object releaseInfo(Call call) {
        String clientVersion = call.param("version");
        if (release == null || !clientVersion.isEmpty() && compareVersions(clientVersion, (String) release.get("version")) >= 0) {
            return map("newVersion", "0");
        }
        Map<String, Object> info = new LinkedHashMap<>(release);
        info.put("newVersion", release.get("version"));
        info.put("url", baseUrl + releaseFile());
        return info;
    }

    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = (i < a.length ? number(a[i], 0) : 0) - (i < b.length ? number(b[i], 0) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    // ---- parsing and writing ----

    private static Map<String, String> parseQuery(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            // The first value counts: a path's own mod and ac come before the ones a map adds.
            params.putIfAbsent(name, equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Reads JSON text that the app sends in a form field (an order's photos); numbers stay text. */
    static class JsonReader {
        private final String text;
        private int position;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(position);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                position++;
                skipSpace();
                if (text.charAt(position) == '}') {
                    position++;
                    return map;
                }
                do {
                    String key = (String) value();
                    skipSpace();
                    position++; // the colon
                    map.put(key, value());
                    skipSpace();
                } while (text.charAt(position++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                position++;
                skipSpace();
                if (text.charAt(position) == ']') {
                    position++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (text.charAt(position++) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                position++;
                while ((c = text.charAt(position++)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(position++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(position, position + 4), 16);
                            position += 4;
                        } else if (c == 'n') {
                            c = '\n';
                        } else if (c == 't') {
                            c = '\t';
                        } else if (c == 'r') {
                            c = '\r';
                        }
                    }
                    out.append(c);
                }
                return out.toString();
            }
            int start = position;
            while (position < text.length() && ",}] \t\r\n".indexOf(text.charAt(position)) < 0) {
                position++;
            }
            String word = text.substring(start, position);
            return "null".equals(word) ? null : "true".equals(word) ? (Object) true : "false".equals(word) ? (Object) false : word;
        }

        private void skipSpace() {
            while (Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private static void parseMultipart(byte[] body, String contentType, Call call) {
        Matcher matcher = BOUNDARY.matcher(contentType);
        if (!matcher.find()) {
            return;
        }
        byte[] separator = ("--" + matcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, separator, 0);
        while (position >= 0) {
            int start = position + separator.length + 2;
            int next = indexOf(body, separator, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename == null) {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                call.uploads.add(new Upload(filename, type.find() ? type.group(1) : "application/octet-stream", content));
            }
            position = next;
        }
    }

    private static String headerValue(String headers, String name) {
        Matcher matcher = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.charAt(out.length() - 1) != '{') {
                    out.append(',');
                }
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            for (Object item : (Collection<?>) value) {
                if (out.charAt(out.length() - 1) != '[') {
                    out.append(',');
                }
                writeJson(out, item);
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
