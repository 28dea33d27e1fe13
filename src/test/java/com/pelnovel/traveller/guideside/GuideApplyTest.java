/*
 * Walks a newly registered user through the guide application and checks what the server stores.
 * The apply-info screen starts one child screen per step: basic data, self-introduction, prices
 * and pictures. Each child's result is handed back to it with handBack before the next step, and
 * submitting then opens the guide home. Further tests cover food photo upload, describing and
 * deleting, the preview's links, refusal of empty required fields, and the back key. Failed
 * requests are produced by cutOff on one API URL and undone by reconnect.
 */
package com.pelnovel.traveller.guideside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.guide.ui.GuideApplyBasicActivity;
import com.pelnovel.traveller.guide.ui.GuideApplyInfoActivity;
import com.pelnovel.traveller.guide.ui.GuideApplyOptionsActivity;
import com.pelnovel.traveller.guide.ui.GuideApplyPicActivity;
import com.pelnovel.traveller.guide.ui.GuideApplyPicUploadActivity;
import com.pelnovel.traveller.guide.ui.GuideApplySelfActivity;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.guide.ui.GuideInfoActivity;
import com.pelnovel.traveller.guide.ui.GuidePriceActivity;
import com.pelnovel.traveller.guide.ui.SplashScreen;
import com.pelnovel.traveller.guide.ui.UpdatePhotoDesActivity;
import com.pelnovel.traveller.guidecallback.PhotoUploader;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GuideApplyTest extends GuideSideBase {

    @Test
    public void aNewUserAppliesAndTheGuideSideOpens() throws Exception {
        // register returns a fresh user's id, so guide(id) starts without any guide fields.
        final long id = register();
        final GuideApplyInfoActivity info = open(GuideApplyInfoActivity.class);
        // shown waits for the loading dialog to close and the submit text to fill, so the screen
        // has its data before any click.
        shown(info, R.id.guide_apply_submit);

        click(info, R.id.apply_add_cover);
        Intent pick = next(info);
        // The cover picker is asked for exactly one image.
        assertEquals(1, pick.getIntExtra("extra_nums", 0));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked(image("cover", 0x3366cc)));
        // The loading dialog closing marks the end of the cover upload.
        waitDialogClosed();

        click(info, R.id.apply_basic);
        Intent basicIntent = next(info);
        GuideApplyBasicActivity basic = open(basicIntent);
        type(basic, R.id.guide_apply_basic_fullname, "Zhao Ming");
        type(basic, R.id.guide_apply_basic_city, "Beijing");
        type(basic, R.id.guide_apply_basic_wechat, "zhaoming");
        click(basic, R.id.guide_apply_basic_gender_input);
        // Gender item 0 is what the server later records as "male".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(basic, R.id.simple_actionbar_submit);
        handBack(info, basicIntent, basic);

        click(info, R.id.apply_self);
        Intent selfIntent = next(info);
        GuideApplySelfActivity self = open(selfIntent);
        type(self, R.id.guide_apply_title, "Old Beijing on foot");
        type(self, R.id.guide_apply_profile, "I grew up in the hutongs.");
        click(self, R.id.simple_actionbar_submit);
        handBack(info, selfIntent, self);

        click(info, R.id.apply_price);
        Intent priceIntent = next(info);
        final GuidePriceActivity price = open(priceIntent);
        // Lets queued main-looper work run before the fields are typed.
        idle();
        type(price, R.id.user_home_price_foot, "450");
        type(price, R.id.user_home_foot_max, "4");
        type(price, R.id.user_home_price_car, "800");
        click(price, R.id.simple_actionbar_submit);
        handBack(info, priceIntent, price);

        click(info, R.id.apply_pic);
        Intent picIntent = next(info);
        GuideApplyPicActivity pic = open(picIntent);
        // A certificate upload that can't reach the server shows no picture and no success.
        cutOff(ApiUrls.guideIdentityUrl);
        // Clearing toasts first means a null latest toast proves the failed upload showed no
        // message.
        ShadowToast.reset();
        click(pic, R.id.apply_pic_cert);
        shadowOf(pic).receiveResult(next(pic), Activity.RESULT_OK, picked(image("identity", 0xcc3333)));
        waitDialogClosed();
        idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // No "iUrl" on the guide record means nothing was stored for the failed upload.
        assertFalse(guide(id).has("iUrl"));
        reconnect();
        click(pic, R.id.apply_pic_cert);
        Intent certPick = next(pic);
        shadowOf(pic).receiveResult(certPick, Activity.RESULT_OK, picked(image("identity", 0xcc3333)));
        waitDialogClosed();
        click(pic, R.id.apply_pic_avatar);
        // The avatar pick answers with a file URI in the intent's data, not a "data" list, and
        // leads to a crop request.
        shadowOf(pic).receiveResult(next(pic), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image("brand", 0x33aa33)))));
        Intent crop = next(pic);
        // The crop request names its output file in EXTRA_OUTPUT, and copying a PNG there plays
        // the part of the crop app.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(image("cropped", 0x33aa33)).toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitDialogClosed();
        // A crop that is cancelled uploads nothing.
        click(pic, R.id.apply_pic_avatar);
        shadowOf(pic).receiveResult(next(pic), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image("other", 0x3333aa)))));
        // A cancelled crop with no data must leave no upload dialog showing.
        shadowOf(pic).receiveResult(next(pic), Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Going back finishes the picture screen with a result that is then handed to the info
        // screen.
        pic.onBackPressed();
        handBack(info, picIntent, pic);
        idle();

        click(info, R.id.simple_actionbar_submit);
        Activity preview = open(next(info));
        // The preview shows the typed name, the title as signature, and the foot price as the
        // double 450.0.
        assertEquals("Zhao Ming|Old Beijing on foot|450.0", shown(preview, R.id.guide_content_name) + "|"
                + text(preview, R.id.guide_content_signature) + "|" + text(preview, R.id.guide_content_foot_price));
        // The submit text counts the steps still missing and is empty once all five are done.
        assertEquals("", text(info, R.id.guide_apply_submit));

        click(info, R.id.guide_apply_submit);
        // Polls until the success dialog's back button exists, since submission completes
        // asynchronously.
        waitFor(new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.button_back_mydialog) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.button_back_mydialog).performClick();
        // The dialog's back button leads to the guide home.
        assertEquals(GuideHomeActivity.class.getName(), next(info).getComponent().getClassName());

        JsonObject u = Store.get().find("users", id), g = guide(id);
        assertTrue(u.get("guideDetailSubmitted").getAsBoolean());
        assertEquals("Zhao Ming", u.get("fullName").getAsString());
        // JsonElement's toString prints footPerDay and carPerDay as 450.0 and 800.0, and maxFoot
        // as 4, matching how the server stored them.
        assertEquals("male|zhaoming|Beijing|Old Beijing on foot|I grew up in the hutongs.|450.0|800.0|4",
                g.get("gender").getAsString() + "|" + g.get("weixin").getAsString() + "|" + g.get("city").getAsString()
                + "|" + g.get("signature").getAsString() + "|" + g.get("profile").getAsString() + "|" + g.get("footPerDay")
                + "|" + g.get("carPerDay") + "|" + g.get("maxFoot"));
        // Each stored picture URL must load an image 24 pixels wide, the width image() draws, so
        // the cover, certificate and cropped picture all reached the server.
        for (String picture : new String[]{"coverImage", "iUrl", "pelnovelImage"}) {
            assertEquals(24, ImageIO.read(new URL(g.get(picture).getAsString())).getWidth());
        }

        SplashScreen splash = open(SplashScreen.class, new Intent().putExtra("guides", true));
        // Advances the main looper's clock by 2.5 seconds so any delayed posts due by then run,
        // letting the splash finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFinished(splash);
        assertEquals(GuideHomeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void foodPhotosAreUploadedDescribedAndDeleted() throws Exception {
        // Food photos are stored as file type 1, which files(id, 1) reads back.
        final long id = register();
        Activity options = open(GuideApplyOptionsActivity.class);
        click(options, R.id.options_food);
        Intent uploadIntent = next(options);
        assertEquals(1, uploadIntent.getIntExtra("type", 0));
        final GuideApplyPicUploadActivity upload = open(uploadIntent);
        final GridView grid = (GridView) upload.findViewById(R.id.pic_upload_gradview);
        idle();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_photo_image).performClick();
        Intent pick = next(upload);
        // The food picker allows up to six pictures.
        assertEquals(6, pick.getIntExtra("extra_nums", 0));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, picked(image("dumpling", 0xeeaa00), image("noodles", 0xaa5500)));
        waitFor(new Condition() {
            public boolean holds() {
                // Two photos plus the add cell give 3.
                return grid.getAdapter().getCount() == 3;
            }
        });
        assertEquals(2, files(id, 1).size());
        // The upload's thread has ended.
        waitFor(new Condition() {
            public boolean holds() {
                // Looks for any PhotoUploader frame in the stack traces of all live threads, so
                // later steps do not race an upload still running.
                return !Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains(PhotoUploader.class.getName());
            }
        });

        // Photos fill the cells in server order with the add cell after them, so cell 1 is
        // files(id, 1).get(1).
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.upload_photo_desc).performClick();
        Intent desIntent = next(upload);
        UpdatePhotoDesActivity des = open(desIntent);
        type(des, R.id.phtography_image_description, "Hand-made noodles");
        click(des, R.id.simple_actionbar_submit);
        handBack(upload, desIntent, des);
        assertEquals("Hand-made noodles", files(id, 1).get(1).get("fileDesc").getAsString());

        // Deleting cell 0 leaves the described photo as the only file, now at index 0, and the
        // grid at one photo plus the add cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_photo_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Hand-made noodles", files(id, 1).get(0).get("fileDesc").getAsString());
        assertEquals(1, files(id, 1).size());

        // A description the server refuses (the photo is gone) is not kept on the listed photo.
        Store.get().list("files").remove(files(id, 1).get(0));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_photo_desc).performClick();
        Intent gone = next(upload);
        // The position and the photo's current description come from the "images" list the grid
        // put into the intent.
        int at = gone.getIntExtra("position", 0);
        String before = ((ArrayList<PelnovelFile>) gone.getSerializableExtra("images")).get(at).getFileDesc();
        UpdatePhotoDesActivity refused = open(gone);
        type(refused, R.id.phtography_image_description, "Dumplings");
        click(refused, R.id.simple_actionbar_submit);
        waitFinished(refused);
        // The list handed back under "data" must still carry the old description at that position.
        ArrayList<PelnovelFile> returned = (ArrayList<PelnovelFile>) shadowOf(refused).getResultIntent().getSerializableExtra("data");
        assertEquals(before, returned.get(at).getFileDesc());
    }

    @Test
    public void thePreviewOpensInfoCalendarAlbumsAndWebPages() throws Exception {
        final long id = register();
        final GuideApplyInfoActivity info = open(GuideApplyInfoActivity.class);
        idle();
        click(info, R.id.simple_actionbar_submit);
        Intent previewIntent = next(info);
        // The preview is flagged with "ifpreview".
        assertTrue(previewIntent.getBooleanExtra("ifpreview", false));
        Activity preview = open(previewIntent);
        shown(preview, R.id.guide_content_foot_price);

        click(preview, R.id.guide_content_basic_view);
        final GuideInfoActivity infoEdit = open(next(preview));
        shown(infoEdit, R.id.user_info_fullname);
        type(infoEdit, R.id.user_info_job, "Teacher");
        type(infoEdit, R.id.user_info_stayYears, "12");
        click(infoEdit, R.id.simple_actionbar_submit);
        // The info edit saves asynchronously, so this waits for "job" to appear on the server's
        // guide record.
        waitFor(new Condition() {
            public boolean holds() {
                return guide(id).has("job");
            }
        });
        // stayYears prints as 12 because the server stores it as a number.
        assertEquals("Teacher|12", guide(id).get("job").getAsString() + "|" + guide(id).get("stayYears"));

        click(preview, R.id.guide_content_calendar);
        Activity calendar = open(next(preview));
        idle();
        assertTrue(calendar.findViewById(R.id.user_calendar_view).isShown());
        click(preview, R.id.guide_content_photography);
        Intent albums = next(preview);
        // Albums opened from the preview are editable.
        assertTrue(albums.getBooleanExtra("ifEditable", false));
        Activity list = open(albums);
        // A user without albums gets the list's empty-state hint instead of rows.
        assertEquals("相册会在游客端展示,提升游客对您的了解", shown(list, R.id.user_home_story_no_data));
        click(preview, R.id.guide_content_policy_view);
        Activity web = open(next(preview));
        // The policy link loads the refund web page.
        assertEquals(ApiUrls.webviewRefundUrl, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void emptyRequiredFieldsAreRefused() throws Exception {
        final long id = register();
        final GuideApplyInfoActivity info = open(GuideApplyInfoActivity.class);
        // A fresh application starts with five steps missing.
        assertEquals("还有5步即可发布", shown(info, R.id.guide_apply_submit));
        // Submitting with steps missing must change nothing, as the record checks at the end
        // confirm.
        click(info, R.id.guide_apply_submit);
        click(info, R.id.apply_basic);
        GuideApplyBasicActivity basic = open(next(info));
        type(basic, R.id.guide_apply_basic_fullname, "Zhao Ming");
        type(basic, R.id.guide_apply_basic_city, "Beijing");
        click(basic, R.id.simple_actionbar_submit);
        idle();
        // The basic screen refuses a missing WeChat id with a toast and stays open.
        assertEquals("请输入微信号", ShadowToast.getTextOfLatestToast());
        assertFalse(basic.isFinishing());
        click(info, R.id.apply_price);
        GuidePriceActivity price = open(next(info));
        idle();
        type(price, R.id.user_home_foot_max, "4");
        click(price, R.id.simple_actionbar_submit);
        idle();
        // The price screen refuses the missing no-car price in the same way.
        assertEquals("请输入无车价格", ShadowToast.getTextOfLatestToast());
        // The guide record holds only an empty gender and a zero hotelPrice, so neither refused
        // screen saved anything.
        assertEquals("{\"gender\":\"\",\"hotelPrice\":0.0}", guide(id).toString());
        assertFalse(Store.get().find("users", id).has("guideDetailSubmitted"));
    }

    @Test
    public void onlyTheBackKeyLeavesTheApplication() throws Exception {
        register();
        // Without the guide's data (its call can't reach the server), back leaves for the home screen.
        cutOff(ApiUrls.authGuideUrl);
        GuideApplyInfoActivity early = open(GuideApplyInfoActivity.class);
        // Waits for the failed guide load to end before the connection is restored.
        waitDialogClosed();
        reconnect();
        early.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());
        // Without the guide's data, back finishes the screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next(early).getComponent().getClassName());
        GuideApplyInfoActivity info = open(GuideApplyInfoActivity.class);
        shown(info, R.id.guide_apply_submit);
        // Keys other than back leave the screen open.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(info.isFinishing());
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the data loaded, back still finishes the screen.
        assertTrue(info.isFinishing());
    }
}
