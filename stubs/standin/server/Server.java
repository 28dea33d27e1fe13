// Stand-in for the app's backend server, which can't be had: a small JDK HTTP server on 127.0.0.1
// that answers the app's calls from the in-memory Store (seeded from seed.json).
package standin.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every JSON answer is HTTP 200 with {"status": ..., "message": ..., payload keys}; 200 is OK,
 * 400 bad input, 401 not signed in, 403 not yours, 404 unknown.
 */
public class Server {
    private static String base;
    private static final List<Object[]> routes = new ArrayList<Object[]>();

    /** Starts the one server of this JVM, once; sets "traveller.server" to its base URL. */
    public static synchronized String start() {
        if (base == null) {
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                base = "http://127.0.0.1:" + server.getAddress().getPort();
                Store.load(base);
                routes();
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "standin-server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                // The dispatcher thread takes its starter's daemon flag, so the server keeps no JVM alive.
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("traveller.server", base);
        return base;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stand-in server at " + start());
        Thread.currentThread().join();
    }

    static void routes() {
        Accounts a = new Accounts();
        Home h = new Home();
        Activities ac = new Activities();
        Orders o = new Orders();
        Social s = new Social();
        GuideSide g = new GuideSide();
        route("POST /login", a, "login");
        route("GET /app/register/checkCode", a, "registerCode");
        route("POST /app/checkCode", a, "register");
        route("GET /app/changepsw/sendcode", a, "resetCode");
        route("GET /traveler/(\\d+)", a, "traveler");
        route("PUT /traveler/(\\d+)", a, "updateTraveler");
        route("PUT /user/password", a, "password");
        route("POST /app/traveller/avatar", a, "avatar");
        route("GET /app/client/traveller/update", a, "update");
        route("GET /app/sms", a, "sms");

        route("GET /app/home", h, "home");
        route("GET /app/region/hot", h, "hotRegions");
        route("POST /app/search", h, "search");
        route("POST /app/region/search", h, "searchRegions");
        route("POST /app/guide/search", h, "searchGuides");
        route("GET /app/regions", h, "regions");
        route("GET /app/guides", h, "guides");
        route("GET /app/settings", h, "settings");
        route("GET /app/guide", h, "guide");
        route("GET /app/guide/(\\d+)", h, "guide");
        route("GET /app/guide/phone", h, "guideByUsername");
        route("GET /app/guide/comments(?:/(\\d+))?", h, "comments");
        route("GET /app/guide/photography", h, "albums");
        route("GET /app/traveler/wishlist", h, "wishlist");
        route("POST /app/traveler/wishlist", h, "toggleWish");
        route("GET /app/traveler/comments", h, "travellerComments");
        route("GET (/app/webview/.+|/web/static/\\w+|/app/guide/apply|/apk/guide/download)", h, "webPage");
        route("GET /static/(.+)", h, "image");
        route("GET /files/(.+)", h, "file");

        route("GET /app/home/activities", ac, "activities");
        route("GET /app/activity/(\\d+)", ac, "activity");
        route("POST /app/guide/assistant/activity", ac, "signUp");
        route("POST /app/guide/assistant/order", ac, "helpOrder");

        route("GET /app/user/coupon", o, "coupons");
        route("GET /app/user/allCoupon", o, "allCoupons");
        route("POST /app/guide/order", o, "create");
        route("GET /app/traveller/orders", o, "orders");
        route("GET /app/traveller/order/detail", o, "detail");
        route("GET /app/guide/orders", o, "guideOrders");
        route("GET /app/guide/order/detail", o, "guideDetail");
        route("POST /app/guide/order/cancel", o, "cancel");
        route("POST /app/guide/order/finish", o, "finish");
        route("POST /app/guide/comment", o, "comment");
        route("POST /app/order/payment", o, "payment");
        route("POST /payment/alipayMobile", o, "sign");
        route("* /app/guide/order/paid/cancel(\\d*)", o, "refund");

        route("GET /notes/videos", s, "videos");
        route("GET /notes/video/(\\d+)", s, "video");
        route("POST /notes/video", s, "publish");
        route("POST /notes/like", s, "like");
        route("POST /notes/comment", s, "comment");
        route("POST /notes/comment/feel", s, "commentFeel");
        route("POST /notes/wishlist", s, "wish");
        route("GET /scrap/notes", s, "notes");
        route("GET /app/user/message", s, "messages");
        route("* /app/user/message/read", s, "read");

        route("GET /app/auth/guide", g, "me");
        route("POST /app/guide/apply/init", g, "submit");
        route("POST /app/guide/apply/basic", g, "basic");
        route("POST /app/guide/apply/self", g, "self");
        route("POST /app/guide/price", g, "price");
        route("POST /app/guide/info", g, "info");
        route("POST /app/guide/calendar", g, "calendar");
        route("POST /app/guide/(coverimage|identity|pelnovelImage)", g, "picture");
        route("GET /app/guide/images", g, "images");
        route("POST /app/guide/(images|photograph/upload|car/upload)", g, "upload");
        route("GET /app/guide/photography/(\\d+)", g, "album");
        route("POST /app/guide/photography", g, "addAlbum");
        route("POST /app/guide/photography/des", g, "describe");
        route("POST /app/guide/photo/delete", g, "deletePhoto");
        route("GET /app/guide/deposit/account", g, "account");
        route("POST /app/guide/deposit/account", g, "saveAccount");
        route("POST /app/guide/deposit", g, "withdraw");
        route("GET /app/guide/deposit/his", g, "history");
    }

    /** spec is "METHOD path-regex" ("*" for any method); the handler is target's method name(Req). */
    static void route(String spec, Object target, String name) {
        String[] parts = spec.split(" ", 2);
        try {
            Method m = target.getClass().getDeclaredMethod(name, Req.class);
            m.setAccessible(true);
            routes.add(new Object[]{parts[0], Pattern.compile(parts[1]), target, m});
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    static void serve(HttpExchange exchange) throws IOException {
        Object out;
        try {
            out = dispatch(new Req(exchange));
        } catch (Fail f) {
            out = Store.status(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = Store.status(500, "Server error: " + e);
        }
        byte[] body;
        String type;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            String path = exchange.getRequestURI().getPath();
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                    : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        } else if (out instanceof String) {
            body = ((String) out).getBytes("UTF-8");
            type = "text/html; charset=UTF-8";
        } else {
            body = Store.GSON.toJson((JsonElement) out).getBytes("UTF-8");
            type = "application/json; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    static Object dispatch(Req r) throws Exception {
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if ((route[0].equals("*") || route[0].equals(r.method)) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    r.groups.add(m.group(i));
                }
                synchronized (Store.class) {
                    try {
                        return ((Method) route[3]).invoke(route[2], r);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        throw new Fail(404, "No such call: " + r.method + " " + r.path);
    }

    /** A small solid PNG whose colour comes from its name, for every image the seed names. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
