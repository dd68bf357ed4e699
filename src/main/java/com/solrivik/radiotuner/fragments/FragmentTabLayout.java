/*
 * Shows a five-tab pager of station lists under a search box, and swaps the tabs for a paged list
 * of station search results while the box holds non-blank text. Three text watchers run on each
 * edit, in the order they were added: one swaps pager and results, the textWatcher field toggles
 * the clear button, and the last resets paging and calls getData. getData fetches page 0 and
 * rebuilds the adapter over itemRadios, and scrolling onto the last row calls loadmore, which
 * hands the next page to the adapter. Both share requestQueue, pageNo and isLoading, and
 * addFavorite gives each new adapter its share and favorite menu.
 */
package com.solrivik.radiotuner.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.AlarmActivity;
import com.solrivik.radiotuner.activities.DrawerActivity;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.AppBarLayoutBehavior;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.DatabaseHandler;
import com.solrivik.radiotuner.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabLayout extends Fragment {

    /**
     * Used both as the pager's offscreen limit and as MyAdapter's page count, so the two stay
     * equal.
     */
    public static final int tab_count = 5;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    private MainActivity mainActivity;
    private AppCompatImageView bt_clear;
    private DatabaseHandler databaseHandler;
    private EditText searchEditText;
    /**
     * Page size of the search API: every URL asks for limit=10 at offset pageNo * 10.
     */
    public static final int noOfrecords = 10;
    private ArrayList<ItemRadio> data;
    private RelativeLayout mSearchResultsLayout;
    private Toolbar mToolbar;
    private TabLayout mTablayout;
    private Toolbar toolbar;
    Tools tools;
    final Preference prefs = new Preference();
    /**
     * True from the moment a scroll starts loadmore until its answer or error arrives, or until
     * getData resets it.
     */
    boolean isLoading = false;
    AdapterRadio adapterRadio;
    Button btn_empty_retry, btn_failed_retry;
    Tools tools2;
    ProgressBar progressBar;
    View lyt_empty, lyt_failed;
    /**
     * Index of the page to request; 0 for a fresh search, and set from the list size before each
     * loadmore.
     */
    private int pageNo = 0;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    /**
     * Title of the favorite item of the popup opened last; the menu click compares it with the set
     * and unset option strings.
     */
    private CharSequence charSequence = null;
    /**
     * Holds the stations of the current search and is the list each new AdapterRadio is built
     * over.
     */
    ArrayList<ItemRadio> itemRadios;
    ArrayList<String> filterdNames;
    AppCompatImageView img_menu, img_timer;
    RequestQueue requestQueue;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity; setupToolbar and
        // the timer toast rely on this field.
        this.mainActivity = ((MainActivity) context);
    }

    /**
     * Builds the pager, the toolbar buttons and the search views, then wires the watchers.
     * requestQueue is created before the first getData call, which runs with the box still empty,
     * so the query is sent with an empty name.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lyt_tab, container, false);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.tab_appbar_layout);
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayoutBehavior());
        this.img_menu = rootView.findViewById(R.id.toolbar_menu);
        this.img_timer = rootView.findViewById(R.id.toolbar_timer);
        prefs.setCheckSleepTime();

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
        // A limit of 5 keeps every other tab's fragment alive on both sides of the current one, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(tab_count);
        tools = new Tools(getActivity());

        this.toolbar = rootView.findViewById(R.id.toolbar);
        setupToolbar();

        this.searchEditText = rootView.findViewById(R.id.toolbar_editText);
        this.mSearchResultsLayout = rootView.findViewById(R.id.rrr);
        this.mTablayout = rootView.findViewById(R.id.tabs);
        this.mToolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar was just installed as the action bar by setupToolbar, but it starts hidden
        // and neither branch of the watcher below shows it again.
        this.mToolbar.setVisibility(View.GONE);
        this.mSearchResultsLayout.setVisibility(View.GONE);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: "  " restores the pager and tabs, while
                // "a" hides them and shows the results layout.
                if (s.toString().trim().length() != 0) {
                    viewPager.setVisibility(View.GONE);
                    mTablayout.setVisibility(View.GONE);
                    mToolbar.setVisibility(View.GONE);
                    mSearchResultsLayout.setVisibility(View.VISIBLE);
                    return;
                }
                viewPager.setVisibility(View.VISIBLE);
                mTablayout.setVisibility(View.VISIBLE);
                mSearchResultsLayout.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Set up ViewPager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // The post delays linking the tabs to the pager until the UI thread's current work is
        // done, after the adapter above is set.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));

        this.img_timer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FragmentTabLayout.this.getActivity(), AlarmActivity.class);
                // Starts AlarmActivity in a new task, then toasts the timer title over it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(FragmentTabLayout.this.mainActivity, getString(R.string.title_timer), Toast.LENGTH_SHORT).show();
            }
        });

        this.img_menu.setOnClickListener(v -> startActivity(new Intent(FragmentTabLayout.this.getActivity(), DrawerActivity.class)));
        this.filterdNames = new ArrayList<>();
        this.bt_clear = rootView.findViewById(R.id.toolbar_clear);
        this.bt_clear.setVisibility(View.GONE);
        this.itemRadios = new ArrayList<>();
        // textWatcher is a field initializer, so it already exists when onCreateView adds it here
        // as the second watcher.
        this.searchEditText.addTextChangedListener(this.textWatcher);

        this.bt_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text runs all three watchers: the pager comes back, textWatcher
                // hides the clear button, and the last watcher resets pageNo and calls getData
                // with an empty name.
                searchEditText.setText("");
                bt_clear.setVisibility(View.GONE);
                img_timer.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                mTablayout.setVisibility(View.VISIBLE);
                mSearchResultsLayout.setVisibility(View.GONE);
                ((InputMethodManager) FragmentTabLayout.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(FragmentTabLayout.this.searchEditText.getWindowToken(), 0);
            }
        });

        // Returning false lets the EditText still take the touch for focus and the cursor; on
        // ACTION_UP the clear button replaces the timer icon even when the box is empty.
        this.searchEditText.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                bt_clear.setVisibility(View.VISIBLE);
                img_timer.setVisibility(View.GONE);
            }
            return false;
        });

        // Must exist before getData runs on the next line, since getData cancels and adds requests
        // on it.
        requestQueue = Volley.newRequestQueue(getActivity());
        getData();

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new first-page search; getData cancels any request for
                // the text as it was before.
                pageNo = 0;
                itemRadios.clear();
                getData();
            }

        });

        this.tools2 = new Tools(getActivity());
        this.progressBar = rootView.findViewById(R.id.progressBar_fs);
        this.lyt_empty = rootView.findViewById(R.id.lyt_empty);
        this.lyt_failed = rootView.findViewById(R.id.lyt_no_network);
        this.btn_empty_retry = rootView.findViewById(R.id.btn_empty_retry);
        this.btn_failed_retry = rootView.findViewById(R.id.btn_failed_retry);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        // The list's size changes do not resize the RecyclerView itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only while scrolling down (dy > 0) and only when the last row
                // becomes fully visible. isLoading blocks repeat requests until the loadmore
                // request ends.
                if (dy > 0 && !isLoading) {
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == itemRadios.size() - 1) {
                        isLoading = true;
                        // Division by 10, rounded up, turns the current list size into pageNo: 20
                        // items give 2, and 25 give 3, past the partial last page. The offset
                        // parameter is pageNo pages of 10.
                        pageNo = returnPageIndex(itemRadios.size());
                        loadmore();
                    }
                }
            }

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Both retry buttons go through searchAction, which checks the network and the query
        // before fetching again.
        this.btn_empty_retry.setOnClickListener(v -> searchAction());
        this.btn_failed_retry.setOnClickListener(v -> searchAction());

        return rootView;
    }

    /**
     * Needs mainActivity from onAttach, so it can only run after the fragment is attached.
     */
    private void setupToolbar() {
        this.toolbar.setTitle(getString(R.string.app_name));
        this.mainActivity.setSupportActionBar(this.toolbar);
    }

    /**
     * Rounds the item count up to whole pages of noOfrecords: 0 gives 0, 10 gives 1, and 11 gives
     * (11 + 9) / 10 = 2.
     */
    private int returnPageIndex(int size) {
        return (size + noOfrecords - 1) / noOfrecords;
    }

    /**
     * With a network connection, a blank query gives a toast and any other is searched again.
     * Without one, the failure layout is shown.
     */
    private void searchAction() {
        if (this.tools.isNetworkAvailable()) {
            // Blank input is refused here, though the text watchers do call getData with a blank
            // name.
            if (this.searchEditText.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_search_input), Toast.LENGTH_SHORT).show();
            } else {
                this.lyt_failed.setVisibility(View.GONE);
                pageNo = 0;
                getData();
            }
        } else {
            this.lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one page at offset pageNo * 10, rebuilds itemRadios from the answer, and installs a
     * fresh adapter over it. The list is cleared before the request is sent, so the old rows are
     * gone while it is pending.
     */
    private void getData() {

        this.itemRadios.clear();
        // Uri.encode percent-encodes the query, so a space becomes %20; with pageNo 2 the tail
        // reads offset=20&limit=10.
        String url = Constant.api_url + "stations/search?name=" + Uri.encode(searchEditText.getText().toString()) + "&offset=" + pageNo * noOfrecords + "&limit=" + noOfrecords;
        // Answers to earlier text, and a load-more of them, are dropped, so they can't replace
        // or join those for the text now.
        requestQueue.cancelAll(request -> true);
        // A cancelled loadmore never delivers to its listeners, so its flag is cleared here to let
        // scrolling start paging again.
        isLoading = false;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // Rebuilds the list from this answer alone.
                this.itemRadios.clear();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ItemRadio item_radio = new ItemRadio();
                    // The id is the row's index within this answer, so it starts again at 0 for
                    // every page.
                    item_radio.setId(String.valueOf(i));
                    // getString throws JSONException when a key is absent; the catch below then
                    // ends the loop and keeps the rows added so far.
                    item_radio.setRadio_id(object.getString("stationuuid"));
                    item_radio.setRadio_name(object.getString("name"));
                    item_radio.setRadio_image(object.getString("favicon"));
                    item_radio.setRadio_url(object.getString("url"));
                    this.itemRadios.add(item_radio);
                    this.filterdNames.add(object.getString("name"));
                    // A new adapter over itemRadios is built for every row, and addFavorite gives
                    // it the overflow menu; the one made for the last row stays in use.
                    setAdapterToRecyclerView();
                    addFavorite();
                    lyt_empty.setVisibility(View.GONE);
                }
                // Constant.item_radio is seeded only while it is empty. It takes the stations of
                // this response, and the first one is shown by MainActivity.
                if (((Constant.item_radio.size() == 0) | (Constant.item_radio.isEmpty())) && !this.itemRadios.isEmpty()) {
                    Constant.item_radio.addAll(this.itemRadios);
                    ((MainActivity) this.getActivity()).changeText(Constant.item_radio.get(0));
                }
                // No station: the empty layout replaces the list.
                if (jsonArray.length() == 0) {
                    // With no rows the loop never ran, so this is the only adapter built, and
                    // setEmpty shows lyt_empty.
                    setAdapterToRecyclerView();
                }
            } catch (JSONException e) {
                // A malformed answer is only logged; neither the empty nor the failed layout is
                // shown.
                e.printStackTrace();
            }
        }, error -> {
            // The layouts stay as they were and only the toast reports the failure.
            Toast.makeText(getActivity(), getString(R.string.detect_slow_internet), Toast.LENGTH_SHORT).show();
        });
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley reads the timeout in milliseconds, so a request gets 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            // Gives up after the first timeout, so the error listener runs.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the page named by pageNo and hands its stations to the existing adapter one at a
     * time. Unlike getData, it neither cancels pending requests nor rebuilds the adapter; the
     * isLoading flag set by the scroll listener keeps a second loadmore from starting.
     */
    private void loadmore() {

        String url = Constant.api_url + "stations/search?name=" + Uri.encode(searchEditText.getText().toString()) + "&offset=" + pageNo * noOfrecords + "&limit=" + noOfrecords;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            // Cleared before parsing, so a parse failure cannot leave paging blocked.
            isLoading = false;
            try {
                ArrayList<ItemRadio> newArray = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // newArray is cleared on each pass, so every addItem call hands the adapter
                    // exactly one station.
                    newArray.clear();
                    JSONObject object = jsonArray.getJSONObject(i);
                    ItemRadio item_radio = new ItemRadio();
                    item_radio.setId(String.valueOf(i));
                    item_radio.setRadio_id(object.getString("stationuuid"));
                    item_radio.setRadio_name(object.getString("name"));
                    item_radio.setRadio_image(object.getString("favicon"));
                    item_radio.setRadio_url(object.getString("url"));
                    newArray.add(item_radio);

                    if (newArray.size() != 0) {
                        adapterRadio.addItem(newArray);
                    }

                    // Names from every page are appended, and the list is never cleared.
                    this.filterdNames.add(object.getString("name"));
                    if ((Constant.item_radio.size() == 0) | (Constant.item_radio.isEmpty())) {
                        Constant.item_radio.addAll(this.itemRadios);
                        ((MainActivity) this.getActivity()).changeText(Constant.item_radio.get(0));
                    }
                    // The overflow listener is set again on the same adapter for each row added.
                    addFavorite();
                    lyt_empty.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            isLoading = false;
            Toast.makeText(getActivity(), getString(R.string.detect_slow_internet), Toast.LENGTH_SHORT).show();

        });
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            // Gives up after the first timeout, so the error listener runs.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Pending answers need the activity, which goes with this fragment.
        requestQueue.cancelAll(request -> true);
        // Stops the queue's dispatcher threads after the pending requests are dropped.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Each call replaces the adapter, so listeners set on the old one are lost, which is why every
     * caller follows it with addFavorite.
     */
    public void setAdapterToRecyclerView() {
        adapterRadio = new AdapterRadio(getActivity(), itemRadios);
        recyclerView.setAdapter(adapterRadio);
        setEmpty();
    }

    /**
     * Sets the overflow listener on the current adapterRadio, so it must follow
     * setAdapterToRecyclerView. Each click opens a popup with share and favorite items, and the
     * favorite title is chosen from the database row for that station.
     */
    public void addFavorite() {

        adapterRadio.setOnItemOverflowClickListener((view, item_radio, pos) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch(item.getItemId()) {
                    case R.id.menu_context_share:
                        // Html.fromHtml turns markup and entities in the station name into plain
                        // text before sharing.
                        String title = Html.fromHtml(item_radio.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the name, a blank line, the share message, a blank
                        // line, and the store page of this app's package.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + shareContent + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                        return true;

                    case R.id.menu_context_favorite:
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            // The stored row copies id, name, image, URL and category from the
                            // clicked station.
                            databaseHandler.AddtoFavorite(new ItemRadio(item_radio.getRadio_id(), item_radio.getRadio_name(), item_radio.getRadio_image(), item_radio.getRadio_url(), item_radio.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            // Removal only needs the station id.
                            databaseHandler.RemoveFav(new ItemRadio(item_radio.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            });
            popupMenu.show();

            // The favorite title and charSequence are set after show() returns but before any menu
            // click can be delivered on the main thread. So the click handler above sees the
            // state for this station.
            databaseHandler = new DatabaseHandler(getActivity());
            data = databaseHandler.getFavRow(item_radio.getRadio_id());
            if ((data.size() == 0) | (data.isEmpty())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (data.get(0).getRadio_id().equals(item_radio.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    /**
     * Hides the progress bar, then shows the list if itemRadios has rows, or the empty layout if
     * it has none.
     */
    public void setEmpty() {
        this.progressBar.setVisibility(View.GONE);
        if (this.itemRadios.size() <= 0) {
            this.recyclerView.setVisibility(View.GONE);
            this.lyt_empty.setVisibility(View.VISIBLE);
            return;
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        this.lyt_empty.setVisibility(View.GONE);
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the tab on screen reaches RESUMED, while the
     * pages kept offscreen stay started.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Positions 0 to 4 map to the local, top, recent, favorite and all-stations tabs; getCount
         * keeps the pager inside that range, so the null return is not reached through the pager.
         */
        public Fragment getItem(int position) {

            switch(position) {
                case 0:
                    return new FragmentLocal();
                case 1:
                    return new FragmentTopRadio();
                case 2:
                    return new FragmentRecents();
                case 3:
                    return new FragmentFavorite();
                case 4:
                    return new FragmentRadio();
            }
            return null;
        }

        public int getCount() {
            return tab_count;
        }

        /**
         * setupWithViewPager reads these titles for the tabs, in the same order as getItem.
         */
        public CharSequence getPageTitle(int position) {

            switch(position) {
                case 0:
                    return FragmentTabLayout.this.getResources().getString(R.string.tab_local);
                case 1:
                    return FragmentTabLayout.this.getResources().getString(R.string.tab_topradios);
                case 2:
                    return FragmentTabLayout.this.getResources().getString(R.string.tab_recent);
                case 3:
                    return FragmentTabLayout.this.getResources().getString(R.string.tab_fav);
                case 4:
                    return FragmentTabLayout.this.getResources().getString(R.string.tab_all);
            }
            return null;
        }
    }

    /**
     * Shows the clear button only while the trimmed text is non-empty, so typing blanks hides a
     * button the touch listener has shown.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() != 0) {
                FragmentTabLayout.this.bt_clear.setVisibility(View.VISIBLE);
            } else {
                FragmentTabLayout.this.bt_clear.setVisibility(View.GONE);
            }
        }
    };
}
