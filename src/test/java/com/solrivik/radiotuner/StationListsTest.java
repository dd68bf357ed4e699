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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.stub.RadioBrowserStub;
import com.solrivik.radiotuner.utils.Constant;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-5: the start, and the station lists of the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest extends AppTest {


    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    void showTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
    }

    @Test
    public void startShowsTheTabsTheLocalStationsAndTheBar() {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(Arrays.asList("Local", "Top Radios", "Recent", "Favorites", "All"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString(),
                tabs.getTabAt(3).getText().toString(), tabs.getTabAt(4).getText().toString()));
        assertEquals("Canada", text(activity, R.id.local_select_btn));
        assertEquals(Arrays.asList("Calgary Rock Range", "Halifax Celtic Wave"), rowNames(list(R.id.local_recyclerView)).subList(0, 2));
        assertEquals(10, list(R.id.local_recyclerView).getAdapter().getItemCount());
        // the first list to arrive names its first station in the player bar
        assertFalse(text(activity, R.id.txt_radio_name).isEmpty());
    }

    @Test
    public void countryPickerFiltersTheCountriesAndListsThePickedOne() {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);

        activity.findViewById(R.id.local_select_btn).performClick();
        assertTrue(activity.findViewById(R.id.relative_select_country).isShown());
        ListView countries = activity.findViewById(R.id.local_listview);
        ((EditText) activity.findViewById(R.id.text)).setText("ger");
        waitFor("the filtered countries", () -> countries.getAdapter().getCount() == 1);
        assertEquals("Germany", countries.getAdapter().getItem(0));

        countries.performItemClick(null, 0, 0);
        waitFor("German stations", () -> rowNames(list(R.id.local_recyclerView)).contains("Berlin Techno Eins"));
        assertEquals(4, list(R.id.local_recyclerView).getAdapter().getItemCount());
        assertEquals("Germany", text(activity, R.id.local_select_btn));
        assertFalse(activity.findViewById(R.id.relative_select_country).isShown());
    }

    @Test
    public void topRadiosListsTheMostVotedFirst() {
        activity = driver.launch();
        showTab(1);
        waitFor("top stations", () -> list(R.id.top_recyclerView).getChildCount() > 0);
        assertEquals(Arrays.asList("London Beat", "Tokyo City Pop", "Berlin Techno Eins"), rowNames(list(R.id.top_recyclerView)).subList(0, 3));
        // only the first 30 of the top 100 are kept
        assertEquals(30, list(R.id.top_recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void allTabAppendsTheNextPageOnScrolling() {
        activity = driver.launch();
        showTab(4);
        RecyclerView all = list(R.id.recyclerView);
        waitFor("all stations", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 38);

        all.smoothScrollBy(0, 300);
        // the next page holds the stations from offset 1 on, appended to the first
        waitFor("the next page", () -> all.getAdapter().getItemCount() >= 38 + 37);
    }

    @Test
    public void searchFieldListsMatchingStationsInPlaceOfTheTabs() {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);
        EditText field = activity.findViewById(R.id.toolbar_editText);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        RecyclerView results = activity.findViewById(R.id.rrr).findViewById(R.id.recyclerView);
        field.setText("jazz");
        assertEquals(View.GONE, pager.getVisibility());
        waitFor("matching stations", () -> rowNames(results).size() == 2);
        assertEquals(Arrays.asList("Lyon Jazz Café", "Toronto Jazz Line"), rowNames(results));

        activity.findViewById(R.id.toolbar_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertFalse(activity.findViewById(R.id.rrr).isShown());
    }

    @Test
    public void serverDownShowsTheEmptyViewAndRetryLoads() throws Exception {
        RadioBrowserStub later = RadioBrowserStub.start();
        String address = Constant.api_url;
        driver.server.close();
        activity = driver.launch();
        View empty = activity.findViewById(R.id.local_lyt_empty);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list(R.id.local_recyclerView).getAdapter().getItemCount());

        Constant.api_url = later.apiUrl();
        empty.findViewById(R.id.btn_empty_retry).performClick();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);
        assertEquals(10, list(R.id.local_recyclerView).getAdapter().getItemCount());
        later.close();
    }
}
