/*
 * Covers the Me tab of the main screen and the avatar flow started from it. The tab shows the
 * signed-in name and sends the contact button to login or to the profile. The avatar test plays
 * the system picker and the crop screen by handing back results by hand, with PNG files written on
 * disk. It cuts the avatar upload off from the server once, then lets it through and follows the
 * returned URL to preferences, the server record, the stored picture and the image loader's disk
 * cache. openMeTab and shownName are also used by SettingsTest.
 */
package com.pelnovel.traveller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.UserInfoActivity;
import com.pelnovel.traveller.ui.activity.avatar.AvatarTestActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class UserHomeTest extends ServerTest {

    /**
     * The Robolectric application; its cache directory holds the picked image and preferences are
     * read through it.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the main screen and switches to its Me tab; the returned activity stays usable for
     * later checks.
     */
    static MainActivity openMeTab() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_me);
        return main;
    }

    static String shownName(Activity main) {
        return text(main, R.id.user_home_name);
    }

    /**
     * Writes an all-black RGB PNG of the given size to the file, replacing any earlier content,
     * and returns a file Uri for it.
     */
    static Uri image(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void theMeTabAsksForALoginThenShowsTheSignedInUser() throws Exception {
        MainActivity main = openMeTab();
        // Logged out, the tab shows an empty name and the contact button leads to the login
        // screen.
        assertEquals("", shownName(main));
        click(main, R.id.user_home_contact);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "traveller1", null);
        // The same tab shows the number after login without being reopened, and the contact button
        // now leads to the profile.
        assertEquals("13800000001", shownName(main));
        click(main, R.id.user_home_contact);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Native graphics: the avatar screen shows the cropped file through ImageView.setImageURI. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarPickedAndCroppedIsUploadedAndShown() throws Exception {
        // A fresh account is made and logged into, so its user record is the one updated by the
        // upload.
        register();
        login(PreferenceUtil.getString(app, "user_name"), "secret1", null);
        MainActivity main = openMeTab();
        click(main, R.id.user_home_user_icon);
        // Tapping the avatar starts AvatarTestActivity for a result, handed back to the main
        // screen at the end.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AvatarTestActivity.class.getName(), started.intent.getComponent().getClassName());
        AvatarTestActivity avatar = open(AvatarTestActivity.class, started.intent);

        // The picker and the crop screen answer as the system and android-crop would.
        click(avatar, R.id.result_image);
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        // The picker answers with a 900 by 700 image.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(new File(app.getCacheDir(), "picked.png"), 900, 700)));
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        // The crop screen was told where to write through EXTRA_OUTPUT; a 700 by 700 square is
        // written there as the cropped result.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(output.getPath()), 700, 700);
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // Out of the server's reach, the upload says it failed and the screen stays for another try.
        cutOff(ApiUrls.travellerAvatarUrl);
        ShadowToast.reset();
        click(avatar, R.id.simple_actionbar_submit);
        // The failed upload shows the internal server error text and, once its dialog closes, the
        // screen has not finished.
        assertEquals(app.getString(R.string.internal_server_error), waitForToast());
        waitDialogClosed();
        assertFalse(avatar.isFinishing());
        // With the server reachable again the same submit succeeds and finishes the screen.
        reconnect();
        click(avatar, R.id.simple_actionbar_submit);
        waitFinished(avatar);
        // The uploaded picture's URL comes back in the result extra "avatar"; the result is then
        // given to the main screen as if returned.
        final String url = shadowOf(avatar).getResultIntent().getStringExtra("avatar");
        shadowOf(main).receiveResult(started.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        // The same URL is saved locally as user_portrait and on the server as portraitUrl.
        assertEquals(url, PreferenceUtil.getString(app, "user_portrait"));
        long id = Long.parseLong(PreferenceUtil.getString(app, "user_id"));
        assertEquals(url, Store.get().find("users", id).get("portraitUrl").getAsString());
        BufferedImage stored = ImageIO.read(new URL(url));
        // BitmapUtil brings the picture within 612 x 816, keeping its shape.
        assertEquals(612, stored.getWidth());
        // The limits scale 700 by 700 by the smaller factor, 612/700 rather than 816/700, giving
        // 612 by 612.
        assertEquals(612, stored.getHeight());
        // Waits until the image loader has the picture at that URL in its disk cache, meaning the
        // new avatar was fetched for display.
        waitFor(new Condition() {
            public boolean holds() {
                File cached = ImageLoader.getInstance().getDiskCache().get(url);
                return cached != null && cached.exists();
            }
        });
    }
}
