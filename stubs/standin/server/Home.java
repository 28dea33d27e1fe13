// Stand-in for the app's backend server, which can't be had: home, search, regions, guides,
// wishlist, the web pages and the images.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static standin.server.Store.*;

class Home {
    static final String[] PAGES = {
            "privacy", "Privacy policy", "aboutus", "About us", "forgetpwd", "Forgotten password",
            "disclaimer", "Disclaimer", "insurance", "Travel insurance", "refund", "Refund policy",
            "cost", "Costs", "garantee", "Wallet and guarantee deposit", "whoarewe", "Who we are",
            "partener", "Partners", "partner", "Partners", "order_process", "How ordering works",
            "plan", "Trip planning", "fee", "Fees", "gasfee", "Fuel costs", "carfee", "Car costs",
            "ticket", "Tickets", "pickup", "Pick-up", "expirefee", "Overtime fees", "cancel", "Cancelling",
            "accommodation", "Accommodation", "meal", "Meals", "hotel", "Hotels", "guarantee", "Guarantee",
            "expection", "When plans change", "dispute", "Disputes", "disapper", "If your guide does not come",
            "whyinsurance", "Why insurance", "invite", "Invitation", "order_help", "Order help",
            "activity_help", "Activity help", "guide/help", "Guide help", "home/guide", "Our guides",
            "complaints", "Complaints", "order_remind", "Before you order", "story", "Stories",
            "/web/static/traveller_helper", "Traveller help", "/web/static/guide_helper", "Guide help",
            "/app/guide/apply", "Become a guide", "/apk/guide/download", "Guide app download"};

    Object home(Req r) {
        Store s = get();
        List<JsonObject> regions = new ArrayList<JsonObject>(), hot = new ArrayList<JsonObject>();
        for (JsonObject region : s.list("regions")) {
            regions.add(s.regionJson(region));
            if (is(region, "hot")) {
                hot.add(s.regionJson(region));
            }
        }
        List<JsonObject> guides = new ArrayList<JsonObject>(), hotels = new ArrayList<JsonObject>();
        for (JsonObject u : byRate(s.listedGuides())) {
            guides.add(s.guideJson(u, r.viewer()));
            if (num(u.getAsJsonObject("guide"), "hotelPrice") > 0) {
                hotels.add(s.guideJson(u, r.viewer()));
            }
        }
        JsonObject o = ok("ok");
        o.add("regions", array(page(regions, r.param("page"))));
        o.add("topRegions", array(hot));
        o.add("topGuides", array(guides.subList(0, Math.min(6, guides.size()))));
        o.add("topHotels", array(hotels.subList(0, Math.min(6, hotels.size()))));
        o.add("actions", array(s.list("actions")));
        o.add("system", s.system);
        o.add("record", s.list("notes").isEmpty() ? new JsonObject() : s.list("notes").get(0));
        return o;
    }

