/*
 * Tests of the search screen: matching places and guides by part of their names, the placeholders
 * when nothing is found, and paging through more places. search() waits for the initial hot-places
 * grid, types the query, taps search and waits until the related-guide section has a child; that
 * section also gets a placeholder row when nothing matches, so the wait ends either way. The
 * paging test moves on to SearchMoreActivity, whose list ends with a "more" footer that more()
 * taps before waiting for the page.
 */
package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.SearchActivity;
import com.pelnovel.traveller.ui.activity.SearchMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching places and guides, and paging through more results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends GuidesBase {

    /**
     * Waiting for the grid first makes sure the screen has loaded before the query is typed.
     */
    private SearchActivity search(String text) throws Exception {
        final SearchActivity activity = open(SearchActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return ((GridView) activity.findViewById(R.id.search_hot_china)).getAdapter() != null;
            }
        });
        type(activity, R.id.search_activity_text, text);
        click(activity, R.id.search_activity_btn);
        waitFor(new Condition() {
            public boolean holds() {
                return ((LinearLayout) activity.findViewById(R.id.search_relate_guide)).getChildCount() > 0;
            }
        });
        return activity;
    }

    /**
     * Text of the named view inside the first child of a result section.
     */
    private static String cell(SearchActivity activity, int list, int name) {
        return ((TextView) ((LinearLayout) activity.findViewById(list)).getChildAt(0).findViewById(name)).getText().toString();
    }

    @Test
    public void findsPlaceAndGuideByPartOfTheirNames() throws Exception {
        // "li" matches Guilin and Li Na, so matching ignores case and position within the name.
        SearchActivity activity = search("li");
        assertEquals(2, ((GridView) activity.findViewById(R.id.search_hot_china)).getAdapter().getCount());
        assertEquals("Guilin", cell(activity, R.id.search_relate_region, R.id.search_relate_region_name));
        assertEquals("Li Na", cell(activity, R.id.search_relate_guide, R.id.search_relate_guide_name));

        ((LinearLayout) activity.findViewById(R.id.search_relate_region)).getChildAt(0).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideListActivity.class.getName(), list.getComponent().getClassName());
        // The place opens its guide list with region id 103.
        assertEquals(103L, list.getLongExtra("id", 0));
        ((LinearLayout) activity.findViewById(R.id.search_relate_guide)).getChildAt(0).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideContentAcvitity.class.getName(), guide.getComponent().getClassName());
        // The guide opens its page with guide id 6.
        assertEquals(6L, guide.getLongExtra("guideId", 0));
    }

    @Test
    public void findsNothingForAnUnknownName() throws Exception {
        SearchActivity activity = search("Atlantis");
        // Placeholder rows stand in for results, and the more link stays hidden.
        assertEquals("没有找到相关的地址", cell(activity, R.id.search_relate_region, R.id.search_relate_region_name));
        assertEquals("没有找到相关的向导", cell(activity, R.id.search_relate_guide, R.id.search_relate_guide_name));
        assertEquals(View.GONE, activity.findViewById(R.id.search_relate_region_more).getVisibility());
    }

    @Test
    public void morePagesThroughThePlacesFound() throws Exception {
        SearchActivity activity = search("a");
        // "a" matches many places; the section shows six of them and reveals the more link.
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.search_relate_region)).getChildCount());
        View more = activity.findViewById(R.id.search_relate_region_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        final SearchMoreActivity page = next(activity, SearchMoreActivity.class);
        final ListView list = (ListView) page.findViewById(R.id.search_more_list);
        waitDialogClosed();
        // The row count after the first page has loaded, before any more page is fetched.
        assertEquals(6, list.getAdapter().getCount());
        // One more page brings the list to 10 rows plus the footer.
        more(list, 10);
        // A page that adds nothing leaves the list where it was scrolled to.
        list.setSelection(6);
        // Idling runs the pending layout, so the first visible position reflects the selection.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = list.getFirstVisiblePosition();
        assertTrue(shown > 0);
        // A second tap adds nothing, so the count stays at 10 plus the footer and the scroll
        // position is unchanged.
        more(list, 10);
        assertEquals(shown, list.getFirstVisiblePosition());

        // Row 9, the last place loaded, opens the guide list of region 107.
        list.getAdapter().getView(9, null, list).performClick();
        Intent guides = shadowOf(page).getNextStartedActivity();
        assertEquals(GuideListActivity.class.getName(), guides.getComponent().getClassName());
        assertEquals(107L, guides.getLongExtra("id", 0));
    }

    /** Taps the footer's "more" and waits until its page has come (its progress is hidden). */
    private static void more(ListView list, int rows) throws Exception {
        // The footer is the adapter's last item.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        click(footer, R.id.text_more);
        // The progress bar is hidden once the page has come, so its visibility serves as the wait
        // condition.
        final View progress = footer.findViewById(R.id.load_progress_bar);
        waitFor(new Condition() {
            public boolean holds() {
                return progress.getVisibility() == View.GONE;
            }
        });
        // the list's adapter counts the "more" footer too
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
