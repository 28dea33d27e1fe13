/*
 * Tests of a guide's page and the screens it opens: photos, albums, comments, calendar and
 * details, plus the messages for an unknown guide and for missing photos. page() opens the screen
 * with an intent and waits until either the guide's name is filled or a toast appears, so both a
 * good load and a failed one end the wait. Later screens are opened with next, which checks the
 * started class before building the activity from its intent.
 */
package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.GuideCalendarActivity;
import com.pelnovel.traveller.ui.activity.GuideCommentListActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideContentPhotographyListActivity;
import com.pelnovel.traveller.ui.activity.GuideDetailActivity;
import com.pelnovel.traveller.ui.activity.ImagesDisplayActivity;
import com.pelnovel.traveller.ui.activity.PhotographyImagesActivity;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.server.Store;

/** A guide's page, photos, albums, comments, calendar and details. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest extends GuidesBase {

    private static GuideContentAcvitity page(Intent intent) throws Exception {
        final GuideContentAcvitity page = open(GuideContentAcvitity.class, intent);
        waitFor(new Condition() {
            public boolean holds() {
                // The toast check lets a failed load end the wait too; without it the
                // unknown-guide test would never see the condition hold.
                return !text(page, R.id.guide_content_name).isEmpty() || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return page;
    }

    private static GuideContentAcvitity wangLei() throws Exception {
        return page(new Intent().putExtra("guideId", 2L));
    }

    @Test
    public void showsTheGuidesNameServicesPricesAndPhotos() throws Exception {
        GuideContentAcvitity page = wangLei();
        assertEquals("Wang Lei", text(page, R.id.guide_content_name));
        assertEquals("Beijing", text(page, R.id.guide_content_region));
        // Prices are shown as doubles, so 300 reads "300.0".
        assertEquals("300.0", text(page, R.id.guide_content_foot_price));
        assertEquals("600.0", text(page, R.id.guide_content_car_price));
        assertEquals("200.0", text(page, R.id.guide_content_hotel_price));
        assertEquals("4", text(page, R.id.guide_content_foot_max));
        // Guide 2's hotel icon is the yellow resource; guide 3's, in the push test, is the gray
        // one.
        assertEquals(R.mipmap.hotel_price_yellow, icon(page, R.id.guide_content_hotel_price_img));

        click(page, R.id.guide_content_jingdian);
        ImagesDisplayActivity photo = next(page, ImagesDisplayActivity.class);
        // "1/1" is the first of one photo in this category, followed by its description.
        assertEquals("1/1", text(photo, R.id.photography_image_info));
        assertEquals("Jinshanling at dawn", text(photo, R.id.phtography_image_description_tx));
    }

    @Test
    public void anUnknownGuideShowsTheServersMessage() throws Exception {
        // Id 999 has no guide in Store, so the page shows the server's message as a toast.
        page(new Intent().putExtra("guideId", 999L));
        assertEquals("No such guide", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushOpensItsGuideAndMissingPhotosAreSaid() throws Exception {
        // A push intent carries a msgId and an extraMap JSON string; the guideId inside it, 3,
        // chooses the guide.
        GuideContentAcvitity page = page(new Intent().putExtra("msgId", "7").putExtra("extraMap", "{\"guideId\":3,\"title\":\"Kyoto\"}"));
        assertEquals("Sato Yuki", text(page, R.id.guide_content_name));
        assertEquals(R.mipmap.hotel_price_gray, icon(page, R.id.guide_content_hotel_price_img));
        click(page, R.id.guide_content_meishi);
        // With no photos in this category, the tap shows a toast instead of opening the gallery.
        assertEquals("向导暂无提供图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlbumOpensItsPhotosAndAPhotoOpensFullScreenAtItsPosition() throws Exception {
        GuideContentAcvitity page = wangLei();
        click(page, R.id.guide_content_photography);
        GuideContentPhotographyListActivity albums = next(page, GuideContentPhotographyListActivity.class);
        final ListView list = (ListView) albums.findViewById(R.id.user_home_story_list);
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        View album = list.getAdapter().getView(0, null, list);
        assertEquals("Hutong walk", text(album, R.id.user_photography_name));
        // The album's photo count followed by its suffix; it has two photos, as the grid below
        // confirms.
        assertEquals("2张", text(album, R.id.user_photography_count));
        click(album, R.id.user_photography_item);
        PhotographyImagesActivity photos = next(albums, PhotographyImagesActivity.class);
        GridView grid = (GridView) photos.findViewById(R.id.photography_gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the second cell opens the viewer at index 1, shown as "2/2".
        grid.getAdapter().getView(1, null, grid).performClick();
        ImagesDisplayActivity photo = next(photos, ImagesDisplayActivity.class);
        assertEquals("2/2", text(photo, R.id.photography_image_info));
        assertEquals("A courtyard house", text(photo, R.id.phtography_image_description_tx));
        // The delete control is hidden when viewing a guide's photos.
        assertEquals(View.GONE, photo.findViewById(R.id.image_pager_cell_del).getVisibility());
    }

    @Test
    public void theCommentsListShowsTheGuidesComments() throws Exception {
        GuideContentAcvitity page = wangLei();
        click(page, R.id.guide_content_comment);
        GuideCommentListActivity comments = next(page, GuideCommentListActivity.class);
        final ListView list = (ListView) comments.findViewById(R.id.user_comments_list);
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        // The expected count comes from Store's comments for guide 2, so the test follows whatever
        // data is seeded.
        int count = 0;
        for (JsonObject c : Store.get().list("comments")) {
            count += c.get("guideId").getAsLong() == 2 ? 1 : 0;
        }
        assertEquals(count, list.getAdapter().getCount());
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is joined as "name: content rating"; on failure the message lists every
            // row.
            rows.add(text(row, R.id.user_comments_list_name) + ": " + text(row, R.id.user_comments_content)
                    + " " + text(row, R.id.user_comments_oil_text));
        }
        assertTrue(rows.toString(), rows.contains("Lily: Wang Lei showed us hidden hutongs. 很好"));
    }

    /**
     * The resource id the ImageView's drawable was created from.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCalendarAndDetailsOpenForTheGuide() throws Exception {
        GuideContentAcvitity page = wangLei();
        click(page, R.id.guide_content_calendar);
        GuideCalendarActivity calendar = next(page, GuideCalendarActivity.class);
        List<String> days = new ArrayList<String>();
        for (Date d : ((CalendarPickerView) calendar.findViewById(R.id.user_calendar_view)).getSelectedDates()) {
            days.add(new SimpleDateFormat("yyyyMMdd").format(d));
        }
        Calendar c = Calendar.getInstance();
        // The calendar must include the day five days from today among its selected dates.
        c.add(Calendar.DATE, 5);
        assertTrue(days.toString(), days.contains(new SimpleDateFormat("yyyyMMdd").format(c.getTime())));

        // The content page is still open, so the details can be opened from it after the calendar.
        click(page, R.id.guide_content_basic_view);
        GuideDetailActivity detail = next(page, GuideDetailActivity.class);
        assertEquals("Wang Lei", text(detail, R.id.guide_detail_fullname));
        assertEquals("Historian", text(detail, R.id.guide_detail_job));
        assertEquals("男", text(detail, R.id.guide_detail_gender));
    }
}
