package com.pelnovel.traveller.guides;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

    private static String cell(SearchActivity activity, int list, int name) {
        return ((TextView) ((LinearLayout) activity.findViewById(list)).getChildAt(0).findViewById(name)).getText().toString();
    }

    @Test
    public void findsPlaceAndGuideByPartOfTheirNames() throws Exception {
        SearchActivity activity = search("li");
        assertEquals(2, ((GridView) activity.findViewById(R.id.search_hot_china)).getAdapter().getCount());
        assertEquals("Guilin", cell(activity, R.id.search_relate_region, R.id.search_relate_region_name));
        assertEquals("Li Na", cell(activity, R.id.search_relate_guide, R.id.search_relate_guide_name));

        ((LinearLayout) activity.findViewById(R.id.search_relate_region)).getChildAt(0).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(103L, list.getLongExtra("id", 0));
        ((LinearLayout) activity.findViewById(R.id.search_relate_guide)).getChildAt(0).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideContentAcvitity.class.getName(), guide.getComponent().getClassName());
        assertEquals(6L, guide.getLongExtra("guideId", 0));
    }

    @Test
    public void findsNothingForAnUnknownName() throws Exception {
        SearchActivity activity = search("Atlantis");
        assertEquals("没有找到相关的地址", cell(activity, R.id.search_relate_region, R.id.search_relate_region_name));
        assertEquals("没有找到相关的向导", cell(activity, R.id.search_relate_guide, R.id.search_relate_guide_name));
        assertEquals(View.GONE, activity.findViewById(R.id.search_relate_region_more).getVisibility());
    }

    @Test
    public void morePagesThroughThePlacesFound() throws Exception {
        SearchActivity activity = search("a");
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.search_relate_region)).getChildCount());
        View more = activity.findViewById(R.id.search_relate_region_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        final SearchMoreActivity page = next(activity, SearchMoreActivity.class);
        final ListView list = (ListView) page.findViewById(R.id.search_more_list);
        awaitRows(list, 5, null);
        click(page, R.id.text_more);
        awaitRows(list, 10, list.getAdapter());
        click(page, R.id.text_more);
        awaitRows(list, 10, list.getAdapter());

        list.getAdapter().getView(9, null, list).performClick();
        Intent guides = shadowOf(page).getNextStartedActivity();
        assertEquals(GuideListActivity.class.getName(), guides.getComponent().getClassName());
        assertEquals(107L, guides.getLongExtra("id", 0));
    }

    /** Waits for the next page: each answer sets a new adapter. */
    private static void awaitRows(final ListView list, int rows, final ListAdapter before) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != before;
            }
        });
        // the list's adapter counts the "more" footer too
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
