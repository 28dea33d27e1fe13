package com.pelnovel.traveller.lists;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.ServerTest;

import standin.server.Store;

/** Helpers of the list tests: a record put on the server, a pull on a refresh layout. */
public abstract class ListsBase extends ServerTest {

    /** Puts a record in a list of the server, as the server's other jobs would have. */
    public static JsonObject record(String list, long id, long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("userId", userId);
        Store.get().list(list).add(o);
        return o;
    }

    /** A finger pulling the layout's content down from its top and letting go. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
    }
}