    /** Best rated first. */
    List<JsonObject> byRate(List<JsonObject> users) {
        final Store s = get();
        Collections.sort(users, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(num(s.guideJson(b, null), "commentRate"), num(s.guideJson(a, null), "commentRate"));
            }
        });
        return users;
    }

    Object hotRegions(Req r) {
        List<JsonObject> china = new ArrayList<JsonObject>(), aboard = new ArrayList<JsonObject>();
        for (JsonObject region : get().list("regions")) {
            if (is(region, "hot")) {
                (is(region, "aboard") ? aboard : china).add(get().regionJson(region));
            }
        }
        return set(set(ok("ok"), "china", array(china)), "aboard", array(aboard));
    }

    List<JsonObject> findRegions(String text) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject region : get().list("regions")) {
            if (has(text, str(region, "text"), str(region, "english"), str(region, "concatName"))) {
                out.add(get().regionJson(region));
            }
        }
        return out;
    }

    List<JsonObject> findGuides(String text, Long viewer) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : get().listedGuides()) {
            JsonObject g = u.getAsJsonObject("guide");
            if (has(text, str(g, "fullName"), str(g, "city"), str(u, "nickName"))) {
                out.add(get().guideJson(u, viewer));
            }
        }
        return out;
    }

    static boolean has(String text, String... names) {
        for (String name : names) {
            if (name != null && name.toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    Object search(Req r) {
        String text = r.need("text", "Please enter a place or a guide");
        // SearchActivity shows six of each and a "more" link when there are more, so all are answered.
        return set(set(ok("ok"), "regions", array(findRegions(text))), "guides", array(findGuides(text, r.viewer())));
    }

    Object searchRegions(Req r) {
        return set(ok("ok"), "regions", array(page(findRegions(r.need("text", "Please enter a place")), r.param("page"))));
    }

    Object searchGuides(Req r) {
        return set(ok("ok"), "guides", array(page(findGuides(r.need("text", "Please enter a guide"), r.viewer()), r.param("page"))));
    }

    /** The region picker: id=0&level=0 gives the countries, else the regions inside region id. */
    Object regions(Req r) {
        long id = r.param("id") == null ? 0 : r.id("id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject region : get().list("regions")) {
            if (id == 0 ? lng(region, "regionLevel") == 1 : lng(region, "parentId") == id) {
                out.add(get().regionJson(region));
            }
        }
        return set(ok("ok"), "country", array(out));
    }

    /** A region's guides: id, and page if paged (GuideListActivity asks for all of them). */
    Object guides(Req r) {
        long id = r.id("id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : byRate(get().guidesIn(id))) {
            out.add(get().guideJson(u, r.viewer()));
        }
        return set(ok("ok"), "guides", array(r.param("page") == null ? out : page(out, r.param("page"))));
    }

    Object settings(Req r) {
        return set(ok("ok"), "settings", get().settings);
    }

    Object guide(Req r) {
        long id = r.groups.isEmpty() ? r.id("guideId") : r.group(0);
        return set(ok("ok"), "guide", get().guideJson(get().guide(id), r.viewer()));
    }

    Object guideByUsername(Req r) {
        JsonObject u = get().userByName(r.need("username", "Missing username"));
        return set(ok("ok"), "guide", get().guideJson(get().guide(u == null ? -1 : lng(u, "id")), r.viewer()));
    }

    Object comments(Req r) {
        long id = r.groups.get(0) == null ? r.id("guideId") : r.group(0);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : get().commentsOf("guideId", get().guide(id).get("id").getAsLong())) {
            out.add(get().commentJson(c));
        }
        return set(ok("ok"), "comments", array(out));
    }

    /** A guide's photo albums; a traveller (fromTraveler=true) sees the ones with photos. */
    Object albums(Req r) {
        long id = r.id("userId");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : get().list("albums")) {
            JsonObject album = get().albumJson(a);
            if (lng(a, "userId") == id && (!"true".equals(r.param("fromTraveler")) || album.getAsJsonArray("files").size() > 0)) {
                out.add(album);
            }
        }
        return set(ok("ok"), "photographies", array(out));
    }

    Object wishlist(Req r) {
        long uid = r.uid();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject w : get().list("wishlist")) {
            if (lng(w, "userId") == uid) {
                JsonObject g = get().guideJson(get().guide(lng(w, "guideId")), uid);
                JsonObject item = new JsonObject();
                set(item, "guideId", lng(g, "id"));
                set(item, "name", str(g, "fullName"));
                set(item, "region", str(g, "city"));
                set(item, "portait", str(g.getAsJsonObject("user"), "portraitUrl"));
                set(item, "commentRate", num(g, "commentRate"));
                out.add(item);
            }
        }
        return set(ok("ok"), "wishlist", array(out));
    }

    /** cancel=true takes the guide off the signed-in user's wishlist, else puts it on. */
    Object toggleWish(Req r) {
        long uid = r.uid();
        long guideId = lng(get().guide(r.id("guideId")), "id");
        JsonObject w = get().wish(uid, guideId);
        if ("true".equals(r.param("cancel"))) {
            get().list("wishlist").remove(w);
        } else if (w == null) {
            JsonObject item = new JsonObject();
            set(item, "userId", uid);
            set(item, "guideId", guideId);
            get().list("wishlist").add(item);
        }
        return wishlist(r);
    }

    Object travellerComments(Req r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : get().commentsOf("userId", r.uid())) {
            out.add(set(get().commentJson(c), "guideName", str(get().user(lng(c, "guideId")), "fullName")));
        }
        return set(ok("ok"), "comments", array(out));
    }

    /** A plain page for each of the app's web pages. */
    Object webPage(Req r) {
        Store s = get();
        String name = r.path.startsWith("/app/webview/") ? r.path.substring("/app/webview/".length()) : r.path;
        if (name.matches("guide\\d+")) {
            JsonObject g = s.guideJson(s.guide(Long.parseLong(name.substring(5))), null);
            return html("Guide " + str(g, "fullName"), str(g, "city") + ". " + str(g, "profile"));
        }
        if (name.matches("activity\\d+")) {
            JsonObject a = s.find("activities", Long.parseLong(name.substring(8)));
            if (a == null) {
                throw new Fail(404, "No such activity");
            }
            return html("Activity " + str(a, "title"), str(a, "country") + " " + str(a, "city") + ", from "
                    + str(a, "startDate") + " to " + str(a, "endDate") + ", " + num(a, "price") + " per traveller.");
        }
        if (name.matches("video/\\d+")) {
            JsonObject v = s.find("videos", Long.parseLong(name.substring(6)));
            return html("Trip video " + (v == null ? "" : str(v, "name")), v == null ? "" : str(v, "description"));
        }
        if (name.equals("coupon/detail")) {
            JsonObject c = s.find("coupons", r.id("couponId"));
            if (c == null || lng(c, "userId") != r.uid()) {
                throw new Fail(404, "No such coupon");
            }
            return html("Coupon " + str(c, "name"), num(c, "value") + " off an order of " + num(c, "startValue")
                    + " or more. " + str(c, "description"));
        }
        if (name.equals("cost") && r.param("guideId") != null) {
            JsonObject g = s.guide(r.id("guideId")).getAsJsonObject("guide");
            return html("Costs", "On foot " + num(g, "footPerDay") + " a day, by car " + num(g, "carPerDay")
                    + " a day, homestay " + num(g, "hotelPrice") + " a night.");
        }
        for (int i = 0; i < PAGES.length; i += 2) {
            if (PAGES[i].equals(name)) {
                return html(PAGES[i + 1], "");
            }
        }
        throw new Fail(404, "No such page");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Object image(Req r) throws IOException {
        return r.path.endsWith(".png") ? Server.png(r.groups.get(0)) : new byte[0];
    }

    Object file(Req r) {
        byte[] data = get().uploads.get(r.groups.get(0));
        if (data == null) {
            throw new Fail(404, "No such file");
        }
        return data;
    }
}
