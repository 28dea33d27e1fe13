package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pelnovel.traveller.ServerTest;

/** Opens the screen a guide screen starts next, checked to be of its type. */
abstract class GuidesBase extends ServerTest {

    /** The activity that from started next, checked to be of type, built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }
}
