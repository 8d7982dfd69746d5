/*
 * Stand-in for the app's server (AppConfig.BASE_URL, base path /app/): a small HTTP server on the
 * JDK's com.sun.net.httpserver, no other dependencies. It stores and serves what is in its data
 * folder; nothing is canned.
 *
 *   java stubs/server/com/cytatra/stub/StubServer.java 8765 /path/to/data
 *
 * Data folder:
 *   templates/<id>.txt        label files (the JSON LabelJsonUtil.saveLabel writes); id = file name
 *                             without ".txt". System templates are put here by hand, uploads land here.
 *   system_categories.json    the system groups: [{"group name": ["id", ...]}, ...]
 *   accounts/<account>.json   an account's cloud groups, same shape (written by the server)
 *   announcements/<languageId>.txt   the announcement for a language id
 *   feedback.txt              feedback, one JSON object a line (appended)
 *
 * Endpoints (form fields as multipart/form-data, as HttpClient sends them, or url-encoded):
 *   POST userLogin      accountNumber, password -> content {"userTemp": <account groups>,
 *                       "systemTemp": <system groups>}; sets the session cookie. A new account
 *                       starts with the system group names, empty.
 *   POST selectTempMsg  tempIds "1,2" -> content [{templateUrl, templateName, templateWidth,
 *                       templateHeight, templateImage}] of the stored templates
 *   GET  template/<file>  the template file itself
 *   POST uploadTemp     (logged in) renewalTemp = the account's groups with -1000 where the new
 *                       template goes, file part "temp" = the label -> stored as a new template,
 *                       its id put in place of -1000; content = the new groups, kept for the account
 *   POST pushInfo       languageId -> content = the announcement
 *   POST submitFeedbackInfo  telephoneNumber, feedBackInfo, feedBackTerminal -> appended
 * Answers are JSON {"code": ..., "msg": ..., "content": ...}: 200 = done, -1 = not logged in.
 * Anything else (the licence check "judge" among them) gets a 404 with no body.
 */
