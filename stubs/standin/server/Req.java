// Stand-in for the app's backend server, which can't be had: one request, its parameters and files.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query string (the app sends them there for GET, POST and PUT, values
 * not always encoded), from a form body, or from multipart parts (one file per part).
 */
class Req {
    final String method, path, token;
    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final List<String> groups = new ArrayList<String>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        decode(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] body = out.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, "ISO-8859-1"));
        }
    }

    void decode(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(unescape(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
            }
        }
    }

    static String unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c > 0xFF) {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    void multipart(byte[] body, String boundary) throws IOException {
        byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\""), name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int at = indexOf(body, sep, 0), next; at >= 0; at = next) {
            int start = at + sep.length + 2;
            next = indexOf(body, sep, start);
            int head = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || head < 0) {
                break;
            }
            String headers = new String(body, start, head - start, "UTF-8");
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher f = fileName.matcher(headers), n = name.matcher(headers);
            if (f.find()) {
                files.put(f.group(1), data);
            } else if (n.find()) {
                params.put(n.group(1), new String(data, "UTF-8"));
            }
        }
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String param(String key) {
        String v = params.get(key);
        return v == null ? null : v.trim();
    }

    /** A parameter that must not be empty: otherwise the call is refused with message. */
    String need(String key, String message) {
        String v = param(key);
        if (v == null || v.isEmpty() || v.equals("null")) {
            throw new Fail(400, message);
        }
        return v;
    }

    long id(String key) {
        String v = need(key, "Missing " + key);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad " + key + ": " + v);
        }
    }

    double number(String key, String message) {
        String v = param(key);
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, message);
        }
    }

    long group(int i) {
        return Long.parseLong(groups.get(i));
    }

    /** The signed-in user's id, from "Authorization: Bearer <token>". */
    long uid() {
        Long id = Store.get().userOf(token);
        if (id == null) {
            throw new Fail(401, "Please log in first");
        }
        return id;
    }

    Long viewer() {
        return Store.get().userOf(token);
    }
}
