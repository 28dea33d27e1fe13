// Stand-in for the app's backend server, which can't be had: its in-memory state, seeded from seed.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every record is a Gson JsonObject whose keys are the app's bean fields, plus link keys (userId,
 * guideId, ...). Lists are named as in seed.json: users (a guide is a user with a "guide" object),
 * regions, activities, coupons, actions, videos, notes, messages, orders, payments, comments,
 * videoComments, videoFeels, commentFeels, wishlist, videoWishlist, files, albums, depositAccounts,
 * deposits, assistantOrders. Handlers run one at a time, locked on Store.class.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int PAGE = 5;
    static final String[] STATES = {"待付款", "已付款", "进行中", "待评价", "已完成", "已取消", "已退款", "已关闭"};
    private static Store current;
    private static String base;

    public final String baseUrl;
    final Map<String, List<JsonObject>> lists = new HashMap<String, List<JsonObject>>();
    public JsonObject settings, system, appVersion;
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final KeyPair keys;
    long nextId = 100000;

    public static synchronized Store get() {
        return current;
    }

    /** Drops every change and reloads seed.json. */
    public static synchronized void reset() {
        current = new Store(base);
    }

    static synchronized void load(String baseUrl) {
        base = baseUrl;
        reset();
    }

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JsonObject seed = JsonParser.parseString(dates(out.toString("UTF-8").replace("{base}", baseUrl))).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        list(e.getKey()).add(item.getAsJsonObject());
                    }
                }
            }
            settings = seed.getAsJsonObject("settings");
            system = seed.getAsJsonObject("system");
            appVersion = seed.getAsJsonObject("appVersion");
            for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tokens").entrySet()) {
                tokens.put(t.getKey(), t.getValue().getAsLong());
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** "{day+N}" → yyyyMMdd, "{iso+N}" → yyyy-MM-dd and "\"{ms+N}\"" → epoch ms, N days from now. */
    static String dates(String text) {
        Matcher m = Pattern.compile("\"\\{ms([+-]\\d+)\\}\"|\\{(day|iso)([+-]\\d+)\\}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(3)));
            m.appendReplacement(out, m.group(1) != null ? String.valueOf(c.getTimeInMillis())
                    : new SimpleDateFormat("day".equals(m.group(2)) ? "yyyyMMdd" : "yyyy-MM-dd").format(c.getTime()));
        }
        m.appendTail(out);
        return out.toString();
    }

    public List<JsonObject> list(String name) {
        List<JsonObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            lists.put(name, l);
        }
        return l;
    }

    public JsonObject find(String list, long id) {
        for (JsonObject o : list(list)) {
            if (lng(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject add(String list, JsonObject o) {
        set(o, "id", ++nextId);
        list(list).add(o);
        return o;
    }

    // ---- accounts

    JsonObject userByName(String name) {
        for (JsonObject u : list("users")) {
            if (name.equals(str(u, "username")) || name.equals(str(u, "phoneNumber"))) {
                return u;
            }
        }
        return null;
    }

    Long userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A new bearer token for u, answered as POST /login answers. */
    JsonObject signIn(JsonObject u, String message) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, lng(u, "id"));
        JsonObject user = userJson(u);
        set(user, "imPassword", str(u, "imPassword"));
        return set(set(ok(message), "access_token", token), "user", user);
    }

    /** The URL under which GET /files/... serves these bytes. */
    String keep(String name, byte[] data) {
        String key = (++nextId) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, data);
        return baseUrl + "/files/" + key;
    }

    // ---- views: the JSON the app reads, built from the records

    JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("imPassword");
        o.remove("guide");
        o.remove("deviceId");
        set(o, "guideVerified", is(u, "guideVerified"));
        set(o, "guideDetailSubmitted", is(u, "guideDetailSubmitted"));
        return o;
    }

    JsonObject user(long id) {
        JsonObject u = find("users", id);
        if (u == null) {
            throw new Fail(404, "No such user");
        }
        return u;
    }

    /** The guide record of user id; a user who has not applied has an empty one. */
    JsonObject guideRecord(long id) {
        JsonObject u = user(id);
        if (!u.has("guide")) {
            u.add("guide", new JsonObject());
        }
        return u.getAsJsonObject("guide");
    }

    JsonObject guide(long id) {
        JsonObject u = find("users", id);
        if (u == null || !u.has("guide")) {
            throw new Fail(404, "No such guide");
        }
        return u;
    }

    /** Guides that travellers find: verified ones. */
    List<JsonObject> listedGuides() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : list("users")) {
            if (u.has("guide") && is(u, "guideVerified")) {
                out.add(u);
            }
        }
        return out;
    }

    JsonObject guideJson(JsonObject u, Long viewer) {
        long id = lng(u, "id");
        JsonObject o = u.has("guide") ? u.getAsJsonObject("guide").deepCopy() : new JsonObject();
        set(o, "id", id);
        set(o, "user", userJson(u));
        set(o, "verified", is(u, "guideVerified"));
        if (str(o, "fullName") == null) {
            set(o, "fullName", str(u, "fullName"));
        }
        if (o.has("locationId")) {
            set(o, "location", regionJson(find("regions", lng(o, "locationId"))));
        }
        String[] kinds = {"", "foodList", "homeList", "carList", "spotList"};
        for (int type = 1; type < kinds.length; type++) {
            o.add(kinds[type], array(files(id, type, 0)));
        }
        List<JsonObject> comments = commentsOf("guideId", id);
        double sum = 0;
        for (JsonObject c : comments) {
            sum += num(c, "total");
        }
        set(o, "commentCount", String.valueOf(comments.size()));
        set(o, "commentRate", comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / comments.size()));
        set(o, "orderedCalendar", join(orderedDays(id)));
        set(o, "wished", viewer != null && wish(viewer, id) != null);
        return o;
    }

    JsonObject regionJson(JsonObject r) {
        if (r == null) {
            return null;
        }
        JsonObject o = r.deepCopy();
        set(o, "guideCount", guidesIn(lng(r, "id")).size());
        return o;
    }

    /** Listed guides living in region id or in a city of that country. */
    List<JsonObject> guidesIn(long regionId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : listedGuides()) {
            JsonObject at = find("regions", lng(u.getAsJsonObject("guide"), "locationId"));
            if (at != null && (lng(at, "id") == regionId || lng(at, "parentId") == regionId)) {
                out.add(u);
            }
        }
        return out;
    }

    boolean aboard(JsonObject guideRecord) {
        JsonObject at = find("regions", lng(guideRecord, "locationId"));
        return at == null || is(at, "aboard");
    }

    /** Days taken by the guide's live orders (not cancelled, refunded or closed). */
    Set<String> orderedDays(long guideId) {
        Set<String> days = new LinkedHashSet<String>();
        for (JsonObject o : list("orders")) {
            if (lng(o, "guideId") == guideId && lng(o, "state") < 5) {
                days.addAll(split(str(o, "footDates")));
                days.addAll(split(str(o, "carDates")));
            }
        }
        return days;
    }

    List<JsonObject> files(long userId, int type, long albumId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : list("files")) {
            if (lng(f, "userId") == userId && lng(f, "type") == type && lng(f, "photographyId") == albumId) {
                out.add(fileJson(f));
            }
        }
        return out;
    }

    JsonObject fileJson(JsonObject f) {
        JsonObject o = new JsonObject();
        set(o, "id", lng(f, "id"));
        set(o, "url", str(f, "url"));
        set(o, "fileDesc", str(f, "fileDesc"));
        return o;
    }

    JsonObject albumJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.add("files", array(files(lng(a, "userId"), 0, lng(a, "id"))));
        return o;
    }

    List<JsonObject> commentsOf(String key, long id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list("comments")) {
            if (lng(c, key) == id) {
                out.add(0, c);
            }
        }
        return out;
    }

    JsonObject commentJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject traveller = find("users", lng(c, "userId"));
        JsonObject guide = find("users", lng(c, "guideId"));
        set(o, "nickName", traveller == null ? null : str(traveller, "nickName"));
        set(o, "travellerPortrait", traveller == null ? null : str(traveller, "portraitUrl"));
        set(o, "guidePortrait", guide == null ? null : str(guide, "portraitUrl"));
        return o;
    }

    JsonObject wish(long userId, long guideId) {
        for (JsonObject w : list("wishlist")) {
            if (lng(w, "userId") == userId && lng(w, "guideId") == guideId) {
                return w;
            }
        }
        return null;
    }

    JsonObject activityJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        set(o, "guide", guideJson(guide(lng(a, "guideId")), null));
        return o;
    }

    JsonObject couponJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        long now = System.currentTimeMillis();
        set(o, "active", lng(c, "activeDate") <= now && now <= lng(c, "deadLine"));
        set(o, "used", is(c, "used"));
        set(o, "aboard", is(c, "aboard"));
        return o;
    }

    JsonObject orderJson(JsonObject r) {
        JsonObject o = r.deepCopy();
        int state = (int) lng(r, "state");
        JsonObject status = new JsonObject();
        set(status, "value", state);
        set(status, "text", STATES[state]);
        o.add("orderStatus", status);
        set(o, "guide", guideJson(guide(lng(r, "guideId")), null));
        set(o, "user", userJson(user(lng(r, "userId"))));
        if (r.has("activityId")) {
            set(o, "guideActivity", activityJson(find("activities", lng(r, "activityId"))));
        }
        if (r.has("userCouponId")) {
            set(o, "userCoupon", couponJson(find("coupons", lng(r, "userCouponId"))));
        }
        return o;
    }

    /** A Travel record (video or note) with its author and counts. */
    JsonObject travelJson(JsonObject v) {
        JsonObject o = v.deepCopy();
        JsonObject author = find("users", lng(v, "nId"));
        if (author != null) {
            set(o, "fullName", str(author, "nickName"));
            set(o, "userIcon", str(author, "portraitUrl"));
        }
        set(o, "likesCount", feels("videoFeels", "videoId", lng(v, "id"), 1));
        set(o, "shitCount", feels("videoFeels", "videoId", lng(v, "id"), 2));
        int comments = 0;
        for (JsonObject c : list("videoComments")) {
            if (lng(c, "noteId") == lng(v, "id")) {
                comments++;
            }
        }
        set(o, "commentsCount", comments);
        return o;
    }

    int feels(String list, String key, long id, int type) {
        int n = 0;
        for (JsonObject f : list(list)) {
            if (lng(f, key) == id && lng(f, "type") == type) {
                n++;
            }
        }
        return n;
    }

    JsonObject feel(String list, String key, long id, long userId) {
        for (JsonObject f : list(list)) {
            if (lng(f, key) == id && lng(f, "userId") == userId) {
                return f;
            }
        }
        return null;
    }

    // ---- JSON helpers

    static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message) {
        return status(200, message);
    }

    /** Sets o[k] = v; a null v removes the key (but a JsonNull is kept). */
    static JsonObject set(JsonObject o, String k, Object v) {
        if (v == null) {
            o.remove(k);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean is(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray array(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** Page n (from 1, PAGE items each) of items; past the end it is empty. */
    static <T> List<T> page(List<T> items, String n) {
        int from = (n == null || n.isEmpty() ? 0 : Integer.parseInt(n) - 1) * PAGE;
        return from >= items.size() ? new ArrayList<T>() : new ArrayList<T>(items.subList(from, Math.min(items.size(), from + PAGE)));
    }

    static List<String> split(String days) {
        List<String> out = new ArrayList<String>();
        if (days != null) {
            for (String d : days.split(";")) {
                if (!d.trim().isEmpty()) {
                    out.add(d.trim());
                }
            }
        }
        return out;
    }

    static String join(Collection<String> days) {
        StringBuilder b = new StringBuilder();
        for (String d : days) {
            b.append(b.length() == 0 ? "" : ";").append(d);
        }
        return b.toString();
    }

    static double money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    static String day(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
