/*
 * Shows internet radio stations for one country in a grid and lets the user pick another country
 * from a filterable list. Each refresh reads the saved country, falling back to Canada, then sends
 * two Volley JSON array requests on one queue owned by the fragment: one fills the picker's
 * country list and one fills the grid's station list. Each station response rebuilds the shared
 * static adapter and attaches the overflow popup, which toggles a favorite in the local database
 * or shares the station. A shimmer placeholder replaces the content while requests run, and the
 * options menu opens the search screen on top of the parent fragment.
 */
package com.solrivik.radiotuner.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.DatabaseHandler;
import com.solrivik.radiotuner.utils.RadioTask;
import com.solrivik.radiotuner.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocal extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Static, so it is shared with any other instance; RadioTask replaces it with a new adapter
     * for each parsed station, and addFavorite works on whichever adapter is current.
     */
    public static AdapterRadio adapterRadio;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list of the station grid; it is cleared before each fetch and filled row by row in
     * RadioTask's response handler.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    Button btn_select_state, btn_empty_retry, btn_failed_retry;
    View lyt_empty, lyt_failed;
    Tools tools;
    String state, country;

    Boolean isLoaded = false;
    final Boolean isVisible = false;

    final Preference prefs = new Preference();

    RadioTask radioTask;
    /**
     * Backing list of the country picker; the picker's adapter reads this same list, so
     * RadioTaskCountry only has to call notifyDataSetChanged after refilling it.
     */
    ArrayList<String> arrayList_state;
    /**
     * Null until the picker is first opened, so RadioTaskCountry notifies it only when it is set.
     */
    ArrayAdapter<String> adapter_state;
    TextWatcher countryWatcher;
    /**
     * One queue for each created view; station requests carry a tag so they can be cancelled, and
     * onDestroy stops the whole queue.
     */
    RequestQueue requestQueue;


    private RelativeLayout mSelectCountryLayout;
    RelativeLayout lyt_parent;


    private DatabaseHandler databaseHandler;
    EditText ed__search_text;


    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_local, container, false);

        lyt_parent = v.findViewById(R.id.local_lyt_parent);
        mSelectCountryLayout = v.findViewById(R.id.relative_select_country);
        arrayList_state = new ArrayList<>();
        tools = new Tools(getActivity());

        ed__search_text = v.findViewById(R.id.text);
        arrayList_radio_latest = new ArrayList<>();

        btn_select_state = v.findViewById(R.id.local_select_btn);
        lyt_shimmer = v.findViewById(R.id.local_shimmer_view_container);
        lyt_content = v.findViewById(R.id.local_lyt_content);
        swipeRefreshLayout = v.findViewById(R.id.local_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = v.findViewById(R.id.local_lyt_empty);
        lyt_failed = v.findViewById(R.id.local_lyt_no_network);
        btn_empty_retry = v.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = v.findViewById(R.id.btn_failed_retry);

        // Recycler View
        recyclerView = v.findViewById(R.id.local_recyclerView);
        // The column count comes from the screen size and orientation, as calculateNumberOfColumns
        // works it out.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter wraps the same list object the requests fill, so clearing that list empties
        // the grid.
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);
        requestQueue = Volley.newRequestQueue(getActivity());


        if (isVisible && !isLoaded) {
            Log.d("Location", "Country " + prefs.getStringpreference("country", "Canada"));

            if (!prefs.getStringpreference("country", "Canada").equals("")) {
                country = prefs.getStringpreference("country", "Canada");
            } else {
                country = "Canada";
            }


            RadioTaskCountry();
            btn_select_state.setText(country);
            if (!btn_select_state.getText().toString().equals("Select country...")) {
                RadioTask(btn_select_state.getText().toString());
            } else {
                RadioTask(country);
            }




            isLoaded = true;
        }


        // Both retry buttons rerun the full refresh, which reloads the country list and the
        // stations.
        btn_empty_retry.setOnClickListener(view -> onRefreshRadio());

        btn_failed_retry.setOnClickListener(view -> onRefreshRadio());

        btn_select_state.setOnClickListener(view -> {


            // Pull to refresh stays off while the picker is open and comes back on when the clear
            // button or a pick closes it.
            swipeRefreshLayout.setEnabled(false);


            // Same view as ed__search_text, looked up again here so the lambdas below can capture
            // it.
            EditText ed__country_name = v.findViewById(R.id.text);


            mSelectCountryLayout.setVisibility(View.VISIBLE);
            btn_select_state.setVisibility(View.GONE);


            Button clear_text = v.findViewById(R.id.btn_clear);
            // Closes the picker without a choice: it restores the button, hides the keyboard and
            // empties the text, and the watcher then resets the filter.
            clear_text.setOnClickListener(view12 -> {
                mSelectCountryLayout.setVisibility(View.GONE);
                btn_select_state.setVisibility(View.VISIBLE);


                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ed__country_name.getWindowToken(), 0);

                swipeRefreshLayout.setEnabled(true);

                ed__country_name.setText("");

            });

            ListView listView = v.findViewById(R.id.local_listview);
            listView.setDivider(null);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Implementing the filterable ListView
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.layout_listview, R.id.list_content, arrayList_state);
            // A new adapter is made each time the picker opens; storing it here lets
            // RadioTaskCountry refresh the one that is showing.
            adapter_state = adapter;
            listView.setAdapter(adapter);
            // A pick fetches that country's stations and labels the button with it. The choice is
            // not written to the preferences, so the next onRefreshRadio, as in onResume, shows
            // the saved country again.
            listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                country = String.valueOf(adapterView.getItemAtPosition(i));
                RadioTask(country);
                btn_select_state.setText(String.valueOf(adapterView.getItemAtPosition(i)));

                mSelectCountryLayout.setVisibility(View.GONE);
                btn_select_state.setVisibility(View.VISIBLE);

                ed__country_name.setText("");

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ed__country_name.getWindowToken(), 0);

                swipeRefreshLayout.setEnabled(true);
            });

            // The watcher of an earlier opening filtered the adapter it replaces.
            ed__country_name.removeTextChangedListener(countryWatcher);
            countryWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filters the picker's rows by the typed text; an empty text brings back every
                    // country.
                    adapter.getFilter().filter(s);
                }
            };
            ed__country_name.addTextChangedListener(countryWatcher);
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            showRefresh(true);
            Handler handler = new Handler(Looper.getMainLooper());
            // The reload runs 2000 ms later on the main thread while the spinner already shows;
            // the new rows arrive later, in RadioTask's response handler.
            handler.postDelayed(() -> {

                onRefreshRadio();
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
            }, 2000);
        });

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads the saved country and both lists.
        arrayList_radio_latest.clear();
        onRefreshRadio();
    }

    private void onRefreshRadio() {
        arrayList_radio_latest.clear();

        // An empty saved state leaves the field as it was; when nothing is saved, the default is
        // Ontario.
        if (!prefs.getStringpreference("state", "Ontario").equals("")) {
            state = prefs.getStringpreference("state", "Ontario");
        }

        // An empty saved country falls back to Canada, and a missing one gets Canada through the
        // default.
        if (!prefs.getStringpreference("country", "Canada").equals("")) {
            country = prefs.getStringpreference("country", "Canada");
        } else {
            country = "Canada";
        }

        btn_select_state.setText(country);


        // Countries are requested before stations. Both calls show the shimmer and each response
        // hides it, so it goes away once the first answer arrives.
        RadioTaskCountry();


        // Stations are fetched for the label on the button, which holds the saved country set just
        // above.
        if (!btn_select_state.getText().toString().equals("Select country...")) {
            RadioTask(btn_select_state.getText().toString());
        } else {
            RadioTask(country);
        }

    }

    /**
     * Picks the grid's column count: 2 for extra-large screens and 1 for every other size,
     * including an undefined one through the initial value. Landscape multiplies by 1.5 and
     * truncates, so xlarge gives (int) 3.0 = 3 and every other size gives (int) 1.5 = 1.
     */
    protected int calculateNumberOfColumns() {
        int columns = 1;
        String screenSize = getScreenSizeCategory();

        switch (screenSize) {
            case "xlarge":
                columns = 2;
                break;
            case "large":
                columns = 1;
                break;
            case "normal":
                columns = 1;
                break;
            case "small":
                columns = 1;
                break;
        }

        int orientation = getResources().getConfiguration().orientation;

        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            columns = (int) (1.5 * columns);
        }

        return columns;
    }

    // Returns the screen size category as a string
    protected String getScreenSizeCategory() {
        // Keeps only the size bits of screenLayout; any value outside the four listed sizes maps
        // to "undefined", which gives one column.
        int screenLayout = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }


    /**
     * Fetches one country's stations and fills the grid; the country name goes into the URL path
     * as given, except for its spaces.
     */
    private void RadioTask(String country) {
        arrayList_radio_latest.clear();
        showRefresh(true);
        String url = Constant.api_url + "stations/bycountry/" + country;

        // Only spaces are encoded, so "United Kingdom" becomes United%20Kingdom; every other
        // character passes through unchanged.
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (url, response -> {

                    // Rows are added in response order. A missing field throws JSONException,
                    // which skips only that row and hides the shimmer early, and the loop goes on.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            ItemRadio objItem = new ItemRadio();

                            // The id is the row's position in this response, so ids restart at 0
                            // with every fetch; stationuuid becomes the radio id.
                            objItem.setId(String.valueOf(i));
                            objItem.setRadio_id(obj.getString("stationuuid"));
                            objItem.setRadio_name(obj.getString("name"));
                            objItem.setRadio_image(obj.getString("favicon"));
                            objItem.setRadio_url(obj.getString("url"));

                            arrayList_radio_latest.add(objItem);

                            // After each row the grid gets a new adapter over the same list, and
                            // addFavorite must follow because the popup listener belongs to the
                            // adapter that was replaced.
                            adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                            recyclerView.setAdapter(adapterRadio);

                            addFavorite();

                            // The empty view is hidden as soon as one row parses.
                            lyt_empty.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showRefresh(false);
                        }
                    }
                    // Constant.item_radio is seeded, with the whole list, only while it is empty.
                    // The cast requires the host activity to be MainActivity.
                    if ((Constant.item_radio.size() == 0 | Constant.item_radio.isEmpty()) && !arrayList_radio_latest.isEmpty()) {
                        Constant.item_radio.addAll(arrayList_radio_latest);
                        ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                    }
                    // With an empty response the loop adds nothing, so the shimmer goes off, the
                    // grid stays empty and the empty view keeps its previous state.
                    showRefresh(false);
                }, error -> {
                    // A failed request shows the empty view, whose retry button reruns the
                    // refresh.
                    showRefresh(false);
                    lyt_empty.setVisibility(View.VISIBLE);
                });

        // A station request still pending, maybe for another country, is dropped.
        requestQueue.cancelAll("stations");
        // The tag is what cancelAll above matches, so a newer station request drops any station
        // request still pending.
        jsonArrayRequest.setTag("stations");
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * Reloads the country names for the picker. It also clears the station list and shows the
     * shimmer; in onRefreshRadio it runs just before RadioTask, which refills the stations.
     */
    private void RadioTaskCountry() {
        arrayList_state.clear();
        // An open country picker is told of each change of its list.
        if (adapter_state != null) {
            adapter_state.notifyDataSetChanged();
        }
        arrayList_radio_latest.clear();
        showRefresh(true);

        String url = Constant.api_url + "countries";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (url, response -> {

                    for (int i = 0; i < response.length(); i++) {
                        try {

                            JSONObject obj = response.getJSONObject(i);

                            // An empty name is listed as "other".
                            String name = obj.getString("name");
                            if (!name.equals(""))
                                arrayList_state.add(obj.getString("name"));
                            else
                                arrayList_state.add("other");

                            // Drop duplicate country names
                            Set<String> duplicateRemovalSet = new HashSet<>(arrayList_state);
                            // The set is rebuilt after every row, so the list order follows
                            // HashSet iteration rather than the response order, and several empty
                            // names collapse into one "other".
                            arrayList_state.clear();
                            arrayList_state.addAll(duplicateRemovalSet);

                            lyt_empty.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showRefresh(false);
                        }
                    }
                    // The open picker, if any, is told about the refilled list once all rows are
                    // read.
                    if (adapter_state != null) {
                        adapter_state.notifyDataSetChanged();
                    }
                    showRefresh(false);
                }, error -> {
                    showRefresh(false);
                    lyt_empty.setVisibility(View.VISIBLE);
                });

        // This request has no tag, so RadioTask's cancelAll does not cancel it; only onDestroy
        // does.
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * Title given to the favorite item in the popup opened last; the click handler compares it
     * with the two option strings to decide between adding and removing.
     */
    private CharSequence charSequence = null;

    /**
     * Attaches the overflow handler to the current adapter. Each overflow tap builds a popup whose
     * favorite item adds or removes the station in the local database and whose share item sends
     * the station as plain text.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            // Saves a new item built from the station's id, name, image, URL and
                            // category name as a favorite.
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(),
                                    obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            // Removing needs only the radio id.
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    case R.id.menu_context_share:
                        // Html.fromHtml turns entities and tags in the name and in share_content
                        // into plain text.
                        String subject = Html.fromHtml(obj.getRadio_name()).toString();
                        String text = getResources().getString(R.string.share_content);
                        String main = Html.fromHtml(text).toString();

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, a blank line, the share message, a
                        // blank line and then the Play Store page for this app's package.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n\n" + main + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);

                        return true;

                    default:
                        return false;
                }
            });
            // The popup shows before its favorite title is set, but the title and charSequence
            // below are settled in the same callback on the main thread, before any tap on the
            // menu can be handled.
            popupMenu.show();

            // A new handler is made on each tap and kept in the field, so the menu handler above
            // uses the one from the latest tap.
            databaseHandler = new DatabaseHandler(getActivity());

            data = databaseHandler.getFavRow(obj.getRadio_id());
            // No saved row means the station is not a favorite, so the item offers to add it.
            if ((data.size() == 0) | data.isEmpty()) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                // A saved row with the same id means the station is a favorite, so the item offers
                // to remove it.
                if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }

        });
    }

    /**
     * Rows from the latest favorite lookup.
     */
    private ArrayList<ItemRadio> data;

    /**
     * True shows the pull spinner and the shimmer placeholder in place of the content; false
     * reverses both.
     */
    private void showRefresh(boolean showRefresh) {
        if (showRefresh) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }

    }

    @Override
    public void onDestroy() {
        // Pending answers need the activity, which goes with this fragment.
        requestQueue.cancelAll(request -> true);
        // Stopping the queue halts its dispatch threads once the pending requests are cancelled.
        requestQueue.stop();
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }


    private EditText mToolbarEditText;


    /**
     * Opens the search screen as soon as the toolbar field holds any text that is not blank.
     */
    private final TextWatcher etTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!TextUtils.isEmpty(mToolbarEditText.getText().toString().trim())) {
                // The search screen is added through the parent fragment's manager and hides the
                // parent, so this fragment has to sit inside a parent fragment.
                FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                FragmentSearch fragmentSearch = new FragmentSearch();

                fragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragmentSearch.setExitTransition(new Slide(Gravity.TOP));

                @SuppressLint("CommitTransaction")
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getParentFragment());
                fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
                // The back stack entry has no name; Back removes the search screen and shows the
                // parent again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, so only the
        // search action is left.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search) {
            // Same steps as the toolbar watcher, except that the back stack entry is named after
            // the search menu title.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentSearch fragmentSearch = new FragmentSearch();

            fragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragmentSearch.setExitTransition(new Slide(Gravity.TOP));

            @SuppressLint("CommitTransaction") FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();

            return true;
        }

        else if(item.getItemId() == R.id.search)
        {
            ((MainActivity)getActivity()).openTimeDialog();
        }
        // Any item other than search is left for the activity or other fragments to handle.
        return false;
    }
}
