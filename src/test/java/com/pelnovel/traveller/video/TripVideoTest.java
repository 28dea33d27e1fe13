/*
 * Exercises the trip-video screens through the UI under Robolectric, and reads the server's Store
 * directly to compare what the screens show with what was saved. The tests cover the feed tab on
 * MainActivity, the detail screen with its like button and comments, and UploadVideoActivity
 * publishing a file. Helpers reach private members by reflection to set the feed's start page and
 * to deliver a recording result. They also send the broadcast that makes the comment box appear.
 * Most steps click and then wait with waitAdvancing until a condition on the screen holds.
 */
package com.pelnovel.traveller.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.bean.SocialComment;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.TripShootDetailActivity;
import com.pelnovel.traveller.ui.activity.UploadVideoActivity;
import com.pelnovel.traveller.ui.fragment.TripShootFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import standin.server.Store;

/** Trip videos: the feed, a video's likes and comments, and publishing a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class TripVideoTest extends ServerTest {

    /**
     * The store's video records in the store's own order; the feed is expected to list them in
     * this order, and a published video is expected at index 0.
     */
    static List<JsonObject> videos() {
        return Store.get().list("videos");
    }

    /** The trip-video tab of a new MainActivity, with its feed's first page at the given number. */
    static RecyclerView feed(MainActivity main, int page) throws Exception {
        // MainActivity keeps its tab fragments in a private array, and index 1 is taken as the
        // trip-video fragment, so a change in tab order breaks this lookup.
        Field fragments = MainActivity.class.getDeclaredField("fragments");
        fragments.setAccessible(true);
        Fragment trip = ((Fragment[]) fragments.get(main))[1];
        Field currentPage = TripShootFragment.class.getDeclaredField("currentPage");
        currentPage.setAccessible(true);
        // The page is set before the tab is clicked, so the first load asks for this page; for
        // example, 99 in anEmptyFeedShowsNone asks for a page past the data.
        currentPage.setInt(trip, page);
        click(main, R.id.main_tab_trip_shoot);
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.home_trip_shoot_recyclerview);
        // The adapter is attached once the first page has come, so a non-null adapter marks the
        // load as done.
        waitAdvancing(new Condition() {
            public boolean holds() {
                return feed.getAdapter() != null;
            }
        });
        return feed;
    }

    static String title(RecyclerView feed, int position) {
        // A fresh holder is built and bound, so any position can be read whether or not its row is
        // laid out; view type 0 assumes a single item layout.
        RecyclerView.ViewHolder holder = feed.getAdapter().createViewHolder(feed, 0);
        feed.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.trip_shoot_listitem_tag)).getText().toString();
    }

    /**
     * Turns the store record with this id into the Travel that the detail screen takes as its
     * extra; an unknown id throws instead of opening a screen with no video.
     */
    static Travel travel(long id) {
        for (JsonObject v : videos()) {
            if (v.get("id").getAsLong() == id) {
                return new Gson().fromJson(v, Travel.class);
            }
        }
        throw new IllegalArgumentException("video " + id);
    }

    /** The detail screen of video id, once its first page of comments has come. */
    static Activity detail(long id) throws Exception {
        final Activity detail = open(TripShootDetailActivity.class, new Intent().putExtra("travel", travel(id)));
        waitAdvancing(new Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.text_more).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** Opens the comment box as a tap does and as the keyboard that comes up then shows it. */
    static PopupWindow commentBox(Activity detail, View tapped) {
        tapped.performClick();
        // The box only shows after this broadcast with type 1 arrives, and idle() then runs the
        // receiver on the main looper before the popup is read.
        detail.sendBroadcast(new Intent("refresh_trip_shoot_detail_list").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void send(PopupWindow box, String text) {
        EditText edit = (EditText) box.getContentView().findViewById(R.id.edittext_dialog);
        // append adds to any text already in the box.
        edit.append(text);
        box.getContentView().findViewById(R.id.edittext_dialog_send).performClick();
    }

    /** Writes a comment through the box that a tap on tapped opens, and waits until the screen counts it. */
    static void comment(final Activity detail, View tapped, String text) throws Exception {
        // The count is read before sending, and the wait ends once it shows anything else, so the
        // check doesn't depend on how the count is written.
        final String count = text(detail, R.id.trip_shoot_detail_comment_count);
        send(commentBox(detail, tapped), text);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return !text(detail, R.id.trip_shoot_detail_comment_count).equals(count);
            }
        });
    }

    @Test
    public void feedListsTheVideosLoadsTheNextPageAndOpensOne() throws Exception {
        MainActivity main = open(MainActivity.class);
        final RecyclerView feed = feed(main, 1);
        // The first page holds five videos, matched by name against the first five store records.
        assertEquals(5, feed.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(videos().get(i).get("name").getAsString(), title(feed, i));
        }

        // Scrolling to the last row loads the next page, and the feed is expected to reach min(10,
        // store size); with 8 videos the wait ends at 8 rows.
        feed.smoothScrollToPosition(4);
        final int all = Math.min(10, videos().size());
        waitAdvancing(new Condition() {
            public boolean holds() {
                return feed.getAdapter().getItemCount() == all;
            }
        });
        assertEquals(videos().get(5).get("name").getAsString(), title(feed, 5));

        RecyclerView.ViewHolder first = feed.getAdapter().createViewHolder(feed, 0);
        feed.getAdapter().bindViewHolder(first, 0);
        // Tapping the image of the row bound at position 0 starts the detail screen with that
        // video's Travel as a serializable extra.
        first.itemView.findViewById(R.id.trip_shoot_listitem_img).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TripShootDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(videos().get(0).get("id").getAsInt(), ((Travel) opened.getSerializableExtra("travel")).getId());
    }

    @Test
    public void anEmptyFeedShowsNone() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Page 99 lies past the data, so the adapter is attached but has no rows.
        assertEquals(0, feed(main, 99).getAdapter().getItemCount());
    }

    @Test
    public void aLikeCountsOncePerUserAndTheSecondUnlikes() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        // The starting count comes from one detail screen, and the like is done on a second one,
        // so each reading comes from a fresh load.
        long before = Integer.parseInt(text(detail(401), R.id.trip_shoot_detail_like_count_txt));
        final Activity detail = detail(401);
        // If before is 7, this wait looks for "8", and the wait after the second click looks for
        // "7" again.
        click(detail, R.id.trip_shoot_detail_like_img);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return text(detail, R.id.trip_shoot_detail_like_count_txt).equals(String.valueOf(before + 1));
            }
        });

        // A new screen must still show the extra like, so it was saved, and a second tap on the
        // same button takes it back.
        final Activity again = detail(401);
        assertEquals(String.valueOf(before + 1), text(again, R.id.trip_shoot_detail_like_count_txt));
        click(again, R.id.trip_shoot_detail_like_img);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return text(again, R.id.trip_shoot_detail_like_count_txt).equals(String.valueOf(before));
            }
        });
        // A last fresh load shows that the unlike was saved too.
        assertEquals(String.valueOf(before), text(detail(401), R.id.trip_shoot_detail_like_count_txt));
    }

    @Test
    public void aCommentAndAReplyShowUnderTheVideoAfterReload() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        Activity detail = detail(401);
        comment(detail, detail.findViewById(R.id.trip_shoot_detail_comment_txt), "What a view");

        Activity reloaded = detail(401);
        ListView list = (ListView) reloaded.findViewById(R.id.trip_shoot_detail_listview);
        // The new comment is expected at list position 1 after the reload.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("What a view", text(row, R.id.trip_shoot_detail_comment_listitem_content));
        // Clicking a comment row opens a dialog whose reply button opens the same box, this time
        // for a reply to that comment.
        list.performItemClick(row, 1, 1);
        comment(reloaded, ShadowDialog.getLatestDialog().findViewById(R.id.comment_dialog_reply), "Thanks");

        Activity last = detail(401);
        list = (ListView) last.findViewById(R.id.trip_shoot_detail_listview);
        row = list.getAdapter().getView(1, null, list);
        // A reply names the comment it answers in the contentTo view, which must be visible, and
        // the reply text follows in the content view.
        TextView to = (TextView) row.findViewById(R.id.trip_shoot_detail_comment_listitem_contentTo);
        assertEquals(View.VISIBLE, to.getVisibility());
        assertEquals("@Lily ", to.getText().toString());
        assertEquals("Thanks", text(row, R.id.trip_shoot_detail_comment_listitem_content));
    }

    @Test
    public void aCommentsLikeTurnsIntoADislikeAndTheSameFeelAgainTakesItBack() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        Activity detail = detail(401);
        ListView list = (ListView) detail.findViewById(R.id.trip_shoot_detail_listview);
        int position = 1;
        // Walks from position 1 to the row of comment 452; if 452 is not listed, getItem runs past
        // the end and throws.
        while (((SocialComment) list.getAdapter().getItem(position)).getId() != 452) {
            position++;
        }
        View row = list.getAdapter().getView(position, null, list);
        final TextView likes = (TextView) row.findViewById(R.id.trip_shoot_detail_comment_listitem_like_count);
        final TextView dislikes = (TextView) row.findViewById(R.id.trip_shoot_detail_comment_listitem_notlike_count);
        // Like, then dislike, then the same dislike again: the dislike replaces the like, so likes
        // drop to 0 and dislikes reach 1, and repeating it takes it back to 0.
        click(row, R.id.trip_shoot_detail_comment_listitem_like_img);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return likes.getText().toString().equals("1");
            }
        });
        click(row, R.id.trip_shoot_detail_comment_listitem_notlike_img);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return likes.getText().toString().equals("0") && dislikes.getText().toString().equals("1");
            }
        });
        click(row, R.id.trip_shoot_detail_comment_listitem_notlike_img);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return dislikes.getText().toString().equals("0");
            }
        });
        // One feel record remains in the store after the three clicks, so switching and taking
        // back must not add records.
        assertEquals(1, Store.get().list("commentFeels").size());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        Activity detail = detail(401);
        // A text of only spaces counts as empty and is refused with a toast.
        send(commentBox(detail, detail.findViewById(R.id.trip_shoot_detail_comment_txt)), "  ");
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());

        // The toast shadow is reset so the second check can't pass on the first toast.
        ShadowToast.reset();
        ListView list = (ListView) detail.findViewById(R.id.trip_shoot_detail_listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // An empty reply is refused in the same way.
        send(commentBox(detail, ShadowDialog.getLatestDialog().findViewById(R.id.comment_dialog_reply)), "");
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedVideoIsPublishedAndShowsFirstInTheFeed() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        MainActivity main = open(MainActivity.class);
        final RecyclerView feed = feed(main, 1);
        File video = File.createTempFile("trip", ".mp4");
        // Eight bytes give the video file content to upload.
        new FileOutputStream(video).write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File thumb = File.createTempFile("thumb", ".png");
        // An 8x8 bitmap compressed to PNG gives the thumbnail a decodable image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(thumb));

        Bundle recorded = new Bundle();
        recorded.putString("path", video.getPath());
        recorded.putStringArray("thumbnail", new String[] {thumb.getPath()});
        // onActivityResult is called by reflection with request code 10001 and the result bundle
        // under the key the screen reads, the way a finished recording returns it; MainActivity
        // then starts the upload screen.
        Method result = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(main, 10001, Activity.RESULT_OK, new Intent().putExtra("qupai.edit.result", recorded));
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity upload = open(UploadVideoActivity.class, next);
        type(upload, R.id.upload_video_tag, "Night market");
        type(upload, R.id.upload_video_site, "Taipei");
        click(upload, R.id.upload_video_publish);

        // The feed that was open before publishing must update on its own and show the new video
        // first.
        waitAdvancing(new Condition() {
            public boolean holds() {
                return title(feed, 0).equals("Night market");
            }
        });
        JsonObject published = videos().get(0);
        // The stored video and cover URLs must both use the file: scheme.
        assertTrue(published.get("videoUrl").getAsString().startsWith("file:"));
        assertTrue(published.get("frontCoverPhotoUrl").getAsString().startsWith("file:"));
        assertTrue(upload.isFinishing());
    }

    /** Native graphics: an empty file decodes to no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedVideoUploadCanBeRetriedAndAThumbnailThatIsNoImageIsLeftOut() throws Exception {
        signIn(1, "13800000001", "traveller-token");
        // Appending .missing names a file that isn't created yet, so the first publish fails to
        // read it.
        File video = new File(File.createTempFile("trip", ".mp4").getPath() + ".missing");
        File thumb = File.createTempFile("thumb", ".png");
        final Activity upload = open(UploadVideoActivity.class, new Intent().putExtra("videoFile", video.getPath())
                .putExtra("thum", new String[] {thumb.getPath()}));
        type(upload, R.id.upload_video_tag, "Harbour walk");
        type(upload, R.id.upload_video_site, "Hong Kong");
        click(upload, R.id.upload_video_publish);
        waitForToast();
        // After the failure toast the publish button must be clickable again so that the upload
        // can be retried.
        assertTrue(upload.findViewById(R.id.upload_video_publish).isClickable());

        // Writing the file lets the retry find and upload it.
        new FileOutputStream(video).write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        click(upload, R.id.upload_video_publish);
        waitFinished(upload);
        assertEquals("Harbour walk", videos().get(0).get("name").getAsString());
        // The thumbnail file is empty, so no cover is sent and the stored record lacks
        // frontCoverPhotoUrl.
        assertFalse(videos().get(0).has("frontCoverPhotoUrl"));
    }

    @Test
    public void aVideoTheServerRefusesIsReportedAndTheScreenStays() throws Exception {
        // The server refuses the upload for this token, and the screen reports it with the login
        // message.
        signIn(1, "13800000001", "expired-token");
        File video = File.createTempFile("trip", ".mp4");
        new FileOutputStream(video).write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity upload = open(UploadVideoActivity.class, new Intent().putExtra("videoFile", video.getPath())
                .putExtra("thum", new String[] {File.createTempFile("thumb", ".png").getPath()}));
        // The count is taken before publishing so that the end check shows no video was added.
        int before = videos().size();
        type(upload, R.id.upload_video_tag, "Harbour walk");
        type(upload, R.id.upload_video_site, "Hong Kong");
        click(upload, R.id.upload_video_publish);
        assertEquals("Please log in first", waitForToast());
        // Waits for the dialog to close, so the screen is checked after the failure is fully
        // handled.
        waitDialogClosed();
        assertFalse(upload.isFinishing());
        assertEquals(before, videos().size());
    }

    @Test
    public void theVideoScreensTakeBroadcastsFromThisAppAlone() throws Exception {
        // Opening the feed and one detail screen registers the screens' receivers.
        feed(open(MainActivity.class), 1);
        detail(401);
        // The screens' own receivers; the manifest's push receiver is the push service's to reach.
        int registered = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            String name = w.getBroadcastReceiver().getClass().getName();
            // Only receivers from the app's activity and fragment packages are counted, and each
            // must be registered with RECEIVER_NOT_EXPORTED so that broadcasts from other apps
            // can't reach it.
            if (name.startsWith("com.pelnovel.traveller.ui.activity.") || name.startsWith("com.pelnovel.traveller.ui.fragment.")) {
                assertEquals(name, Context.RECEIVER_NOT_EXPORTED, w.flags);
                registered++;
            }
        }
        // Exactly four such receivers are expected across the feed and detail screens.
        assertEquals(4, registered);
    }
}
