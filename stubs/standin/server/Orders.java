// Stand-in for the app's backend server, which can't be had: coupons, guide orders, their states,
// comments and payment (the Alipay order string and its signature; no route marks a payment paid, as only
// Alipay's own notification could).
package standin.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.server.Store.*;

/**
 * Order states (orderStatus.value, as the app's tabs read them): 0 unpaid, 1 paid, 2 in progress,
 * 3 finished (to comment), 4 commented, 5 cancelled, 6 refunded, 7 closed.
 */
class Orders {

    /** The signed-in user's coupons that can be used now, abroad or at home as the guide is. */
    Object coupons(Req r) {
        long uid = r.uid();
        Boolean aboard = r.param("guideId") == null ? null : get().aboard(get().guideRecord(r.id("guideId")));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : get().list("coupons")) {
            JsonObject coupon = get().couponJson(c);
            if (lng(c, "userId") == uid && usable(coupon) && (aboard == null || !c.has("aboard") || is(c, "aboard") == aboard)) {
                out.add(coupon);
            }
        }
        return set(ok("ok"), "coupons", array(out));
    }

    static boolean usable(JsonObject coupon) {
        return is(coupon, "active") && !is(coupon, "used");
    }

    Object allCoupons(Req r) {
        long uid = r.uid();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : get().list("coupons")) {
            if (lng(c, "userId") == uid) {
                out.add(get().couponJson(c));
            }
        }
        return set(ok("ok"), "coupons", array(out));
    }

    /** "name=phone," repeated, as the app sends travellers. */
    static Map<String, String> travellers(Req r) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String pair : String.valueOf(r.param("travellers")).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        if (out.isEmpty()) {
            throw new Fail(400, "Please list the travellers");
        }
        return out;
    }

    /**
     * Creates an unpaid order of the signed-in user for gross, less the coupon userCouponId (which
     * is then used), and answers the payment for it.
     */
    static JsonObject place(Req r, JsonObject order, BigDecimal gross, boolean aboard) {
        long uid = r.uid();
        BigDecimal total = gross;
        if (r.param("userCouponId") != null && !r.param("userCouponId").isEmpty()) {
            JsonObject c = get().find("coupons", r.id("userCouponId"));
            if (c == null || lng(c, "userId") != uid || !usable(get().couponJson(c)) || (c.has("aboard") && is(c, "aboard") != aboard)) {
                throw new Fail(400, "This coupon cannot be used");
            }
            if (money(gross) < num(c, "startValue")) {
                throw new Fail(400, "The order does not reach the coupon's minimum of " + num(c, "startValue"));
            }
            set(c, "used", true);
            set(order, "userCouponId", lng(c, "id"));
            total = gross.subtract(new BigDecimal(num(c, "value")));
        }
        set(order, "userId", uid);
        set(order, "state", 0);
        set(order, "paid", false);
        set(order, "finish", false);
        set(order, "totalAmount", money(total));
        set(order, "remark", r.param("remark"));
        set(order, "orderTime", System.currentTimeMillis());
        get().add("orders", order);
        set(order, "orderNumber", "PN" + day("yyyyMMdd", lng(order, "orderTime")) + lng(order, "id"));
        return set(ok("Order created"), "payment", payment(order));
    }

    static JsonObject payment(JsonObject order) {
        JsonObject p = new JsonObject();
        set(p, "orderId", lng(order, "id"));
        set(p, "amount", num(order, "totalAmount"));
        set(p, "productName", str(order, "productName"));
        set(p, "paid", false);
        return get().add("payments", p);
    }

    /** A guide order: days on foot and by car at the guide's prices, homestay nights, insurance. */
    Object create(Req r) {
        Store s = get();
        JsonObject u = s.guide(r.id("guideId"));
        JsonObject g = u.getAsJsonObject("guide");
        long guideId = lng(u, "id");
        Map<String, String> travellers = travellers(r);
        List<String> foot = split(r.param("footDates")), car = split(r.param("carDates"));
        if (foot.isEmpty() && car.isEmpty()) {
            throw new Fail(400, "Please book at least one day on foot or by car");
        }
        int persons = travellers.size();
        if (!car.isEmpty() && persons > lng(g, "maxCar")) {
            throw new Fail(400, "Too many travellers for the guide's car");
        }
        if (!foot.isEmpty() && persons > lng(g, "maxFoot")) {
            throw new Fail(400, "Too many travellers for the guide on foot");
        }
        Set<String> taken = s.orderedDays(guideId);
        taken.addAll(split(str(g, "calendar")));
        List<String> days = new ArrayList<String>(foot);
        days.addAll(car);
        for (String day : days) {
            if (taken.contains(day)) {
                throw new Fail(400, "The guide is not free on " + day);
            }
        }
        long hotelStart = (long) r.number("hotelStartDate", "Bad hotelStartDate");
        long hotelEnd = (long) r.number("hotelEndDate", "Bad hotelEndDate");
        long nights = hotelStart != 0 && hotelEnd != 0 ? (hotelEnd - hotelStart) / (1000L * 3600 * 24) : 0;
        boolean aboard = s.aboard(g);
        double insurance = 0;
        if (r.number("insurance", "Bad insurance") > 0) {
            boolean levelOne = days.size() <= lng(s.settings, aboard ? "aboardLevelJudgeDays" : "levelJudgeDays");
            insurance = persons * num(s.settings, (aboard ? "aboardInsurance" : "insurance") + (levelOne ? "" : "LevelTwo"));
        }
        BigDecimal gross = new BigDecimal(foot.size() * num(g, "footPerDay")).add(new BigDecimal(car.size() * num(g, "carPerDay")))
                .add(new BigDecimal(nights * num(g, "hotelPrice"))).add(new BigDecimal(insurance));
        JsonObject o = new JsonObject();
        set(o, "orderType", "guide");
        set(o, "guideId", guideId);
        set(o, "productName", str(g, "fullName") + " guide service");
        Collections.sort(days);
        String first = days.get(0);
        set(o, "startDate", first.substring(0, 4) + "-" + first.substring(4, 6) + "-" + first.substring(6));
        set(o, "guidePortrait", str(u, "portraitUrl"));
        set(o, "footDays", foot.size());
        set(o, "carDays", car.size());
        set(o, "footDates", join(foot));
        set(o, "carDates", join(car));
        set(o, "hotelStart", hotelStart);
        set(o, "hotelEnd", hotelEnd);
        set(o, "hotelPrice", num(g, "hotelPrice"));
        set(o, "personCount", persons);
        set(o, "insurancedCount", insurance > 0 ? persons : 0);
        set(o, "insurance", insurance);
        set(o, "location", str(g, "city"));
        o.add("travellers", GSON.toJsonTree(travellers));
        return place(r, o, gross, aboard);
    }

    static List<JsonObject> ordersOf(String key, long id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : get().list("orders")) {
            if (lng(o, key) == id) {
                out.add(0, get().orderJson(o));
            }
        }
        return out;
    }

    Object orders(Req r) {
        return set(ok("ok"), "orders", array(ordersOf("userId", r.uid())));
    }

    Object guideOrders(Req r) {
        return set(ok("ok"), "orders", array(ordersOf("guideId", r.uid())));
    }

    /** The order named by id (or, as OrderCancelActivity sends it, by the empty key) whose key is uid. */
    static JsonObject order(Req r, String key) {
        long uid = r.uid();
        JsonObject o = get().find("orders", r.param("id") == null ? r.id("") : r.id("id"));
        if (o == null || lng(o, key) != uid) {
            throw new Fail(404, "No such order");
        }
        return o;
    }

    Object detail(Req r) {
        return set(ok("ok"), "order", get().orderJson(order(r, "userId")));
    }

    Object guideDetail(Req r) {
        return set(ok("ok"), "order", get().orderJson(order(r, "guideId")));
    }

    Object cancel(Req r) {
        JsonObject o = order(r, "userId");
        long state = lng(o, "state");
        if (state == 1 || state == 2) {
            throw new Fail(400, "A paid order is cancelled by asking for a refund");
        }
        if (state != 0) {
            throw new Fail(400, "This order can no longer be cancelled");
        }
        set(o, "state", 5);
        if (o.has("userCouponId")) {
            set(get().find("coupons", lng(o, "userCouponId")), "used", false);
        }
        return set(ok("Order cancelled"), "order", get().orderJson(o));
    }

    Object finish(Req r) {
        JsonObject o = order(r, "userId");
        if (lng(o, "state") != 1 && lng(o, "state") != 2) {
            throw new Fail(400, "Only a paid order can be finished");
        }
        set(o, "state", 3);
        set(o, "finish", true);
        set(o, "finishTime", System.currentTimeMillis());
        return set(ok("Trip finished"), "order", get().orderJson(o));
    }

    Object comment(Req r) {
        long uid = r.uid();
        JsonObject o = get().find("orders", r.id("orderId"));
        if (o == null || lng(o, "userId") != uid) {
            throw new Fail(404, "No such order");
        }
        if (lng(o, "state") != 3) {
            throw new Fail(400, "Only a finished trip can be commented on");
        }
        String text = r.need("comment", "Please write a comment");
        long total = Math.round(r.number("total", "Bad total"));
        if (total < 1 || total > 5) {
            throw new Fail(400, "Please give 1 to 5 stars");
        }
        JsonObject c = new JsonObject();
        set(c, "guideId", lng(o, "guideId"));
        set(c, "userId", uid);
        set(c, "orderId", lng(o, "id"));
        set(c, "comment", text);
        set(c, "commentTime", System.currentTimeMillis());
        set(c, "total", total);
        for (String k : new String[]{"attitude", "comunication", "arrange"}) {
            set(c, k, Math.round(r.number(k, "Bad " + k)));
        }
        get().add("comments", c);
        set(o, "state", 4);
        return ok("Thank you for your comment");
    }

    /** Pays an unpaid order again: a new payment for it. */
    Object payment(Req r) {
        long uid = r.uid();
        String number = r.need("orderNumber", "Missing orderNumber");
        for (JsonObject o : get().list("orders")) {
            if (number.equals(str(o, "orderNumber")) && lng(o, "userId") == uid) {
                if (lng(o, "state") != 0) {
                    throw new Fail(400, "This order is not waiting for payment");
                }
                return set(ok("ok"), "payment", payment(o));
            }
        }
        throw new Fail(404, "No such order");
    }

    /** The signed Alipay order string for a payment (form body: payment_id, amount, product_name). */
    Object sign(Req r) throws Exception {
        Store s = get();
        JsonObject p = s.find("payments", r.id("payment_id"));
        if (p == null || is(p, "paid")) {
            throw new Fail(400, "No such payment waiting");
        }
        if (Math.abs(r.number("amount", "Bad amount") - num(p, "amount")) > 0.005) {
            throw new Fail(400, "The amount does not match the order");
        }
        String info = "partner=\"2088000000000000\"&seller_id=\"standin@traveller.example\"&out_trade_no=\"" + lng(p, "id")
                + "\"&subject=\"" + str(p, "productName") + "\"&body=\"" + str(p, "productName")
                + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", num(p, "amount"))
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(s.keys.getPrivate());
        signature.update(info.getBytes("UTF-8"));
        String signed = URLEncoder.encode(Base64.getEncoder().encodeToString(signature.sign()), "UTF-8");
        return set(ok("ok"), "sign", info + "&sign=\"" + signed + "\"&sign_type=\"RSA\"");
    }

    /** The refund page of a paid order (id in the query or after the path); posting it asks the refund. */
    Object refund(Req r) {
        if (!r.groups.get(0).isEmpty()) {
            r.params.put("id", r.groups.get(0));
        }
        JsonObject o = order(r, "userId");
        String title = "Refund for order " + str(o, "orderNumber");
        if (lng(o, "state") != 1 && lng(o, "state") != 2) {
            return Home.html(title, "This order is " + STATES[(int) lng(o, "state")] + " and cannot be refunded.");
        }
        if (r.method.equals("POST")) {
            set(o, "state", 6);
            set(o, "refundReason", r.param("reason"));
            return Home.html(title, "Your refund of " + num(o, "totalAmount") + " was accepted.");
        }
        return Home.html(title, "Paid " + num(o, "totalAmount") + ".").replace("</body>",
                "<form method=\"post\"><input name=\"reason\"><button type=\"submit\">Ask for a refund</button></form></body>");
    }
}
