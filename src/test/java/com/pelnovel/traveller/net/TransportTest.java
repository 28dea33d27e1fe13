/*
 * Exercises the app's three HTTP clients, HttpHelper, HttpUtil and NetCenter, against the server's
 * sign-in and traveller endpoints. Success is a status of 200, and a refusal is any other status
 * with a non-empty message. Each client test signs in with the seeded traveller's form from login
 * and then presents the returned access_token to a guarded URL. Each client test also checks that
 * a wrong password and a missing token are refused. Two more tests cover transport failure: a port
 * with no listener gives HttpHelper.httpInternalServerError with the connection error text, and a
 * device with no active network gets the app's network-error string back and as a toast.
 */
package com.pelnovel.traveller.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obvivio.netframe.HttpRequest;
import com.obvivio.netframe.NetCenter;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.BaseNetCallback;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import standin.server.Store;

/** The app's three HTTP clients against the stand-in server (seeded traveller 13800000001). */
@RunWith(RobolectricTestRunner.class)
public class TransportTest extends ServerTest {

    /**
     * Builds the seeded traveller's sign-in form with only the password varying, so one map shape
     * serves the accepted and refused cases alike; fromTraveller goes in as the Integer 1, not a
     * string.
     */
    static Map<String, Object> login(String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "13800000001");
        params.put("password", password);
        params.put("fromTraveller", 1);
        return params;
    }

    /**
     * Shared refusal check: any status but 200 passes the first assertion, and the reply must
     * still carry a message, so a client that drops or empties the server's message fails here.
     */
    static void refused(JSONObject json) throws Exception {
        assertNotEquals(200, json.getInt("status"));
        assertFalse(json.getString("message").isEmpty());
    }

    @Test
    public void httpHelperSignsInAndSendsTheToken() throws Exception {
        // Before sign-in the token argument is null; the reply is parsed JSON whose status field
        // carries the outcome.
        JSONObject in = HttpHelper.requestJson(ApiUrls.loginUrl, "POST", login("traveller1"), null, "UTF-8");
        assertEquals(200, in.getInt("status"));
        // The traveller's own URL is the prefix followed by the user id from the sign-in reply,
        // for example an id of 1 appended directly with no separator.
        String me = ApiUrls.travelerUrlPrefix + in.getJSONObject("user").getLong("id");
        JSONObject traveler = HttpHelper.requestJson(me, "GET", null, in.getString("access_token"), "UTF-8");
        assertEquals(200, traveler.getInt("status"));
        assertEquals("13800000001", traveler.getJSONObject("traveler").getJSONObject("user").getString("phoneNumber"));

        // The same traveller URL with a null token must be refused, showing the token is what
        // grants access.
        refused(HttpHelper.requestJson(ApiUrls.loginUrl, "POST", login("wrong-password"), null, "UTF-8"));
        refused(HttpHelper.requestJson(me, "GET", null, null, "UTF-8"));
    }

    @Test
    public void httpUtilSignsInAndItsApacheGetSendsTheToken() throws Exception {
        JSONObject in = HttpUtil.request(Constants.LOGIN, "POST", login("traveller1"), null, null);
        assertEquals(200, in.getInt("status"));
        // HttpUtil.get takes only the URL and the token; the orders reply is checked just for its
        // orders key, not for what it holds.
        JSONObject orders = HttpUtil.get(Constants.USER_ORDER_LIST, in.getString("access_token"));
        assertEquals(200, orders.getInt("status"));
        assertTrue(orders.has("orders"));

        // A null token on get must be refused just as a wrong password is on request.
        refused(HttpUtil.request(Constants.LOGIN, "POST", login("wrong-password"), null, null));
        refused(HttpUtil.get(Constants.USER_ORDER_LIST, null));

        // A value with a space, "&", "=" and Chinese reaches the server whole.
        Store.get().find("users", 1).addProperty("password", "旅行 a&b=1");
        // User 1's stored password was changed just above, so a 200 here shows each character
        // survived form encoding; an unescaped & or = would split the value into extra fields.
        assertEquals(200, HttpUtil.request(Constants.LOGIN, "POST", login("旅行 a&b=1"), null, null).getInt("status"));
    }

    /** NetCenter posts a form body and carries no token: its sign-in's token serves HttpHelper. */
    @Test
    public void netCenterSignsInWithAFormPost() throws Exception {
        // One slot per call, filled by the callback; each iteration waits for its slot before the
        // next submit, so the three calls run one after another and out keeps their order.
        final JSONObject[] out = new JSONObject[3];
        // Each row is a URL and a password: a good sign-in, a bad one, and the wishlist URL with a
        // null password, which carries no token and so must be refused.
        String[][] calls = {{ApiUrls.loginUrl, "traveller1"}, {ApiUrls.loginUrl, "wrong-password"},
                {ApiUrls.travelerWishlistUrl, null}};
        // The NetCenter singleton is started before anything is submitted to it.
        NetCenter.getInstance().start();
        for (int i = 0; i < calls.length; i++) {
            final int index = i;
            HttpRequest r = HttpRequest.create(calls[i][0]);
            r.addParam("username", "13800000001");
            r.addParam("password", calls[i][1]);
            // Only onResponse stores a result; failures and finish are ignored, so a call that
            // fails outright leaves its slot null and its wait never sees the condition hold.
            NetCenter.getInstance().submit(r, new BaseNetCallback<JSONObject>(RuntimeEnvironment.getApplication()) {
                @Override
                protected JSONObject parseResponse(String data) throws Exception {
                    return new JSONObject(data);
                }

                @Override
                protected void onResponse(HttpRequest request, JSONObject result) {
                    out[index] = result;
                }

                @Override
                protected void onFailure(HttpRequest request, Exception exception) {
                }

                @Override
                protected void onFinish(HttpRequest request) {
                }
            });
            waitFor(new Condition() {
                public boolean holds() {
                    return out[index] != null;
                }
            });
        }
        assertEquals(200, out[0].getInt("status"));
        String token = out[0].getString("access_token");
        // NetCenter's requests here carry no token, so the one from its sign-in is proven usable
        // by passing it to HttpHelper.
        assertEquals(200, HttpHelper.requestJson(ApiUrls.travellerOrdersUrl, "GET", null, token, "UTF-8").getInt("status"));
        refused(out[1]);
        refused(out[2]);
    }

    @Test
    public void aServerThatIsDownGivesA500WithItsReason() throws Exception {
        // Binding port 0 gets a free local port from the system; closing it at once leaves a port
        // with no listener, so connecting is refused rather than left waiting.
        ServerSocket socket = new ServerSocket(0);
        String down = "http://127.0.0.1:" + socket.getLocalPort() + "/login";
        socket.close();
        // All three entry points, HttpUtil.get included, must turn the refused connection into the
        // same JSON shape: the internal-error status and a message holding the exception's text.
        for (JSONObject json : new JSONObject[]{HttpHelper.requestJson(down, "POST", login("traveller1"), null, "UTF-8"),
                HttpUtil.request(down, "POST", login("traveller1"), null, null), HttpUtil.get(down, null)}) {
            assertEquals(HttpHelper.httpInternalServerError, json.getInt("status"));
            assertTrue(json.getString("message").contains("Connection refused"));
        }
    }

    /** With no network, HttpHelper answers a worker thread at once, and shows the network error. */
    @Test
    public void withoutANetworkHttpHelperAnswersTheNetworkError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the shadowed ConnectivityManager's active network makes the device look offline
        // to any code that asks it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final JSONObject[] answer = new JSONObject[1];
        Thread worker = new Thread() {
            public void run() {
                answer[0] = HttpHelper.requestJson(ApiUrls.loginUrl, "POST", login("traveller1"), null, "UTF-8");
            }
        };
        worker.start();
        // join waits at most 5000 ms; if the client blocked past that, answer[0] stays null and
        // the next line throws.
        worker.join(5000);
        assertEquals(app.getString(R.string.string_net_error), answer[0].getString("message"));
        // The same error text must also appear as a toast, read back through waitForToast.
        assertEquals(app.getString(R.string.string_net_error), waitForToast());
    }
}