package com.cytatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** The upload endpoint; CloudManager.UPLOAD_ENDPOINT names the same. */
    public static final String UPLOAD_ENDPOINT = "uploadTemp";
    private static final String BASE = "/app/";
    private static final String TEMPLATE_PATH = "template/";
    private static final String SESSION_COOKIE = "SID";
    private static final String NEW_TEMPLATE_MARK = "-1000";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "data");
        StubServer stub = start(port, data);
        System.out.println("Server stand-in on http://127.0.0.1:" + stub.getPort() + BASE + " data " + data.getAbsolutePath());
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "templates").mkdirs();
        new File(dataDir, "accounts").mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext(BASE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendJson(exchange, answer(500, String.valueOf(e), null), null);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base address the app's AppConfig.BASE_URL points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE.length());
        if (name.startsWith(TEMPLATE_PATH)) {
            serveTemplate(exchange, name.substring(TEMPLATE_PATH.length()));
            return;
        }
        Map<String, Part> form = readForm(exchange);
        if (name.equals("userLogin")) {
            login(exchange, form);
        } else if (name.equals("selectTempMsg")) {
            sendJson(exchange, answer(200, "ok", templateList(text(form, "tempIds"), exchange)), null);
        } else if (name.equals(UPLOAD_ENDPOINT)) {
            upload(exchange, form);
        } else if (name.equals("pushInfo")) {
            announcement(exchange, form);
        } else if (name.equals("submitFeedbackInfo")) {
            feedback(exchange, form);
        } else {
            // Not served (the app's licence check among them): no body, which the app takes as
            // no answer.
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** The same rule as the app's LoginManager.isValidCredentials. */
    static boolean isValidCredentials(String account, String password) {
        if (account == null) {
            return false;
        }
        if (account.equals("ACME")) {
            return true;
        }
        return !account.replace(" ", "").equals("") && password != null && !password.trim().equals("");
    }

    private void login(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String account = text(form, "accountNumber");
        if (!isValidCredentials(account, text(form, "password"))) {
            sendJson(exchange, answer(400, "account or password missing", null), null);
            return;
        }
        Object systemGroups = systemGroups();
        File accountFile = accountFile(account);
        Object userGroups;
        if (accountFile.exists()) {
            userGroups = Json.parse(read(accountFile));
        } else {
            userGroups = emptyGroupsLike(systemGroups);
            write(accountFile, Json.write(userGroups));
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("userTemp", userGroups);
        content.put("systemTemp", systemGroups);
        sendJson(exchange, answer(200, "ok", content), SESSION_COOKIE + "=" + session + "; Path=/");
    }

    private List<Object> templateList(String tempIds, HttpExchange exchange) throws IOException {
        List<Object> list = new ArrayList<>();
        if (tempIds == null) {
            return list;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + BASE + TEMPLATE_PATH;
        for (String id : tempIds.split(",")) {
            id = id.trim();
            File file = templateFile(id);
            if (id.isEmpty() || !file.isFile()) {
                continue;
            }
            Object parsed;
            try {
                parsed = Json.parse(read(file));
            } catch (RuntimeException e) {
                continue;       // not a label file
            }
            if (!(parsed instanceof Map)) {
                continue;
            }
            Map<?, ?> label = (Map<?, ?>) parsed;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("templateUrl", base + file.getName());
            item.put("templateName", label.containsKey("labelName") ? String.valueOf(label.get("labelName")) : id);
            item.put("templateWidth", Math.round(number(label.get("width"))));
            item.put("templateHeight", Math.round(number(label.get("height"))));
            Object image = label.get("labelViewBack");
            item.put("templateImage", image != null ? String.valueOf(image) : "");
            list.add(item);
        }
        return list;
    }

    private void serveTemplate(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(new File(dataDir, "templates"), fileName);
        if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        send(exchange, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()), null);
    }

    private void upload(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String account = sessionAccount(exchange);
        if (account == null) {
            sendJson(exchange, answer(-1, "not logged in", null), null);
            return;
        }
        Part file = form.get("temp");
        String renewal = text(form, "renewalTemp");
        if (file == null || file.fileName == null || renewal == null) {
            sendJson(exchange, answer(400, "renewalTemp and the file part temp are needed", null), null);
            return;
        }
        Object label;
        Object groups;
        try {
            label = Json.parse(new String(file.data, StandardCharsets.UTF_8));
            groups = Json.parse(renewal);
        } catch (RuntimeException e) {
            sendJson(exchange, answer(400, "not JSON: " + e.getMessage(), null), null);
            return;
        }
        if (!(label instanceof Map) || !(groups instanceof List)) {
            sendJson(exchange, answer(400, "not a label file or not a group list", null), null);
            return;
        }
        synchronized (this) {
            String id = nextTemplateId();
            if (!replaceMark(groups, id)) {
                sendJson(exchange, answer(400, "no " + NEW_TEMPLATE_MARK + " in renewalTemp", null), null);
                return;
            }
            Files.write(templateFile(id).toPath(), file.data);
            write(accountFile(account), Json.write(groups));
        }
        sendJson(exchange, answer(200, "ok", groups), null);
    }

    private void announcement(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String language = text(form, "languageId");
        File file = new File(new File(dataDir, "announcements"), (language == null ? "" : language.trim()) + ".txt");
        if (language == null || !language.trim().matches("-?\\d+") || !file.isFile()) {
            sendJson(exchange, answer(404, "no announcement", null), null);
            return;
        }
        sendJson(exchange, answer(200, "ok", read(file).replaceAll("\\s+$", "")), null);
    }

    private void feedback(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String info = text(form, "feedBackInfo");
        if (info == null || info.trim().isEmpty()) {
            sendJson(exchange, answer(400, "feedBackInfo is empty", null), null);
            return;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("time", System.currentTimeMillis());
        entry.put("account", sessionAccount(exchange));
        entry.put("telephoneNumber", text(form, "telephoneNumber"));
        entry.put("feedBackInfo", info);
        entry.put("feedBackTerminal", text(form, "feedBackTerminal"));
        synchronized (this) {
            Files.write(new File(dataDir, "feedback.txt").toPath(),
                    (Json.write(entry) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        sendJson(exchange, answer(200, "ok", null), null);
    }

    // ---- data ----

    private Object systemGroups() throws IOException {
        File file = new File(dataDir, "system_categories.json");
        return file.isFile() ? Json.parse(read(file)) : new ArrayList<Object>();
    }

    /** The group names of the given groups, each with no templates. */
    private static List<Object> emptyGroupsLike(Object groups) {
        List<Object> result = new ArrayList<>();
        if (groups instanceof List) {
            for (Object group : (List<?>) groups) {
                if (group instanceof Map) {
                    for (Object key : ((Map<?, ?>) group).keySet()) {
                        Map<String, Object> empty = new LinkedHashMap<>();
                        empty.put(String.valueOf(key), new ArrayList<Object>());
                        result.add(empty);
                    }
                }
            }
        }
        return result;
    }

    /** Puts the id in place of each -1000 (number or text) in the group lists. */
    @SuppressWarnings("unchecked")
    private static boolean replaceMark(Object groups, String id) {
        boolean found = false;
        for (Object group : (List<?>) groups) {
            if (!(group instanceof Map)) {
                continue;
            }
            for (Object ids : ((Map<?, ?>) group).values()) {
                if (!(ids instanceof List)) {
                    continue;
                }
                List<Object> list = (List<Object>) ids;
                for (int i = 0; i < list.size(); i++) {
                    Object value = list.get(i);
                    if (value != null && (value.equals(NEW_TEMPLATE_MARK)
                            || (value instanceof Number && ((Number) value).doubleValue() == -1000))) {
                        list.set(i, id);
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    /** One more than the largest numeric template id. */
    private String nextTemplateId() {
        long max = 0;
        String[] names = new File(dataDir, "templates").list();
        if (names != null) {
            for (String name : names) {
                String id = name.endsWith(".txt") ? name.substring(0, name.length() - 4) : name;
                if (id.matches("\\d{1,15}")) {
                    max = Math.max(max, Long.parseLong(id));
                }
            }
        }
        return String.valueOf(max + 1);
    }

    private File templateFile(String id) {
        return new File(new File(dataDir, "templates"), id.replace("/", "_").replace("..", "_") + ".txt");
    }

    private File accountFile(String account) throws IOException {
        return new File(new File(dataDir, "accounts"), URLEncoder.encode(account, "UTF-8") + ".json");
    }

    private String sessionAccount(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private static Map<String, Object> answer(int code, String msg, Object content) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (content != null) {
            answer.put("content", content);
        }
        return answer;
    }

    private static void sendJson(HttpExchange exchange, Object body, String cookie) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8), cookie);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String cookie) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A form field or file part. */
    static class Part {
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? null : part.text();
    }

    /** The query fields and the body fields (multipart or url-encoded). */
    private static Map<String, Part> readForm(HttpExchange exchange) throws IOException {
        Map<String, Part> form = new HashMap<>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            String boundary = null;
            for (String param : type.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary != null) {
                parseMultipart(body, boundary, form);
            }
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void parseUrlEncoded(String text, Map<String, Part> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            Part part = new Part();
            part.data = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), part);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Part> form) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;      // closing delimiter
            }
            start += 2;     // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;     // CRLF before the next delimiter
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                }
            }
            if (name != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                form.put(name, part);
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String param : line.split(";")) {
            param = param.trim();
            if (param.startsWith(key + "=")) {
                String value = param.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- JSON (objects as LinkedHashMap, arrays as ArrayList) ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != p.s.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            }
            String number = s.substring(start, i);
            if (number.matches("-?\\d{1,18}")) {
                return Long.parseLong(number);
            }
            return Double.parseDouble(number);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object value, StringBuilder b) {
            if (value == null) {
                b.append("null");
            } else if (value instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (value instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                b.append(value);
            } else {
                quote(String.valueOf(value), b);
            }
        }

        private static void quote(String text, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
