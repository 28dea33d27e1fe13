package com.pelnovel.traveller.guideside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.ServerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.Store;

/** A user's guide record and pictures on the server, pictures as a picker hands them back, results handed back. */
abstract class GuideSideBase extends ServerTest {
    /** The server's guide record of user id (empty until the user applies). */
    static JsonObject guide(long id) {
        JsonObject u = Store.get().find("users", id);
        return u.has("guide") ? u.getAsJsonObject("guide") : new JsonObject();
    }

    /** The server's pictures of user id of one type (0: album photos). */
    static List<JsonObject> files(long id, int type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : Store.get().list("files")) {
            if (f.get("userId").getAsLong() == id && f.get("type").getAsInt() == type) {
                out.add(f);
            }
        }
        return out;
    }

    /** A small real PNG on disk, as a picker hands back. */
    static String image(String name, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(24, 18, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 18; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File f = File.createTempFile(name, ".png");
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** The picker's answer: the paths under "data". */
    static Intent picked(String... paths) {
        ArrayList<String> list = new ArrayList<String>();
        for (String p : paths) {
            list.add(p);
        }
        return new Intent().putExtra("data", list);
    }

    static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Waits until the screen's loading dialog is closed and its text of view id is filled, and answers it
     * (a layout's placeholder text is there before the load).
     */
    static String shown(final Activity a, final int id) throws Exception {
        waitDialogClosed();
        waitFor(new Condition() {
            public boolean holds() {
                return text(a, id).length() > 0;
            }
        });
        return text(a, id);
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void handBack(Activity parent, Intent started, Activity child) throws Exception {
        waitFinished(child);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
