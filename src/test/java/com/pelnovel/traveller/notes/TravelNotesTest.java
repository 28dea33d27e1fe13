/*
 * Drives the travel-notes screens against the server's notes store: the paged list, a refresh, a
 * page with nothing on it, and the detail screen reached from a list row or the home screen's
 * card. Expected titles are read straight from Store, so the tests follow whatever order the notes
 * list holds. list builds TravelListActivity with its private currentPage set by reflection before
 * setup, then waits for the adapter. row binds a fresh holder to read any one position, and detail
 * checks the started intent targets DetailTravelActivity, opens it and waits for a server picture
 * in its cover.
 */
package com.pelnovel.traveller.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.notes.DetailTravelActivity;
import com.pelnovel.traveller.ui.activity.notes.TravelListActivity;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.server.Store;

/** Travel notes: the list, and a note's detail opened from the list or the home screen's card. */
@RunWith(RobolectricTestRunner.class)
public class TravelNotesTest extends ServerTest {

    /**
     * Name of the note at that index in the server's notes list; the screen is expected to show
     * notes in that same order.
     */
    static String note(int index) {
        return Store.get().list("notes").get(index).get("name").getAsString();
    }

    /** The notes list asking first for the given page, once that page has come. */
    static RecyclerView list(int page) throws Exception {
        ActivityController<TravelListActivity> controller = Robolectric.buildActivity(TravelListActivity.class);
        // currentPage is private, so it is written by reflection, and it is set on the built but
        // not yet set-up activity so that the first load already uses it.
        Field currentPage = TravelListActivity.class.getDeclaredField("currentPage");
        currentPage.setAccessible(true);
        currentPage.setInt(controller.get(), page);
        final RecyclerView list = (RecyclerView) controller.setup().get().findViewById(R.id.fragment_travel_listview);
        // A non-null adapter marks that the first page has arrived and been shown.
        waitAdvancing(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Creates a detached holder of view type 0 and binds it, so any position can be read
        // whether or not it is on screen; it is not the holder the RecyclerView itself displays.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.travel_list_item_title)).getText().toString();
    }

    /** Opens the detail screen that intent asks for and waits until its cover picture has come. */
    static Activity detail(Intent intent) throws Exception {
        assertEquals(DetailTravelActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = open(DetailTravelActivity.class, intent);
        final ImageView cover = (ImageView) detail.findViewById(R.id.fragment_head_travel_img);
        // The drawable must be a BitmapDrawable before its width can be read, since other drawable
        // types carry no bitmap.
        waitAdvancing(new Condition() {
            public boolean holds() {
                // The placeholder is 96 px wide, the server's pictures 64.
                return cover.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64;
            }
        });
        return detail;
    }

    @Test
    public void theListShowsTheNotesLoadsTheNextPageAndOpensOne() throws Exception {
        // Page 1 shows five notes, matching the first five of the server's list one for one.
        final RecyclerView list = list(1);
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(note(i), title(list, i));
        }

        // A next page that can't reach the server lets a later scroll ask again.
        cutOff(ApiUrls.scrapNotesUrl);
        // With the notes URL cut off, reaching the last row makes the list ask for the next page
        // and fail; the log under the details tag is the only visible sign that the call was made.
        list.smoothScrollToPosition(4);
        waitAdvancing(new Condition() {
            public boolean holds() {
                // the screen logs a failed call with its URL
                return !ShadowLog.getLogsForTag("details").isEmpty();
            }
        });
        reconnect();
        // Scrolling back to the top before scrolling down again gives the list a fresh reach of
        // its end, which is what starts the retry.
        list.smoothScrollToPosition(0);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return list.computeVerticalScrollOffset() == 0;
            }
        });
        list.smoothScrollToPosition(4);
        waitAdvancing(new Condition() {
            public boolean holds() {
                // Seven rows means five from page 1 plus two more from the next page once the
                // server answers.
                return list.getAdapter().getItemCount() == 7;
            }
        });
        assertEquals(note(6), title(list, 6));

        // Clicking the bound holder's itemView runs the row's click handler; the intent it starts
        // is read from the shadow of the activity that owns the list.
        row(list, 6).itemView.performClick();
        Activity detail = detail(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals(note(6), text(detail, R.id.detail_travel_title));
    }

    @Test
    public void aRefreshPutsEachNewNoteOnTopOnce() throws Exception {
        final RecyclerView list = list(1);
        // Each pass puts one new note at the head of the server's list and refreshes; the second
        // pass also shows the first new note is not added twice.
        for (final String name : new String[]{"Fresh note", "Second fresh note"}) {
            JsonObject fresh = Store.get().list("notes").get(0).deepCopy();
            // Ids are 9000 plus the name's length, 9010 and 9017 here, so neither copy shares the
            // id of the note it was copied from.
            fresh.addProperty("id", 9000 + name.length());
            fresh.addProperty("name", name);
            Store.get().list("notes").add(0, fresh);
            ((TravelListActivity) list.getContext()).onRefresh();
            waitAdvancing(new Condition() {
                public boolean holds() {
                    return title(list, 0).equals(name);
                }
            });
        }
        // Five first-page notes plus the two new ones, each once, in the server's order.
        assertEquals(7, list.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(note(i), title(list, i));
        }
    }

    @Test
    public void anEmptyListShowsNone() throws Exception {
        // Page 99 lies past the end of the notes, yet the adapter is still set, just with no rows.
        assertEquals(0, list(99).getAdapter().getItemCount());
    }

    @Test
    public void theHomeCardOpensTheLatestNoteAndItsMoreTheList() throws Exception {
        // The home screen's record card is ready once it shows the first note in the server's
        // list.
        final MainActivity main = open(MainActivity.class);
        waitAdvancing(new Condition() {
            public boolean holds() {
                return text(main, R.id.record_title).equals(note(0));
            }
        });
        click(main, R.id.record_rl);
        Activity detail = detail(shadowOf(main).getNextStartedActivity());
        assertEquals(note(0), text(detail, R.id.detail_travel_title));
        // The author line must match the seeded first note's author.
        assertEquals("Lily", text(detail, R.id.detail_travel_author));

        // The card's more link starts the list screen itself rather than a detail.
        click(main, R.id.record_more);
        assertEquals(TravelListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
