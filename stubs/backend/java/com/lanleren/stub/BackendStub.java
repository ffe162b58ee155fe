/*
 * HTTP requests come in on daemon pool threads; handle() splits off the last path segment and
 * decodes the query into a case-insensitive map with trimmed values, and the synchronized answer()
 * dispatches on that segment, so requests and the synchronized Java test hooks take the same
 * instance lock while they read and change the JSON store. A user's balance is not stored: it is
 * the sum of the Amt fields of that user's transactions dated up to a given day, so redeeming and
 * booking on credit work by appending negative transactions. answer() gives null for unknown
 * paths, which becomes a 404, and any IllegalArgumentException in handling becomes a 400.
 */
package com.lanleren.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had here. It is NOT the real service.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers the app's *.aspx paths,
 * matched by their last path segment (case-insensitive; the host in the app's URLs does not matter), from an
 * in-memory data store. The store is seeded from the classpath resource /backend-seed.json and changed by each
 * write (registration, redeem, booking, uninstall report, challenge complete, message read, push token); every
 * answer is computed from the store and the request. /files/NAME serves the classpath resource /files/NAME.
 * No SMS gateway: Get_otp prints "SMS to MOBILE: CODE". The pro-code check always refuses; a user becomes pro
 * only through the Java call makePro(mobile), never over HTTP or from the seed file.
 */
public final class BackendStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> FILE_KEYS = new HashSet<>(Arrays.asList(
            "Logo", "Banner", "Thumbnail", "FilePath", "Pic", "Image", "Header_Img", "Logo_url"));
    private static final String[] APP_ROW = {"id", "Liner", "Title", "Logo", "Url", "Points", "Pkgname", "Banner"};
    private static final String[] TRIP_ROW = {"Trip_Id", "Title", "Duration", "Thumbnail", "Header_Img", "Itinerary",
            "Hotel_Details", "Inclusions", "Exclusions", "Package_price", "Package_price_child", "Cashback"};
    private static final String[] MEDIA_ROW = {"Title", "Thumbnail", "FilePath", "Url"};
    private static final String[] INSTALL_ROW = {"Id", "App_Name", "PKG_Name", "Logo_url", "Install_Date",
            "Is_Verified", "IsUninstall", "Install_Time"};
    private static final long OTP_MILLIS = 5 * 60 * 1000;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final JsonObject db;
    private final Set<String> pro = new HashSet<>();               // user Ids; only makePro adds
    private final Map<String, String> otpCode = new HashMap<>();   // mobile -> last code
    private final Map<String, Long> otpExpiry = new HashMap<>();   // mobile -> expiry millis

    private BackendStub(int port) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /backend-seed.json not found");
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastOtp(String mobile) { return otpCode.get(mobile); }

    public synchronized void expireOtp(String mobile) {
        if (otpExpiry.containsKey(mobile)) otpExpiry.put(mobile, 0L);
    }

    public synchronized void makePro(String mobile) { pro.add(s(known(mobile), "Id")); }

    /** The user finished the challenge (as challenge_complete.aspx records it). */
    public synchronized void completeChallenge(String mobile) { known(mobile).addProperty("Challenge", "1"); }

    /** The server blocks the user (Active 0). */
    public synchronized void block(String mobile) { known(mobile).addProperty("Active", "0"); }

    /** The server no longer knows the user (the account was deleted). */
    public synchronized void remove(String mobile) { list("users").remove(known(mobile)); }

    public synchronized String token(String mobile) {
        JsonObject u = find("users", "Mobile_No", mobile);
        return u == null || !u.has("Token") ? null : s(u, "Token");
    }

    public synchronized int balance(String mobile) { return balance(known(mobile), today()); }

    public synchronized int unreadCount(String mobile) { return unread(known(mobile)); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.toLowerCase(Locale.ROOT).startsWith("/files/")) {
                InputStream in = name.matches("[\\w-]+\\.\\w+") ? BackendStub.class.getResourceAsStream("/files/" + name) : null;
                if (in == null) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream i = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = i.read(buf)) > 0; ) bytes.write(buf, 0, n);
                }
                String ext = name.substring(name.lastIndexOf('.') + 1);
                send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("wav") ? "audio/wav" : "audio/mpeg", bytes.toByteArray());
                return;
            }
            JsonObject answer = answer(name.toLowerCase(Locale.ROOT), query(ex.getRequestURI().getRawQuery()));
            if (answer == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "bad request");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8").trim());
            }
        }
        return q;
    }

    // ---- the paths: one answer per request, computed from the store ----

    private synchronized JsonObject answer(String path, Map<String, String> q) {
        String mobile = q.getOrDefault("mobileno", q.getOrDefault("mobile", ""));
        JsonObject user = find("users", "Mobile_No", mobile);
        switch (path) {
            case "get_otp.aspx": {
                if (!mobile.matches("\\d+")) return message("0");
                String code = String.valueOf(1000 + random.nextInt(999000));   // 4 to 6 digits
                otpCode.put(mobile, code);
                otpExpiry.put(mobile, System.currentTimeMillis() + OTP_MILLIS);
                System.out.println("SMS to " + mobile + ": " + code);
                return message("1");
            }
            case "check_otp.aspx": {
                boolean match = !mobile.isEmpty() && q.getOrDefault("otp", "").equals(otpCode.get(mobile));
                return message(!match ? "0" : System.currentTimeMillis() > otpExpiry.get(mobile) ? "2" : "1");
            }
            case "registration.aspx":
                return obj("Status", register(q, mobile, user));
            case "loginuser.aspx": {
                if (user == null || !s(user, "Password").equals(q.getOrDefault("password", ""))) return obj("Status", "0");
                JsonObject sp = find("users", "Id", s(user, "Under_id"));
                return obj("Status", "1", "User", arr(obj("Name", s(user, "Name"), "Id", s(user, "Id"),
                        "Mobile_No", s(user, "Mobile_No"), "Under_id", s(user, "Under_id"),
                        "S_Name", sp == null ? "" : s(sp, "Name"), "S_Mobile_No", sp == null ? "" : s(sp, "Mobile_No"))));
            }
            case "checkpro.aspx":   // a licence check: the stand-in refuses every code
                return user == null ? obj("Status", "0") : obj("Status", "1", "User", arr(obj("Pro_Check", "0")));
            case "challenge_status.aspx":
                return user == null ? obj("Status", "0", "User", arr(obj("MsgCount", "0", "Pro_Status", "0", "Active", "0")))
                        : obj("Status", flag(s(user, "Challenge")), "User", arr(obj("MsgCount", String.valueOf(unread(user)),
                        "Pro_Status", pro.contains(s(user, "Id")) ? "1" : "0", "Active", flag(s(user, "Active")))));
            case "challenge_complete.aspx":
                if (user == null) return obj("Status", "0");
                user.addProperty("Challenge", "1");
                return obj("Status", "1");
            case "chalengelist.aspx":
                return obj("Status", "1", "challenge", rows(list("challenge"), APP_ROW));
            case "monthllyapp.aspx":
                return obj("Status", "1", "challenge", rows(list("monthly"), APP_ROW));
            case "wekllyapp.aspx":
                return obj("Status", "1", "challenge", rows(list("weekly"), APP_ROW));
            case "instruction.aspx": {
                JsonArray titles = db.getAsJsonObject("instructions").getAsJsonArray(q.getOrDefault("App_id", ""));
                if (titles == null || titles.size() == 0) return obj("Status", "0");
                JsonArray out = new JsonArray();
                for (JsonElement t : titles) out.add(obj("title", t.getAsString()));
                return obj("Status", "1", "Instruction", out);
            }
            case "app_install.aspx": {
                JsonArray out = rows(mine("installs", user), INSTALL_ROW);
                return out.size() == 0 ? obj("Status", "0") : obj("Status", "1", "Msg", out);
            }
            case "app_uninstall_update.aspx": {
                if (user == null) return obj("Status", "0");
                List<String> ids = Arrays.asList(q.getOrDefault("appids", "").split("\\s*,\\s*"));
                for (JsonObject r : mine("installs", user)) if (ids.contains(s(r, "Id"))) r.addProperty("IsUninstall", "1");
                return obj("Status", "1");
            }
            case "dateearning.aspx": {
                String date = q.getOrDefault("Refdate", "");
                if (user == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) return obj("Status", "0");
                return obj("Status", "1", "TotamAmnt", arr(obj("TotalPndgAmnt", String.valueOf(balance(user, date)))));
            }
            case "redim.aspx": {
                String amount = q.getOrDefault("Amnt", "");
                if (user == null || !amount.matches("\\d{1,9}")) return obj("Status", "0");
                int a = Integer.parseInt(amount);
                if (a <= 0 || a > balance(user, today())) return obj("Status", "0");
                addTransaction(user, -a, "Redeem request");
                return obj("Status", "1");
            }
            case "show_transection.aspx": {
                if (user == null) return obj("Status", 0);
                JsonArray out = new JsonArray();
                for (JsonObject t : newestFirst(mine("transactions", user), "Date"))
                    out.add(obj("Date", s(t, "Date"), "Amt", s(t, "Amt"), "Remark", s(t, "Remark")));
                return obj("Status", 1, "Msg", out);
            }
            case "travel.aspx":
                return obj("Status", 1, "Domestic", rows(list("Domestic"), TRIP_ROW), "International", rows(list("International"), TRIP_ROW));
            case "travel_book.aspx":
                return obj("Status", book(q, user));
            case "insurance.aspx":
                return obj("Status", 1, "challenge", rows(list("insurance"), "id", "Title", "Liner", "Logo", "Url"));
            case "user_msg.aspx": {
                if (user == null) return obj("Status", "0");
                JsonArray out = new JsonArray();
                for (JsonObject m : newestFirst(mine("messages", user), "Msg_Date")) {
                    out.add(pick(m, "Msg_Date", "Msg", "Pic"));
                    m.addProperty("Read", "1");
                }
                return obj("Status", "1", "Msg", out);
            }
            case "motivate.aspx":
                return obj("Status", 1, "Poster", rows(list("Poster"), MEDIA_ROW), "Audio", rows(list("Audio"), MEDIA_ROW),
                        "Video", rows(list("Video"), MEDIA_ROW));
            case "my_network.aspx":
                return network(user);
            case "shopping.aspx":
                return obj("Status", 1, "challenge", rows(list("shopping"), "id", "Title", "Liner", "Logo", "Url", "Pkgname"));
            case "promotion.aspx":
                return obj("Status", "1", "Template", rows(list("templates"), "id", "Title", "Text", "Image"));
            case "gcm_register.aspx": {
                String token = q.getOrDefault("token", "");
                if (user == null || token.isEmpty()) return obj("Status", "0");
                user.addProperty("Token", token);
                return obj("Status", "1");
            }
            default:
                return null;
        }
    }

    /** Registration refusals in the order of the app's codes: 0 mobile taken, 2 sponsor unknown, 3 IP used, 5 IMEI used. */
    private String register(Map<String, String> q, String mobile, JsonObject existing) {
        String ip = q.getOrDefault("IPAdd", ""), imei = q.getOrDefault("imei", ""), id = q.getOrDefault("userId", "");
        String name = q.getOrDefault("userName", ""), password = q.getOrDefault("password", "");
        JsonObject sponsor = find("users", "Id", q.getOrDefault("Acc_Usr_Id", ""));
        if (existing != null) return "0";
        if (sponsor == null) return "2";
        if (!ip.isEmpty() && find("users", "IP", ip) != null) return "3";
        if (!imei.isEmpty() && find("users", "IMEI", imei) != null) return "5";
        if (!mobile.matches("\\d+") || name.isEmpty() || password.isEmpty() || find("users", "Id", id) != null) return "6";
        for (int n = 1001; id.isEmpty(); n++) if (find("users", "Id", "JC" + n) == null) id = "JC" + n;
        list("users").add(obj("Id", id, "Name", name, "Mobile_No", mobile, "Password", password,
                "Under_id", s(sponsor, "Id"), "Active", "1", "Challenge", "0", "IP", ip, "IMEI", imei, "Reg_Date", today()));
        return "1";
    }

    /** Booking answers: 0 invalid, 2 credit short (PayMode C), 1 booked. */
    private int book(Map<String, String> q, JsonObject user) {
        String trip = q.getOrDefault("TripId", ""), adults = q.getOrDefault("NoAdult", ""), children = q.getOrDefault("Nochild", "");
        String mode = q.getOrDefault("PayMode", "");
        JsonObject t = find("Domestic", "Trip_Id", trip);
        if (t == null) t = find("International", "Trip_Id", trip);
        if (user == null || t == null || !adults.matches("\\d{1,3}") || !children.matches("\\d{1,3}")
                || !(mode.equals("C") || mode.equals("O"))) return 0;
        int a = Integer.parseInt(adults), c = Integer.parseInt(children);
        if (a + c == 0) return 0;
        int cost = a * Integer.parseInt(s(t, "Package_price")) + c * Integer.parseInt(s(t, "Package_price_child"));
        if (mode.equals("C")) {
            if (balance(user, today()) < cost) return 2;
            addTransaction(user, -cost, "Travel booking " + s(t, "Trip_Id") + " " + s(t, "Title"));
        }
        list("bookings").add(obj("User", s(user, "Id"), "Trip_Id", s(t, "Trip_Id"), "NoAdult", a, "Nochild", c,
                "EDOJ", q.getOrDefault("EDOJ", ""), "PayMode", mode, "Amount", cost, "IpAdd", q.getOrDefault("IpAdd", ""),
                "Date", LocalDateTime.now().format(STAMP)));
        return 1;
    }

    /** Members registered under the user, level by level (1 = direct) down to 20 levels. */
    private JsonObject network(JsonObject user) {
        JsonArray out = new JsonArray();
        Set<String> level = user == null ? Collections.<String>emptySet() : Collections.singleton(s(user, "Id"));
        for (int n = 1; n <= 20 && !level.isEmpty(); n++) {
            Set<String> next = new HashSet<>();
            for (JsonElement e : list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (level.contains(s(u, "Under_id"))) {
                    next.add(s(u, "Id"));
                    out.add(obj("Level", String.valueOf(n), "Id", s(u, "Id"), "Name", s(u, "Name"),
                            "Mobile_No", s(u, "Mobile_No"), "Reg_Date", s(u, "Reg_Date")));
                }
            }
            level = next;
        }
        return out.size() == 0 ? obj("Status", "0") : obj("Status", "1", "Member", out);
    }

    // ---- store helpers ----

    private JsonArray list(String name) { return db.getAsJsonArray(name); }

    private JsonObject find(String listName, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : list(listName)) if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject known(String mobile) {
        JsonObject u = find("users", "Mobile_No", mobile);
        if (u == null) throw new IllegalArgumentException("no user with mobile " + mobile);
        return u;
    }

    /** Rows of the list that belong to the user (field "User" = the user's Id), in stored order. */
    private List<JsonObject> mine(String listName, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        if (user != null) for (JsonElement e : list(listName)) if (s(e.getAsJsonObject(), "User").equals(s(user, "Id"))) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String dateKey) {
        Collections.reverse(rows);   // later writes first among equal dates
        rows.sort((a, b) -> s(b, dateKey).compareTo(s(a, dateKey)));
        return rows;
    }

    private int balance(JsonObject user, String upToDate) {
        int sum = 0;
        for (JsonObject t : mine("transactions", user)) if (s(t, "Date").substring(0, 10).compareTo(upToDate) <= 0) sum += t.get("Amt").getAsInt();
        return sum;
    }

    private void addTransaction(JsonObject user, int amount, String remark) {
        list("transactions").add(obj("User", s(user, "Id"), "Date", LocalDateTime.now().format(STAMP), "Amt", amount, "Remark", remark));
    }

    private int unread(JsonObject user) {
        int n = 0;
        for (JsonObject m : mine("messages", user)) if (!s(m, "Read").equals("1")) n++;
        return n;
    }

    private static String today() { return LocalDate.now().toString(); }

    private static String flag(String v) { return "1".equals(v) ? "1" : "0"; }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- answer builders ----

    private static JsonObject message(String status) { return obj("Message", arr(obj("Status", status))); }

    /** An object from key/value pairs; values are strings, numbers or JSON elements. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement i : items) a.add(i);
        return a;
    }

    private JsonArray rows(Iterable<? extends JsonElement> source, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : source) out.add(pick(e.getAsJsonObject(), keys));
        return out;
    }

    /** Copies the given keys as strings; file names under FILE_KEYS become absolute URLs of this server's /files/. */
    private JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            String v = s(row, k);
            o.addProperty(k, FILE_KEYS.contains(k) && !v.isEmpty() && !v.startsWith("http") ? baseUrl() + "/files/" + v : v);
        }
        return o;
    }
}
