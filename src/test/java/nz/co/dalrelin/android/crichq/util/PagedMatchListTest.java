/*
 * Checks paging in a PageRecyclerView that holds a MatchRecyclerAdapter. Three pages of matches
 * are made in advance, and the PageListener only counts requests and reports whether pages remain.
 * deliverPage stands in for the arrival of a response: it builds the adapter from the first page
 * or appends a later page with addAll, then idles the looper so layout and scroll callbacks run.
 * shown renders the adapter as one line, with matches as m plus their creation index, date headers
 * as their text, and any other item as "ad". That line lets one assertion check the order, the
 * grouping by day and the banner placement across pages.
 */
package nz.co.dalrelin.android.crichq.util;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.view.DateItem;
import nz.co.dalrelin.android.crichq.match.view.MatchRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter.RecyclableListItem;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A match-centre list as MatchCentreFragment runs it: a PageRecyclerView whose PageListener makes a
 * MatchRecyclerAdapter from the first page and appends each later page with addAll.
 */
public class PagedMatchListTest extends AppTest {

    /**
     * Every match made, in creation order, so a match's index here is the number that shown prints
     * for it.
     */
    private final List<Match> matches = new ArrayList<>();
    private final List<List<RecyclableListItem>> pages = new ArrayList<>();
    private PageRecyclerView pageRecyclerView;
    private MatchRecyclerAdapter adapter;
    private FragmentActivity activity;
    /**
     * requests counts getPage calls, and nextPage is the index of the page that deliverPage hands
     * over next.
     */
    private int requests;
    private int nextPage;

    private static GregorianCalendar day(int day) {
        // Days are offsets from one fixed base day, so d(n) and the matches' dates agree.
        return new GregorianCalendar(2016, 2, 1 + day);
    }

    /** Matches from to to (exclusive), three a day. */
    private List<RecyclableListItem> page(int from, int to) {
        List<RecyclableListItem> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Match match = new Match();
            // i / 3 puts matches 0–2 on day 0, 3–5 on day 1, 6–8 on day 2 and 9–11 on day 3.
            match.getMatchDates().add(new MatchDate(day(i / 3), match));
            matches.add(match);
            page.add(match);
        }
        return page;
    }

    /** What the screen's response listener does with a page that has arrived. */
    private void deliverPage() {
        List<RecyclableListItem> page = pages.get(nextPage++);
        // The first delivered page creates the adapter, and every later page goes through addAll
        // on that same adapter.
        if (adapter == null) {
            adapter = new MatchRecyclerAdapter(page, activity);
            pageRecyclerView.setAdapter(adapter);
        } else {
            adapter.addAll(page);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scroll() {
        // A 500-pixel scroll reaches the end of these short lists, which is where the page
        // listener is asked for more.
        pageRecyclerView.getRecyclerView().scrollBy(0, 500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclableListItem item = adapter.getItem(i);
            if (item instanceof Match) {
                // Matches made in one millisecond share a key, so they are told apart by identity.
                int index = 0;
                // The search compares references and stops at the first identical object, which
                // must exist because every match made is recorded in matches.
                while (matches.get(index) != item) {
                    index++;
                }
                text.append('m').append(index);
            } else if (item instanceof DateItem) {
                text.append(((DateItem) item).getDateText());
            } else {
                text.append("ad");
            }
            text.append(' ');
        }
        return text.toString().trim();
    }

    private static String d(int day) {
        return DateHelper.getMediumDate(day(day).getTime());
    }

    @Test
    public void scrollingNearTheEndFetchesEachNextPageOnceAndAppendsItInOrderWithDatesAndBanners() {
        pages.add(page(0, 8));
        // The second page adds no date or banner, so only addAll itself tells the list.
        pages.add(page(8, 9));
        pages.add(page(9, 12));
        activity = Robolectric.setupActivity(FragmentActivity.class);
        pageRecyclerView = new PageRecyclerView(activity);
        activity.setContentView(pageRecyclerView);
        pageRecyclerView.setPageListener(new PageListener() {
            @Override
            public void getPage() {
                requests++;
            }

            @Override
            public boolean shouldGetNextPage() {
                return nextPage < pages.size();
            }
        });
        deliverPage();
        // A date header comes before each day's first match, and a banner sits at every eighth
        // item: d0 m0 m1 m2 d1 m3 m4 are items 0–6, so the ad is item 7.
        assertEquals(d(0) + " m0 m1 m2 " + d(1) + " m3 m4 ad m5 " + d(2) + " m6 m7", shown());

        // Scrolled twice while the page is on its way: one request.
        scroll();
        // shouldGetNextPage is still true during the second scroll, so it is the list itself that
        // holds back a second request until new items arrive.
        scroll();
        assertEquals(1, requests);
        deliverPage();
        scroll();
        assertEquals(2, requests);
        deliverPage();
        // Banner count and days carry on across pages.
        assertEquals(d(0) + " m0 m1 m2 " + d(1) + " m3 m4 ad m5 " + d(2) + " m6 m7 m8 " + d(3) + " m9 ad m10 m11",
                shown());

        // The last page is in: no more requests.
        scroll();
        // After the third page nextPage equals pages.size(), so shouldGetNextPage is false and
        // scrolling asks for nothing.
        assertEquals(2, requests);
    }
}
