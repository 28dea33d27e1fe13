/*
 * Builds the splash activity, moves the main looper's clock on 2.5 s, then builds the activity the
 * splash started from that same intent. It waits for the home list to fill before printing the
 * visible texts of the whole view tree. classOf turns the started intent back into a class, and
 * print walks the tree depth-first.
 */
package com.pelnovel.traveller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.guide.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: launches SplashScreen through the real App against the stand-in server, lets its 2.5 s
 * pass and prints the screen it lands on with its visible texts. Run with
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends ServerTest {

    @Test
    public void start() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Moves the looper's clock instead of sleeping, so posts delayed up to 2.5 s run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        ListView home = (ListView) screen.findViewById(R.id.home_content_list);
        // Polls up to 200 times with 50 ms sleeps, about 10 s, until the home list exists and has
        // more than 2 rows. If the landing screen has no home list, the loop simply runs out and
        // printing goes on.
        for (int i = 0; i < 200 && (home == null || home.getAdapter().getCount() <= 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Landed on " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // If the class cannot be found, the test fails with an IllegalStateException wrapping
            // the lookup error.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(View view) {
        // A view that is not visible skips its whole subtree, so texts inside hidden containers
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; EditText and Button are TextViews, so their texts are printed
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
