// Stand-in for the app's backend server, which can't be had: the guide side (application, prices,
// info, calendar, pictures, photo albums, wallet).
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.server.Store.*;

class GuideSide {

    /** The signed-in user's guide record; one who never applied gets a new one (no gender chosen, no hotel price), not submitted. */
    Object me(Req r) {
        JsonObject g = get().guideRecord(r.uid());
        if (!g.has("gender")) {
            set(g, "gender", "");
        }
        if (!g.has("hotelPrice")) {
            set(g, "hotelPrice", 0.0);
        }
        return answer(r, "ok");
    }

    JsonObject answer(Req r, String message) {
        return set(ok(message), "guide", get().guideJson(get().user(r.uid()), null));
    }

    /** Submits the application once its five parts are filled in. */
    Object submit(Req r) {
        JsonObject u = get().user(r.uid());
        JsonObject g = get().guideRecord(lng(u, "id"));
        List<String> missing = new ArrayList<String>();
        if (str(g, "coverImage") == null) {
            missing.add("cover photo");
        }
        if (str(u, "fullName") == null || str(g, "gender") == null || str(g, "weixin") == null || str(g, "city") == null) {
            missing.add("basic information");
        }
        if (str(g, "signature") == null || str(g, "profile") == null) {
            missing.add("self-introduction");
        }
        if (num(g, "footPerDay") <= 0 && num(g, "carPerDay") <= 0) {
            missing.add("prices");
        }
        if (str(g, "pelnovelImage") == null || str(g, "iUrl") == null) {
            missing.add("identity pictures");
        }
        if (!missing.isEmpty()) {
            throw new Fail(400, "Please fill in: " + missing.toString().replaceAll("[\\[\\]]", ""));
        }
        set(u, "guideDetailSubmitted", true);
        return answer(r, "Your application was submitted");
    }

    Object basic(Req r) {
        JsonObject u = get().user(r.uid());
        JsonObject g = get().guideRecord(lng(u, "id"));
        String fullName = r.need("fullName", "Please enter your full name");
        set(u, "fullName", fullName);
        set(g, "fullName", fullName);
        set(g, "weixin", r.need("weixin", "Please enter your WeChat id"));
        String gender = r.need("gender", "Please choose male or female");
        if (!gender.equals("male") && !gender.equals("female")) {
            throw new Fail(400, "Please choose male or female");
        }
        set(g, "gender", gender);
        String city = r.need("city", "Please enter your city");
        set(g, "city", city);
        for (JsonObject region : get().list("regions")) {
            if (city.equalsIgnoreCase(str(region, "text")) || city.equalsIgnoreCase(str(region, "english"))) {
                set(g, "locationId", lng(region, "id"));
            }
        }
        return answer(r, "Saved");
    }

    Object self(Req r) {
        JsonObject g = get().guideRecord(r.uid());
        set(g, "signature", r.need("title", "Please enter a title"));
        set(g, "profile", r.need("profile", "Please introduce yourself"));
        return answer(r, "Saved");
    }

    Object price(Req r) {
        JsonObject g = get().guideRecord(r.uid());
        String bad = "Prices and traveller counts must be numbers";
        set(g, "footPerDay", r.number("footPrice", bad));
        set(g, "carPerDay", r.number("carPrice", bad));
        set(g, "hotelPrice", r.number("hotelPrice", bad));
        set(g, "maxFoot", (long) r.number("maxFoot", bad));
        set(g, "maxCar", (long) r.number("maxCar", bad));
        return answer(r, "Prices saved");
    }

    Object info(Req r) {
        JsonObject g = get().guideRecord(r.uid());
        for (String k : new String[]{"job", "born", "degree", "school", "major", "language", "carBrand"}) {
            set(g, k, r.param(k));
        }
        String years = r.param("stayYears");
        set(g, "stayYears", years == null || years.isEmpty() ? null : (Object) (long) r.number("stayYears", "Years must be a number"));
        return answer(r, "Saved");
    }

    /** The days the guide is closed, "yyyyMMdd;...". */
    Object calendar(Req r) {
        set(get().guideRecord(r.uid()), "calendar", join(split(r.param("calendar"))));
        return ok("Calendar saved");
    }

    String keepFirst(Req r) {
        if (r.files.isEmpty()) {
            throw new Fail(400, "No picture");
        }
        Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
        return get().keep(f.getKey(), f.getValue());
    }

    /** coverimage, identity (kept as iUrl) or pelnovelImage; answers {name: url}. */
    Object picture(Req r) {
        JsonObject g = get().guideRecord(r.uid());
        String kind = r.groups.get(0), url = keepFirst(r);
        set(g, kind.equals("coverimage") ? "coverImage" : kind.equals("identity") ? "iUrl" : kind, url);
        return set(ok("Saved"), kind.equals("coverimage") ? "coverImage" : kind, url);
    }

    /** The signed-in guide's pictures of one type: 1 food, 2 home, 3 car, 4 scenery. */
    Object images(Req r) {
        return set(ok("ok"), "images", array(get().files(r.uid(), (int) r.id("type"), 0)));
    }

