/*
 * Robolectric tests that launch the app through the driver, wait for station lists served by a
 * local RadioBrowserStub, and check what the tab screen, the country picker, the search field and
 * the player bar show. Answers arrive asynchronously, so every check that depends on one goes
 * through waitFor, which runs the main looper until its condition holds. settle runs the looper
 * for a fixed half second before a count is asserted to stay unchanged. Server-down cases start a
 * second stub, close driver.server and launch, then point the static Constant.api_url at the
 * second stub before pressing retry, so that the retry reaches a live server.
 */
package com.solrivik.radiotuner;

import static com.solrivik.radiotuner.AppDriver.rowNames;
import static com.solrivik.radiotuner.AppDriver.text;
import static com.solrivik.radiotuner.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.fragments.FragmentRadio;
import com.solrivik.radiotuner.fragments.FragmentTabLayout;
import com.solrivik.radiotuner.services.RadioPlayerService;
import com.solrivik.radiotuner.stub.RadioBrowserStub;
import com.solrivik.radiotuner.utils.Constant;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, and the station lists of the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest extends AppTest {


    /**
     * findViewById searches the whole activity tree and gives the first view with the id, so an id
     * used in more than one layout can resolve to another list; the search results are read
     * through R.id.rrr instead.
     */
    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    /**
     * Selects a tab as a tap would; getTabAt gives null for a position past the last tab, so a bad
     * position throws a NullPointerException here.
     */
    void showTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
    }

    @Test
    public void startShowsTheTabsTheLocalStationsAndTheBar() {
        activity = driver.launch();
        // getChildCount counts rows laid out on screen, so it turns positive only after the answer
        // has reached the adapter and a layout pass has run.
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // The other tests rely on this order: showTab(1) is Top Radios and showTab(4) is All.
        assertEquals(Arrays.asList("Local", "Top Radios", "Recent", "Favorites", "All"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString(),
                tabs.getTabAt(3).getText().toString(), tabs.getTabAt(4).getText().toString()));
        assertEquals("Canada", text(activity, R.id.local_select_btn));
        assertEquals(Arrays.asList("Calgary Rock Range", "Halifax Celtic Wave"), rowNames(list(R.id.local_recyclerView)).subList(0, 2));
        assertEquals(10, list(R.id.local_recyclerView).getAdapter().getItemCount());
        // the first list to arrive names its first station in the player bar
        assertFalse(text(activity, R.id.txt_radio_name).isEmpty());

        // a recreated activity, as after a rotation, shows one tab screen
        driver.controller.recreate();
        // recreate destroys the old activity, so the field is read again from the controller;
        // otherwise later lookups would act on the destroyed one.
        activity = driver.controller.get();
        // A count of 2 would mean the tab fragment was added again on top of the one the fragment
        // manager restored.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentTabLayout).count());
    }

    @Test
    public void countryPickerFiltersTheCountriesAndListsThePickedOne() {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);

        activity.findViewById(R.id.local_select_btn).performClick();
        assertTrue(activity.findViewById(R.id.relative_select_country).isShown());
        ListView countries = activity.findViewById(R.id.local_listview);
        // coming back to the app with the picker open fetches the countries again under it
        driver.controller.pause().resume();
        countries.requestLayout();
        waitFor("the countries again", () -> countries.getCount() == 9);
        ((EditText) activity.findViewById(R.id.text)).setText("ger");
        // The filter answers asynchronously, so the test waits on the adapter's own count; "ger"
        // leaves 1 of the 9 countries.
        waitFor("the filtered countries", () -> countries.getAdapter().getCount() == 1);
        assertEquals("Germany", countries.getAdapter().getItem(0));

        // picked while Canada's stations are still on their way: only Germany's are listed
        driver.controller.pause().resume();
        // Position 0 of the filtered adapter is Germany, the only match left.
        countries.performItemClick(null, 0, 0);
        waitFor("German stations", () -> rowNames(list(R.id.local_recyclerView)).contains("Berlin Techno Eins"));
        // Germany has 4 stations in the stub and Canada 10, so a late Canada answer would show
        // here as 10 rows or as other names.
        assertEquals(4, list(R.id.local_recyclerView).getAdapter().getItemCount());
        assertEquals("Germany", text(activity, R.id.local_select_btn));
        assertFalse(activity.findViewById(R.id.relative_select_country).isShown());
    }

    /** Drives the main looper for a while, so that answers still on their way arrive. */
    static void settle() {
        // Worked: if this starts at time t, the condition stays false until t + 500 ms, so waitFor
        // runs the looper for that half second without looking at the app.
        long end = System.currentTimeMillis() + 500;
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void topRadiosListsTheMostVotedFirst() {
        activity = driver.launch();
        // back to the tab before its first answer: two requests, one list
        showTab(1);
        showTab(0);
        showTab(1);
        waitFor("top stations", () -> list(R.id.top_recyclerView).getChildCount() > 0);
        // The wait above returns at the first answer; settle lets the second one arrive, so a list
        // filled twice would show as repeated names or as a count above 30.
        settle();
        assertEquals(Arrays.asList("London Beat", "Tokyo City Pop", "Berlin Techno Eins"), rowNames(list(R.id.top_recyclerView)).subList(0, 3));
        // only the first 30 of the top 100 are kept
        assertEquals(30, list(R.id.top_recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void allTabAsksForTheNextPageAtTheEndAndReloadsFromTheFirst() {
        activity = driver.launch();
        showTab(4);
        RecyclerView all = list(R.id.recyclerView);
        // The adapter is null until the first answer sets it; 38 is the size of the stub's first
        // page of all stations.
        waitFor("all stations", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 38);

        all.smoothScrollToPosition(37);
        // An idle scroll state with no room left to scroll down means the smooth scroll to the
        // last row, 37 of 0 to 37, has finished at the bottom.
        waitFor("the end of the list", () -> all.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !all.canScrollVertically(1));
        settle();
        // the next page, from offset 100, is empty here: no station is listed twice
        assertEquals(38, all.getAdapter().getItemCount());

        // back to the tab: the list starts again from the first station
        showTab(0);
        showTab(4);
        // 38 rather than 76 shows that the reload replaced the rows and did not append the first
        // page a second time.
        waitFor("all stations again", () -> all.getAdapter().getItemCount() == 38);
        all.scrollToPosition(0);
        // Accra Highlife is the first station of the first page, so finding it after scrolling to
        // the top shows that the list starts again from offset 0.
        waitFor("the first rows", () -> rowNames(all).contains("Accra Highlife"));
    }

    /** After a start with the server down, the first list that loads is the playing list, whole. */
    void assertNextInTheBarPlays(String second) {
        activity.findViewById(R.id.img_player_next).performClick();
        // Service intents started by the click are delivered before the playing station is read,
        // so the assertion sees the station that follows next.
        driver.deliverServiceIntents();
        assertEquals(second, RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());
    }

    @Test
    public void topRadiosLoadedAfterAFailedStartBecomeThePlayingList() throws Exception {
        RadioBrowserStub later = RadioBrowserStub.start();
        driver.server.close();
        activity = driver.launch();
        waitFor("the empty view", () -> activity.findViewById(R.id.local_lyt_empty).getVisibility() == View.VISIBLE);

        Constant.api_url = later.apiUrl();
        showTab(1);
        waitFor("top stations", () -> list(R.id.top_recyclerView).getChildCount() > 0);
        // The bar names London Beat, the first top station, because no list loaded before this
        // one.
        assertEquals("London Beat", text(activity, R.id.txt_radio_name));
        assertNextInTheBarPlays("Tokyo City Pop");
        later.close();
    }

    @Test
    public void allTabShowsTheEmptyViewWhenTheServerIsDownAndRetryLoads() throws Exception {
        RadioBrowserStub later = RadioBrowserStub.start();
        driver.server.close();
        activity = driver.launch();
        showTab(4);
        // Searching this tab's own view keeps lyt_empty from resolving to the search screen's,
        // which uses the same id.
        View tab = tabFragment(FragmentRadio.class).getView();
        waitFor("the empty view", () -> tab.findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.shimmer_view_container).getVisibility());

        Constant.api_url = later.apiUrl();
        tab.findViewById(R.id.lyt_empty).findViewById(R.id.btn_empty_retry).performClick();
        waitFor("all stations", () -> list(R.id.recyclerView).getChildCount() > 0);
        assertEquals(View.GONE, tab.findViewById(R.id.lyt_empty).getVisibility());
        // Accra Highlife, the first of all stations, becomes the bar's station because no list
        // loaded before this one, and Berlin Techno Eins is its second row.
        assertEquals("Accra Highlife", text(activity, R.id.txt_radio_name));
        assertNextInTheBarPlays("Berlin Techno Eins");
        later.close();
    }

    Fragment tabFragment(Class<? extends Fragment> type) {
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().getFragments().get(0);
        // findFirst().get() throws NoSuchElementException when no child fragment of that type is
        // attached.
        return tabs.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    @Test
    public void searchFieldListsMatchingStationsInPlaceOfTheTabs() throws Exception {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);
        EditText field = activity.findViewById(R.id.toolbar_editText);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        RecyclerView results = activity.findViewById(R.id.rrr).findViewById(R.id.recyclerView);
        field.setText("jazz");
        // The pager is hidden as soon as the text is set, before any answer arrives.
        assertEquals(View.GONE, pager.getVisibility());
        waitFor("matching stations", () -> rowNames(results).size() == 2);
        assertEquals(Arrays.asList("Lyon Jazz Café", "Toronto Jazz Line"), rowNames(results));

        // no match: the empty view in place of the earlier matches, and no spinner
        View search = activity.findViewById(R.id.rrr);
        field.setText("zzzz");
        waitFor("the empty view", () -> search.findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar_fs).getVisibility());

        // typed while the server is down; once it is back, retry searches the text again
        RadioBrowserStub later = RadioBrowserStub.start();
        driver.server.close();
        // The toast count is taken before typing, so the wait below sees only the toast of this
        // failure.
        int toasts = ShadowToast.shownToastCount();
        field.setText("lyon");
        waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
        Constant.api_url = later.apiUrl();
        // Retry searches "lyon", the text still in the field, this time against the live stub.
        search.findViewById(R.id.btn_empty_retry).performClick();
        waitFor("the match", () -> rowNames(results).equals(Arrays.asList("Lyon Jazz Café")));
        later.close();

        activity.findViewById(R.id.toolbar_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertFalse(activity.findViewById(R.id.rrr).isShown());
    }

    /** The name in the row that a list shows for a position, whether it is on screen or not. */
    static String rowName(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder is created and bound away from the screen, so positions scrolled away,
        // such as 10 and 19 below, can be read without moving the list; view type 0 is assumed for
        // every row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.row_radio_name)).getText().toString();
    }

    @Test
    public void searchResultsLoadTheNextTenAtTheEndAgainAfterAFailure() throws Exception {
        activity = driver.launch();
        EditText field = activity.findViewById(R.id.toolbar_editText);
        RecyclerView results = activity.findViewById(R.id.rrr).findViewById(R.id.recyclerView);
        // 33 stations hold an "a"
        field.setText("a");
        waitFor("the first ten", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 10);

        // 10,000 pixels is far more than 10 rows, so the list reaches its end and asks for the
        // next ten; rows 10 and 19 are the first and last of that page.
        results.scrollBy(0, 10_000);
        waitFor("the next ten", () -> results.getAdapter().getItemCount() == 20);
        assertEquals("Hamburg Hafen Welle", rowName(results, 10));
        assertEquals("Ottawa Classical", rowName(results, 19));

        // a load-more that fails leaves paging on
        RadioBrowserStub later = RadioBrowserStub.start();
        driver.server.close();
        int toasts = ShadowToast.shownToastCount();
        // This end-of-list request goes to the closed server and fails with a toast, leaving 20
        // rows.
        results.scrollBy(0, 10_000);
        waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
        Constant.api_url = later.apiUrl();
        results.scrollBy(0, -100);
        results.scrollBy(0, 10_000);
        // 30 shows that the failed page left paging on and the retry loaded rows 20 to 29.
        waitFor("the third ten", () -> results.getAdapter().getItemCount() == 30);

        // the last page holds three; past it, nothing is fetched again
        results.scrollBy(0, 10_000);
        // 33 is three pages of 10 plus 3.
        waitFor("the last three", () -> results.getAdapter().getItemCount() == 33);
        results.scrollBy(0, -100);
        results.scrollBy(0, 10_000);
        settle();
        assertEquals(33, results.getAdapter().getItemCount());
        later.close();
    }

    @Test
    public void serverDownShowsTheEmptyViewAndRetryLoads() throws Exception {
        RadioBrowserStub later = RadioBrowserStub.start();
        String address = Constant.api_url;
        driver.server.close();
        activity = driver.launch();
        View empty = activity.findViewById(R.id.local_lyt_empty);
        // With the server closed before launch, the local list fails and shows its empty view with
        // no rows.
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list(R.id.local_recyclerView).getAdapter().getItemCount());

        Constant.api_url = later.apiUrl();
        empty.findViewById(R.id.btn_empty_retry).performClick();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);
        // The retry, sent after the URL moved, loads Canada's 10 stations.
        assertEquals(10, list(R.id.local_recyclerView).getAdapter().getItemCount());
        later.close();
    }
}
