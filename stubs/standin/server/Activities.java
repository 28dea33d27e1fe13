// Stand-in for the app's backend server, which can't be had: activities, signing up for one, and
// custom-trip ("help me order") requests.
package standin.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.Store.*;

class Activities {

    Object activities(Req r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : get().list("activities")) {
            out.add(get().activityJson(a));
        }
        return set(ok("ok"), "activities", array(page(out, r.param("page"))));
    }

    Object activity(Req r) {
        JsonObject a = get().find("activities", r.group(0));
        if (a == null) {
            throw new Fail(404, "No such activity");
        }
        return set(ok("ok"), "activity", get().activityJson(a));
    }

    /** Signs the travellers up: the activity's price for each, less the coupon; answers the payment. */
    Object signUp(Req r) {
        r.uid();
        JsonObject a = get().find("activities", r.id("activityId"));
        if (a == null) {
            throw new Fail(404, "No such activity");
        }
        Map<String, String> travellers = Orders.travellers(r);
        JsonObject o = new JsonObject();
        set(o, "orderType", "activity");
        set(o, "activityId", lng(a, "id"));
        set(o, "guideId", lng(a, "guideId"));
        set(o, "productName", str(a, "title"));
        set(o, "startDate", str(a, "startDate"));
        set(o, "location", str(a, "country") + "·" + str(a, "city"));
        set(o, "personCount", travellers.size());
        o.add("travellers", GSON.toJsonTree(travellers));
        JsonObject guide = get().guide(lng(a, "guideId")).getAsJsonObject("guide");
        return Orders.place(r, o, new BigDecimal(num(a, "price") * travellers.size()), get().aboard(guide));
    }

    /** A custom-trip request, kept with every field the form sent. */
    Object helpOrder(Req r) {
        JsonObject request = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            set(request, e.getKey(), e.getValue());
        }
        set(request, "userId", r.uid());
        set(request, "dateAdded", System.currentTimeMillis());
        get().add("assistantOrders", request);
        return ok("Thank you, we will plan your trip and call you soon");
    }
}