    /** Stores each uploaded picture under its type (car/upload: 3), or in album photographyId when that is not 0. */
    Object upload(Req r) {
        long uid = r.uid();
        long album = r.param("photographyId") == null ? 0 : r.id("photographyId");
        JsonObject a = get().find("albums", album);
        if (album != 0 && (a == null || lng(a, "userId") != uid)) {
            throw new Fail(404, "No such album");
        }
        if (r.files.isEmpty()) {
            throw new Fail(400, "No picture");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            JsonObject file = new JsonObject();
            set(file, "userId", uid);
            set(file, "type", album != 0 ? 0 : r.groups.get(0).equals("car/upload") ? 3 : r.id("type"));
            set(file, "photographyId", album);
            set(file, "url", get().keep(f.getKey(), f.getValue()));
            out.add(get().fileJson(get().add("files", file)));
        }
        return set(ok("Saved"), "pelnovelFiles", array(out));
    }

    JsonObject album(long id, long uid) {
        JsonObject a = get().find("albums", id);
        if (a == null || lng(a, "userId") != uid) {
            throw new Fail(404, "No such album");
        }
        return a;
    }

    Object album(Req r) {
        JsonObject a = album(r.group(0), r.uid());
        return set(ok("ok"), "images", get().albumJson(a).get("files"));
    }

    Object addAlbum(Req r) {
        JsonObject a = new JsonObject();
        set(a, "userId", r.uid());
        set(a, "name", r.need("title", "Please name the album"));
        return set(ok("Album created"), "photography", get().albumJson(get().add("albums", a)));
    }

    JsonObject file(Req r, String key) {
        JsonObject f = get().find("files", r.id(key));
        if (f == null || lng(f, "userId") != r.uid()) {
            throw new Fail(404, "No such picture");
        }
        return f;
    }

    Object describe(Req r) {
        set(file(r, "fileId"), "fileDesc", r.param("description"));
        return ok("Saved");
    }

    Object deletePhoto(Req r) {
        get().list("files").remove(file(r, "id"));
        return ok("Deleted");
    }

    // ---- wallet: finished orders raise the balance, withdrawals (not failed) lower it

    List<JsonObject> history(long uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : get().list("orders")) {
            if (lng(o, "guideId") == uid && (lng(o, "state") == 3 || lng(o, "state") == 4)) {
                JsonObject in = new JsonObject();
                set(in, "type", "in");
                set(in, "status", "success");
                set(in, "amount", num(o, "totalAmount"));
                set(in, "dateAdded", lng(o, o.has("finishTime") ? "finishTime" : "orderTime"));
                out.add(in);
            }
        }
        for (JsonObject d : get().list("deposits")) {
            if (lng(d, "userId") == uid) {
                out.add(d);
            }
        }
        return out;
    }

    double balance(long uid) {
        double sum = 0;
        for (JsonObject h : history(uid)) {
            sum += "in".equals(str(h, "type")) ? num(h, "amount") : "fail".equals(str(h, "status")) ? 0 : -num(h, "amount");
        }
        return Math.round(sum * 100) / 100.0;
    }

    JsonObject accountRecord(long uid) {
        for (JsonObject a : get().list("depositAccounts")) {
            if (lng(a, "userId") == uid) {
                return a;
            }
        }
        return null;
    }

    JsonObject accountJson(long uid) {
        JsonObject a = accountRecord(uid);
        JsonObject o = a == null ? new JsonObject() : a.deepCopy();
        o.remove("password");
        set(o, "balance", balance(uid));
        set(o, "guaranteeBalance", num(get().guideRecord(uid), "guarantee"));
        return o;
    }

    Object account(Req r) {
        return set(ok("ok"), "depositAccount", accountJson(r.uid()));
    }

    /** Binds (or changes) the withdrawal account: platform 0 alipay, 1 wechat; sets its password. */
    Object saveAccount(Req r) {
        long uid = r.uid();
        String password = r.need("password", "Please enter a password");
        String realName = r.need("realName", "Please enter your real name");
        String account = r.need("account", "Please enter the account");
        String platform = r.need("platform", "Please choose Alipay or WeChat Pay");
        JsonObject a = accountRecord(uid);
        if (a == null) {
            a = get().add("depositAccounts", new JsonObject());
            set(a, "userId", uid);
        }
        set(a, "password", password);
        set(a, "realName", realName);
        set(a, "account", account);
        set(a, "type", platform.equals("0") ? "alipay" : "weipay");
        return set(ok("Account saved"), "depositAccount", accountJson(uid));
    }

    Object withdraw(Req r) {
        long uid = r.uid();
        JsonObject a = accountRecord(uid);
        if (a == null || lng(a, "id") != r.id("accountId")) {
            throw new Fail(400, "Please bind a withdrawal account first");
        }
        if (!str(a, "password").equals(r.param("password"))) {
            throw new Fail(400, "Wrong withdrawal password");
        }
        double amount = r.number("amount", "Please enter an amount");
        if (amount <= 0) {
            throw new Fail(400, "Please enter an amount");
        }
        if (amount > balance(uid)) {
            throw new Fail(400, "The amount is more than your balance of " + balance(uid));
        }
        JsonObject d = new JsonObject();
        set(d, "userId", uid);
        set(d, "accountId", lng(a, "id"));
        set(d, "type", "out");
        set(d, "status", "apply");
        set(d, "amount", amount);
        set(d, "dateAdded", System.currentTimeMillis());
        return set(ok("Withdrawal requested"), "guideDepositHis", get().add("deposits", d));
    }

    Object history(Req r) {
        List<JsonObject> out = history(r.uid());
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(lng(b, "dateAdded"), lng(a, "dateAdded"));
            }
        });
        return set(ok("ok"), "depositHises", array(out));
    }
}
