// Stand-in for the app's backend server, which can't be had: accounts, sign-in, profile, app update.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static standin.server.Store.*;

class Accounts {
    final Random random = new Random();

    Object login(Req r) {
        String name = r.need("username", "Please enter your user name");
        String password = r.need("password", "Please enter your password");
        JsonObject u = get().userByName(name);
        if (u == null || !password.equals(str(u, "password"))) {
            throw new Fail(400, "Wrong user name or password");
        }
        if (r.param("deviceId") != null) {
            set(u, "deviceId", r.param("deviceId"));
        }
        return get().signIn(u, "Signed in");
    }

    /** Sends (keeps) an SMS code for a new phone number. */
    Object registerCode(Req r) {
        String phone = r.need("phoneNumber", "Please enter your phone number");
        if (r.need("password", "Please enter a password").length() < 6) {
            throw new Fail(400, "The password needs at least 6 characters");
        }
        if (get().userByName(phone) != null) {
            throw new Fail(400, "This phone number is already registered");
        }
        get().smsCodes.put(phone, code());
        return ok("A code was sent to " + phone);
    }

    String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    Object register(Req r) {
        String phone = r.need("phoneNumber", "Please enter your phone number");
        String code = r.need("checkCode", "Please enter the code from the SMS");
        String password = r.need("password", "Please enter a password");
        if (!code.equals(get().smsCodes.get(phone))) {
            throw new Fail(400, "Wrong code");
        }
        if (get().userByName(phone) != null) {
            throw new Fail(400, "This phone number is already registered");
        }
        get().smsCodes.remove(phone);
        JsonObject u = new JsonObject();
        set(u, "username", phone);
        set(u, "phoneNumber", phone);
        set(u, "password", password);
        set(u, "nickName", r.param("nickName") == null || r.param("nickName").isEmpty() ? phone : r.param("nickName"));
        set(u, "imPassword", UUID.randomUUID().toString().substring(0, 8));
        set(u, "deviceId", r.param("deviceId"));
        return get().signIn(get().add("users", u), "Welcome");
    }

    /** The code of the forgotten-password page. */
    Object resetCode(Req r) {
        String phone = r.need("phoneNumber", "Please enter your phone number");
        if (get().userByName(phone) == null) {
            throw new Fail(404, "No account with this phone number");
        }
        get().smsCodes.put(phone, code());
        return ok("A code was sent to " + phone);
    }

    JsonObject self(Req r) {
        if (r.uid() != r.group(0)) {
            throw new Fail(403, "This is not your account");
        }
        return get().user(r.group(0));
    }

    Object traveler(Req r) {
        JsonObject u = self(r);
        JsonObject t = new JsonObject();
        for (String k : new String[]{"backupPhone", "email", "qq", "weichat", "weibo"}) {
            set(t, k, str(u, k));
        }
        t.add("user", get().userJson(u));
        return set(ok("ok"), "traveler", t);
    }

    Object updateTraveler(Req r) {
        JsonObject u = self(r);
        if (r.param("nickname") != null) {
            set(u, "nickName", r.param("nickname"));
        }
        for (String k : new String[]{"backupPhone", "email", "qq", "weichat", "weibo"}) {
            if (r.param(k) != null) {
                set(u, k, r.param(k));
            }
        }
        return ok("Saved");
    }

    /** A new password ends every older sign-in and answers a new access_token. */
    Object password(Req r) {
        JsonObject u = get().user(r.uid());
        if (!r.need("password", "Please enter your password").equals(str(u, "password"))) {
            throw new Fail(400, "Wrong password");
        }
        String password = r.need("newPassword", "Please enter a new password");
        if (password.length() < 6) {
            throw new Fail(400, "The password needs at least 6 characters");
        }
        set(u, "password", password);
        for (Iterator<Map.Entry<String, Long>> i = get().tokens.entrySet().iterator(); i.hasNext(); ) {
            if (i.next().getValue() == lng(u, "id")) {
                i.remove();
            }
        }
        return get().signIn(u, "Password changed");
    }

    Object avatar(Req r) {
        JsonObject u = get().user(r.uid());
        if (r.files.isEmpty()) {
            throw new Fail(400, "No picture");
        }
        Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
        set(u, "portraitUrl", get().keep(f.getKey(), f.getValue()));
        return set(ok("Saved"), "avatar", str(u, "portraitUrl"));
    }

    Object update(Req r) {
        return set(ok("ok"), "config", get().appVersion);
    }

    /** Tells a user by SMS that a message waits for them. */
    Object sms(Req r) {
        if (get().userByName(r.need("username", "Missing username")) == null) {
            throw new Fail(404, "No such user");
        }
        return ok("Sent");
    }
}
