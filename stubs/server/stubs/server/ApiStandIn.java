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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

    /** A refused call: its message goes back with CODE_REFUSED. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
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
        final String token;

        Staff(int id, String username, String password, String name, String userno, String token) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.name = name;
            this.userno = userno;
            this.token = token;
        }

        Map<String, Object> account() {
            return map("id", id, "staff_id", id, "name", name, "userno", userno, "avatar", avatar,
                    "phone", username, "token", token);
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
    private Staff signedIn;
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();

    public ApiStandIn() {
        halls.add(map("id", 1, "name", "金色大厅", "table_max", 60));
        halls.add(map("id", 2, "name", "银河厅", "table_max", 30));
        halls.add(map("id", 3, "name", "玉兰厅", "table_max", 12));
        addStaff(new Staff(1, "13800000001", "123456", "张敏", "S001", "token-1"));
        addStaff(new Staff(2, "13800000002", "654321", "李强", "S002", "token-2"));
        addStaff(new Staff(3, "13800000003", "888888", "王芳", "S003", "token-3"));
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

    /** Takes a staff member as signed in, as a successful login does. */
    public synchronized void signIn(String username) {
        signedIn = staffByUsername.get(username);
    }

    /** The username of the staff member signed in last, or null. */
    public synchronized String signedInUser() {
        return signedIn == null ? null : signedIn.username;
    }

    /** The parameters of every call to an endpoint, oldest first; the key is the path ("1.0/app/start") or "mod/ac". */
    public synchronized List<Map<String, String>> calls(String key) {
        List<Map<String, String>> list = calls.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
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
            code = CODE_REFUSED;
            message = refusal.getMessage();
            data = null;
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

    private Object answer(Call call) {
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
        signedIn = staff;
        return map("staff", staff.account());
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
        signedIn = staff;
        return map("staff", staff.account());
    }

    /** The staff member making the call: by the "token" or "staff_id" parameter when sent, else the one signed in last. */
    private Staff caller(Call call) {
        for (Staff staff : staffByUsername.values()) {
            if (staff.token.equals(call.param("token")) || String.valueOf(staff.id).equals(call.param("staff_id"))) {
                return staff;
            }
        }
        if (signedIn == null) {
            throw new Refusal("请先登录");
        }
        return signedIn;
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
