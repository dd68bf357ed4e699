/*
 * Exercises favourites through each row's popup menu. A test opens a row's overflow, reads or
 * picks the favourite item, and checks the toast, the item's title and the Favorites tab's rows.
 * setUp launches the app and waits for Local rows before any test. showTab and showFavorites
 * switch tabs and idle the main looper so the chosen fragment's view exists. favoriteItem must
 * come before choose, because choose acts on whichever popup menu opened last.
 */
package com.solrivik.radiotuner;

import static com.solrivik.radiotuner.AppDriver.rowNames;
import static com.solrivik.radiotuner.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.fragments.FragmentFavorite;
import com.solrivik.radiotuner.services.RadioPlayerService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** A row's overflow menu adds, removes and shares; the Favorites tab lists them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {


    @Before
    public void setUp() throws Exception {
        activity = driver.launch();
        waitFor("Local stations", () -> list(R.id.local_recyclerView).getChildCount() > 0);
    }

    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    RecyclerView showTab(int position, int listId) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling runs the pending tab-switch work on the main looper. Without it, the new tab's
        // list may not be attached yet when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the tab's stations", () -> list(listId).getChildCount() > 0);
        return list(listId);
    }

    /** The Favorites tab's list: the Recent tab's layout has the same id. */
    RecyclerView showFavorites() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the activity hosts the tabs as child fragments. Searching inside
        // FragmentFavorite's own view avoids picking up the Recent tab's list.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab instanceof FragmentFavorite) {
                return tab.requireView().findViewById(R.id.recents_recyclerView);
            }
        }
        throw new AssertionError("no Favorites tab");
    }

    /** Opens a row's overflow menu and returns its favourite item, titled as the menu offers it. */
    MenuItem favoriteItem(RecyclerView list, String name) {
        // The row is found by its displayed name, so it must be on screen. For a name not shown,
        // indexOf gives -1, getChildAt returns null and the click throws NullPointerException.
        list.getChildAt(rowNames(list).indexOf(name)).findViewById(R.id.row_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_context_favorite);
    }

    void choose(MenuItem item) {
        // Calls the app's own listener with the item, just as a tap on that menu entry would.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void addTwoFromTwoTabsListThemRemoveOneAndShare() {
        choose(favoriteItem(list(R.id.local_recyclerView), "Maple Leaf FM"));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        RecyclerView top = showTab(1, R.id.top_recyclerView);
        choose(favoriteItem(top, "London Beat"));

        RecyclerView favorites = showFavorites();
        // Favourites are listed in the order they were added: Maple Leaf FM from Local first, then
        // London Beat from Top.
        assertEquals(Arrays.asList("Maple Leaf FM", "London Beat"), rowNames(favorites));
        // Tapping the second favourite should play London Beat. The service intents are handed
        // over before the service is asked what plays.
        favorites.getChildAt(1).performClick();
        driver.deliverServiceIntents();
        assertEquals("London Beat", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());

        top = showTab(1, R.id.top_recyclerView);
        // London Beat is now a favourite, so its menu must offer removal instead of adding.
        MenuItem remove = favoriteItem(top, "London Beat");
        assertEquals("Remove from favorites", remove.getTitle().toString());
        choose(remove);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        favorites = showFavorites();
        assertEquals(Collections.singletonList("Maple Leaf FM"), rowNames(favorites));

        top = showTab(1, R.id.top_recyclerView);
        // This call only opens the menu; the share item is then taken from that same popup.
        favoriteItem(top, "Tokyo City Pop");
        choose(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_context_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the station name, a blank line, then the app's share
        // string; anything after that is not checked.
        assertTrue(text, text.startsWith("Tokyo City Pop\n\n" + activity.getString(R.string.share_content)));
    }

    @Test
    public void menuOffersSetForOthersAndUnsetForAFavourite() {
        RecyclerView local = list(R.id.local_recyclerView);
        // The title reflects each station's state every time the menu opens. Adding Maple Leaf FM
        // changes only its own entry, not Halifax Celtic Wave's, and choosing the item again
        // changes it back.
        assertEquals("Add to favorites", favoriteItem(local, "Maple Leaf FM").getTitle().toString());
        choose(favoriteItem(local, "Maple Leaf FM"));
        assertEquals("Remove from favorites", favoriteItem(local, "Maple Leaf FM").getTitle().toString());
        assertEquals("Add to favorites", favoriteItem(local, "Halifax Celtic Wave").getTitle().toString());
        choose(favoriteItem(local, "Maple Leaf FM"));
        assertEquals("Add to favorites", favoriteItem(local, "Maple Leaf FM").getTitle().toString());
    }
}
