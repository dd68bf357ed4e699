/*
 * Shows a paged grid of radio stations read as a JSON array from the stations endpoint, with a
 * shimmer placeholder while loading and an empty layout with a retry button. onResume, both retry
 * buttons and swipe-to-refresh all go through onRefreshRadio, which resets pageNo and calls
 * getData to replace the list. The scroll listener instead calls loadMore, which appends the next
 * page through the adapter's addItem. Both requests go through one Volley queue owned by the
 * fragment and cancelled in onDestroy. After parsing, addFavorite attaches an overflow menu that
 * adds or removes favourites through DatabaseHandler or shares the station as text.
 */
package com.solrivik.radiotuner.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.AllRadioDatabaseHandler;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.DatabaseHandler;
import com.solrivik.radiotuner.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRadio extends Fragment {

    /**
     * Page size: each request asks for this many stations, and pageNo is multiplied by it to form
     * the offset.
     */
    public static final int noOfrecords = 100;
    RecyclerView recyclerView;
    private CharSequence charSequence = null;
    private DatabaseHandler databaseHandler;
    private ArrayList<ItemRadio> data;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    final Boolean isVisible = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    Boolean isLoaded = false;
    /**
     * Static, so the adapter most recently built by any instance is reachable from outside;
     * getData replaces it and addFavorite installs its listener on whichever adapter is current at
     * that moment.
     */
    public static AdapterRadio adapterRadio;
    Tools tools;
    FrameLayout template;
    GridLayoutManager gridLayoutManager;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content, lyt_parent;
    /**
     * Backing list for the grid: getData clears and refills it, and every adapter built here or in
     * getData is given this same list object.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    /**
     * Sent as the offset query parameter in stations: pageNo 3 requests offset=300&limit=100.
     */
    private int pageNo = 0;
    AllRadioDatabaseHandler allRadioDatabaseHandler;
    RequestQueue requestQueue;

    public FragmentRadio(){
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        lyt_parent = rootView.findViewById(R.id.lyt_parent);
        tools = new Tools(getActivity());
        allRadioDatabaseHandler = new AllRadioDatabaseHandler(getActivity());
        arrayList_radio_latest = new ArrayList<>();
        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        lyt_content = rootView.findViewById(R.id.lyt_content);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        lyt_empty = rootView.findViewById(R.id.lyt_empty);
        lyt_failed = rootView.findViewById(R.id.lyt_no_network);
        btn_empty_retry = rootView.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = rootView.findViewById(R.id.btn_failed_retry);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The column count is computed once, when the view is created, from the configuration at
        // that moment.
        gridLayoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);
        // One queue per created view; all requests from getData and loadMore go through it, and
        // onDestroy cancels and stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll that comes to rest at the end of the list advances pageNo and
                // requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    pageNo = pageNo +1;
                    loadMore();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        if(isVisible){
            if(isLoaded == false){
                 getData();
                 isLoaded = true;
            }
        }
        // Both retry buttons share one listener that reloads from page zero.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        };
        btn_empty_retry.setOnClickListener(onClickListener);
        btn_failed_retry.setOnClickListener(onClickListener);
        // Shows the spinner at once and reloads two seconds later on the main thread.
        // onRefreshRadio only queues the request, so the notify calls that follow run against the
        // list as just cleared, before any response arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            showRefresh(true);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                onRefreshRadio();
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
            }, 2000);
        });
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every return to the foreground reloads from page zero, replacing any pages added by
        // scrolling.
        arrayList_radio_latest.clear();
        onRefreshRadio();
    }

    private void onRefreshRadio() {
        // A reload starts again from the first page.
        pageNo = 0;
        arrayList_radio_latest.clear();
        getData();

    }

    /**
     * Maps screen size to a column count: xlarge gets 2 and every other category, including
     * "undefined", gets 1.
     */
    protected int calculateNumberOfColumns(){
        String sizeCategorySize = getScreenSizeCategory();
        int columns = 0;
        switch (sizeCategorySize){
            case "xlarge":
                columns = 2;
                break;
            default:
                columns = 1;
                break;
        }

        // If landscape orientation, make the number of columns 1.5 times larger
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // The compound assignment casts back to int: 1 * 1.5 = 1.5 truncates to 1, while 2 *
            // 1.5 = 3.
            columns *= 1.5;
        }

        return columns;
    }

    protected String getScreenSizeCategory(){

        // Masks out only the size bits of screenLayout; any value other than the four known sizes
        // yields "undefined".
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String sizeCategory;

        switch(screenSize){
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeCategory = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeCategory = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeCategory = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeCategory = "xlarge";
                break;
            default:
                sizeCategory = "undefined";
                break;
        }

        return sizeCategory;
    }


    /**
     * Replaces the list with page pageNo: shows the shimmer, clears the list, then requests offset
     * pageNo * noOfrecords. For example, pageNo 0 sends offset=0&limit=100. On success, each array
     * element becomes an ItemRadio built from its stationuuid, name, favicon and url.
     */
    private void getData() {
        showRefresh(true);
        arrayList_radio_latest.clear();
        String my_url = Constant.api_url + "stations?offset="+ pageNo * noOfrecords + "&limit="+noOfrecords;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                my_url,
                response -> {
                    try
                    {
                        JSONArray array_radio = new JSONArray(response);
                        for (int i = 0; i < array_radio.length(); i++) {
                            JSONObject object = array_radio.getJSONObject(i);
                            ItemRadio item_radio = new ItemRadio();
                            // The id is the position within this response, so it restarts at 0 for
                            // every page.
                            item_radio.setId(String.valueOf(i));
                            item_radio.setRadio_id(object.getString("stationuuid"));
                            item_radio.setRadio_name(object.getString("name"));
                            item_radio.setRadio_image(object.getString("favicon"));
                            item_radio.setRadio_url(object.getString("url"));
                            arrayList_radio_latest.add(item_radio);
                            // The adapter is rebuilt, the overflow listener reattached and the
                            // shimmer stopped on each item. After the loop, the last adapter holds
                            // all parsed items.
                            adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                            recyclerView.setAdapter(adapterRadio);
                            addFavorite();
                            showRefresh(false);
                            lyt_empty.setVisibility(View.GONE);
                        }
                        // Fills the shared list only while it is empty, so only the first list
                        // to arrive seeds it, whole, and names its first station in MainActivity.
                        if ((Constant.item_radio.size() == 0 | Constant.item_radio.isEmpty()) && !arrayList_radio_latest.isEmpty()) {
                            Constant.item_radio.addAll(arrayList_radio_latest);
                            ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                        }
                        // An empty array means the loop never ran, so the shimmer is stopped here
                        // and the empty layout, with its retry button, is shown.
                        if (arrayList_radio_latest.isEmpty()) {
                            showRefresh(false);
                            lyt_empty.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException e) {
                        // A parse failure only stops the shimmer; the list keeps whatever items
                        // were added before the bad element.
                        e.printStackTrace();
                        showRefresh(false);
                    }
                }, error -> {
            // Failures show a toast and the empty layout, whose button retries.
            Toast.makeText(getActivity(), getString(R.string.detect_slow_internet), Toast.LENGTH_SHORT).show();
            showRefresh(false);
            lyt_empty.setVisibility(View.VISIBLE);
        });

        RetryPolicy retryPolicy = new RetryPolicy() {
            public int getCurrentTimeout() {
                // Volley reads this value as milliseconds, so each attempt may wait up to 50
                // seconds before the error listener runs.
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 50000;
            }

            // Gives up after the first timeout, so the error listener runs.
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }




    /**
     * Appends the next page. Unlike getData, it neither clears the list nor shows the shimmer
     * first. It collects items in a local list and hands them to the adapter's addItem in one
     * call. The scroll listener has already incremented pageNo, so pageNo 1 requests
     * offset=100&limit=100.
     */
    private void loadMore()
    {
        String my_url = Constant.api_url + "stations?offset="+ pageNo * noOfrecords + "&limit="+noOfrecords;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                my_url,
                response -> {
                    try
                    {
                        ArrayList<ItemRadio> arrayList_radio_latest_2 = new ArrayList<>();
                        JSONArray array_radio = new JSONArray(response);
                        for (int i = 0; i < array_radio.length(); i++) {
                            JSONObject object = array_radio.getJSONObject(i);
                            ItemRadio item_radio = new ItemRadio();
                            item_radio.setId(String.valueOf(i));
                            item_radio.setRadio_id(object.getString("stationuuid"));
                            item_radio.setRadio_name(object.getString("name"));
                            item_radio.setRadio_image(object.getString("favicon"));
                            item_radio.setRadio_url(object.getString("url"));
                            arrayList_radio_latest_2.add(item_radio);
                            // If the shared list is still empty, it is seeded from
                            // arrayList_radio_latest and MainActivity is shown its first element.
                            if (Constant.item_radio.size() == 0 | Constant.item_radio.isEmpty()) {
                                Constant.item_radio.addAll(arrayList_radio_latest);
                                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                            }
                            addFavorite();
                            showRefresh(false);
                            lyt_empty.setVisibility(View.GONE);
                        }
                        // An empty page adds nothing, leaving the grid as it was.
                        if(arrayList_radio_latest_2.size() != 0){
                            adapterRadio.addItem(arrayList_radio_latest_2);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        showRefresh(false);
                    }
                }, error -> {
            // Failure only shows a toast and does not roll pageNo back, so the next scroll to the
            // end asks for the page after it.
            Toast.makeText(getActivity(), getString(R.string.detect_slow_internet), Toast.LENGTH_SHORT).show();
        });
        RetryPolicy retryPolicy = new RetryPolicy() {
            public int getCurrentTimeout() {
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 50000;
            }

            // Gives up after the first timeout, so the error listener runs.
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }



    /**
     * Installs the overflow listener on the current adapterRadio, so it has to run again after
     * each adapter replacement. For each tap, it builds a popup and then looks the station up in
     * favourites. It titles the favourite item as set or unset and stores that title in
     * charSequence, which the click handler compares to choose between adding and removing.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, item_details, position) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        // Compares against the title stored when this popup opened, so the action
                        // taken matches the title shown.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    item_details.getRadio_id(),
                                    item_details.getRadio_name(),
                                    item_details.getRadio_image(),
                                    item_details.getRadio_url(),
                                    item_details.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        }
                        else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(
                                    item_details.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml turns the name and share text into plain strings before
                        // they are put into the intent.
                        String radio_name = Html.fromHtml(item_details.getRadio_name()).toString();
                        String share_content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_SEND);
                        myIntent.putExtra(Intent.EXTRA_TEXT, radio_name + "\n\n" + share_content + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        myIntent.setType("text/plain");
                        startActivity(myIntent);
                        return true;
                }
                return false;
            });
            popupMenu.show();
            // The lookup runs in the same call that shows the popup, before any menu item can be
            // tapped, so charSequence is set by the time the click handler reads it.
            databaseHandler = new DatabaseHandler(getActivity());
            data = databaseHandler.getFavRow(item_details.getRadio_id());

            // No matching row means not a favourite; a first row with the same radio id means it
            // is one.
            if (data.size() == 0 | data.isEmpty()) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (data.get(0).getRadio_id().equals(item_details.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    /**
     * true starts the refresh spinner and shimmer and hides the content; false reverses all three.
     */
    private void showRefresh(boolean param) {
        if (param) {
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
        // After stop, the queue's dispatchers stop, so nothing added later is sent.
        requestQueue.stop();
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items already in the menu so that only the search action shows.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens search over the parent fragment. The parent is hidden rather than replaced, and
        // the transaction goes on the back stack under the menu_search tag, so Back removes the
        // search fragment and shows the parent again. This requires that this fragment sit inside
        // a parent fragment.
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentSearch fragment = new FragmentSearch();
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        }
        else if (item.getItemId() == R.id.search){
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
        }
    }
