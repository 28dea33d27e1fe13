/*
 * Drives the album screens end to end against the records in Store. In the first test a guide
 * creates an album, uploads two photos, finds the album on the traveller-facing guide page and
 * deletes one photo. In the second test a guide with existing photos deletes one from the viewer.
 * In the third, two described files go straight to both full-screen viewer classes. Each test acts
 * through clicks and picker results, then polls with waitFor until adapter counts or texts match,
 * and checks the server's files list.
 */
package com.pelnovel.traveller.guideside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import android.support.v4.view.ViewPager;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.ui.activity.PhotographyImageDisplayActivity;
import com.pelnovel.traveller.ui.activity.refresh.ImagesDisplaysActivity;
import standin.server.Store;
import com.pelnovel.traveller.guide.ui.ImagesUpdateDescActivity;
import com.pelnovel.traveller.guide.ui.UserPhotographyListActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends GuideSideBase {

    @Test
    public void aGuideAddsAnAlbumThatTravellersSeeAndDeletesAPhoto() throws Exception {
        // The returned user id is used later both as the guide page's guideId and as the owner
        // filter in files(id, 0).
        final long id = signIn("13900000003", "guide123");
        // With "ifEditable" set, the action bar's submit button on this list leads to the
        // add-album screen taken by next(list).
        Activity list = open(UserPhotographyListActivity.class, new Intent().putExtra("ifEditable", true));
        idle();
        click(list, R.id.simple_actionbar_submit);
        Intent addIntent = next(list);
        Activity add = open(addIntent);
        type(add, R.id.user_photography_add_name, "Tea houses");
        click(add, R.id.simple_actionbar_submit);
        // Once the add screen has finished with its result, the list starts the upload screen,
        // which the next line opens.
        handBack(list, addIntent, add);

        Activity upload = open(next(list));
        final GridView grid = (GridView) upload.findViewById(R.id.pic_upload_gradview);
        idle();
        // Cell 0 is the grid's add cell while no photo exists yet, and clicking its image starts
        // the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_photo_image).performClick();
        // picked puts the two temporary PNG paths under "data", the shape of the picker's answer.
        shadowOf(upload).receiveResult(next(upload), Activity.RESULT_OK, picked(image("matcha", 0x66aa33), image("teapot", 0x885522)));
        // The grid keeps one add cell beside the photos, so two uploaded photos give a count of 3.
        waitFor(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 3;
            }
        });

        // The signed-in guide's own id opens the traveller-side page of this same guide.
        Activity guidePage = open(GuideContentAcvitity.class, new Intent().putExtra("guideId", id));
        shown(guidePage, R.id.guide_content_name);
        click(guidePage, R.id.guide_content_photography);
        Activity albums = open(next(guidePage));
        final ListView albumList = (ListView) albums.findViewById(R.id.user_home_story_list);
        waitFor(new Condition() {
            public boolean holds() {
                return albumList.getAdapter() != null;
            }
        });
        // Scans every row, so album ends as the last one named "Tea houses", or null if none
        // matches and the next assertion fails.
        GuidePhotography album = null;
        for (int i = 0; i < albumList.getAdapter().getCount(); i++) {
            GuidePhotography a = (GuidePhotography) albumList.getAdapter().getItem(i);
            album = "Tea houses".equals(a.getName()) ? a : album;
        }
        assertEquals(2, album.getFiles().size());

        // Position 1 opens the second of the two files, so the counter should read "2/2" (index 1
        // plus one, of two).
        final ImagesUpdateDescActivity viewer = open(ImagesUpdateDescActivity.class,
                new Intent().putExtra("images", album.getFiles()).putExtra("position", 1).putExtra("allowDel", true));
        idle();
        assertEquals("2/2", text(viewer, R.id.photography_image_info));
        click(viewer, R.id.photography_actionbar_submit);
        // The delete entry sits in the application's latest popup window, not in the viewer's own
        // view tree.
        shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photography_pop_delete).performClick();
        waitFinished(viewer);
        // The viewer finishes with code 102 and hands back the single image left under "images".
        assertEquals(102, shadowOf(viewer).getResultCode());
        assertEquals(1, ((ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("images")).size());
        int left = 0;
        // Counts this user's album-type files that still point at the album on the server: 2
        // uploaded minus 1 deleted leaves 1.
        for (JsonObject f : files(id, 0)) {
            left += f.get("photographyId").getAsLong() == album.getId() ? 1 : 0;
        }
        assertEquals(1, left);
    }

    @Test
    public void deletingOneOfTwoPhotosLeavesTheViewerOnTheOther() throws Exception {
        // This guide's server data already holds an album whose first listed entry is photography
        // 701 with two photos.
        long id = signIn("13900000002", "guide123");
        Activity list = open(UserPhotographyListActivity.class, new Intent().putExtra("ifEditable", true));
        final ListView albums = (ListView) list.findViewById(R.id.user_home_story_list);
        waitFor(new Condition() {
            public boolean holds() {
                return albums.getAdapter() != null;
            }
        });
        // Clicking the item view of row 0 opens that album's photo grid.
        click(albums.getAdapter().getView(0, null, albums), R.id.user_photography_item);
        Activity photos = open(next(list));
        GridView grid = (GridView) photos.findViewById(R.id.photography_gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        final Activity viewer = open(next(photos));
        // Cell 0 was opened, so the counter reads the first of two.
        assertEquals("1/2", text(viewer, R.id.photography_image_info));
        click(viewer, R.id.image_pager_cell_del);
        // The confirm dialog's positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, and the viewer stays open on the remaining photo, now
        // "1/1".
        waitFor(new Condition() {
            public boolean holds() {
                return "1/1".equals(text(viewer, R.id.photography_image_info));
            }
        });
        assertFalse(viewer.isFinishing());
        // The description shown is now the remaining photo's.
        assertEquals("A courtyard house", text(viewer, R.id.phtography_image_description_tx));
        int left = 0;
        for (JsonObject f : files(id, 0)) {
            left += f.get("photographyId").getAsLong() == 701 ? 1 : 0;
        }
        assertEquals(1, left);
    }

    @Test
    public void fullScreenViewersShowEachPhotoWithItsDescription() throws Exception {
        // Both files share one URL and type 2, so only their descriptions tell the two pages
        // apart.
        ArrayList<PelnovelFile> images = new ArrayList<PelnovelFile>();
        for (String desc : new String[]{"Kinkaku-ji", "Moss garden"}) {
            PelnovelFile f = new PelnovelFile(2, Store.get().baseUrl + "/static/temple1.png");
            f.setFileDesc(desc);
            images.add(f);
        }
        Intent intent = new Intent().putExtra("images", images);
        // The same intent goes to both viewer classes, and each must show the counter and
        // description the same way.
        for (Class<? extends Activity> c : Arrays.asList(ImagesDisplaysActivity.class, PhotographyImageDisplayActivity.class)) {
            Activity viewer = open(c, intent);
            ((ViewPager) viewer.findViewById(R.id.loop_view_pager)).setCurrentItem(1);
            idle();
            // Page index 1 should show "2/2" followed by the second description.
            assertEquals("2/2 Moss garden", text(viewer, R.id.photography_image_info) + " " + text(viewer, R.id.phtography_image_description_tx));
        }
    }
}
