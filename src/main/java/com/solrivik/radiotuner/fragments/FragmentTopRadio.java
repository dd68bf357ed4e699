/*
 * Shows the top-voted radio stations from the remote API in a grid, with a shimmer while loading,
 * swipe-to-refresh and two retry buttons. Every load goes through RadioTask. It clears the list,
 * sends one Volley request, builds ItemRadio entries from the JSON, rebinds the adapter and
 * reattaches the overflow menu through addFavorite. The first non-empty result also seeds the
 * shared Constant.item_radio playback list. Loading starts once the fragment is visible, from
 * setUserVisibleHint or onCreateView, and again on every onResume, retry tap or swipe; the
 * overflow popup toggles a favorite or shares a station, and the search action brings in
 * FragmentSearch.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.DatabaseHandler;
import com.solrivik.radiotuner.utils.RadioTask;
import com.solrivik.radiotuner.utils.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTopRadio extends Fragment {

    RecyclerView recyclerView;
    /**
     * Static and reassigned after each parsed station in RadioTask, so it holds the adapter
     * currently attached to recyclerView; addFavorite registers its listener on whichever instance
     * this holds.
     */
    public static AdapterRadio adapterRadio;
    /**
     * The list the adapter renders; RadioTask clears and refills it, and this same instance is
     * handed to every new adapter.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content, lyt_parent;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    private SwipeRefreshLayout swipeRefreshLayout;
    Tools tools;
    RadioTask radioTask;
    RequestQueue requestQueue;

    String country;


    /**
     * Holds the favorite item's title from when the popup opened; the click handler compares it
     * with the set and unset strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;

    private ArrayList<ItemRadio> data;
    private DatabaseHandler databaseHandler;


    /**
     * isVisible mirrors the visibility hint, and isLoaded keeps the first visible load from
     * running twice between setUserVisibleHint and onCreateView.
     */
    Boolean isVisible = false, isLoaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_top_radio, container, false);

        lyt_parent = root.findViewById(R.id.top_lyt_parent);

        tools = new Tools(getActivity());

        arrayList_radio_latest = new ArrayList<>();

        lyt_shimmer = root.findViewById(R.id.top_shimmer_view_container);

        lyt_content = root.findViewById(R.id.top_lyt_content);

        swipeRefreshLayout = root.findViewById(R.id.top_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = root.findViewById(R.id.top_lyt_empty);
        lyt_failed = root.findViewById(R.id.top_lyt_no_network);

        btn_empty_retry = root.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root.findViewById(R.id.btn_failed_retry);

        recyclerView = root.findViewById(R.id.top_recyclerView);

        // The column count depends on screen size and orientation; see calculateNumberOfColumns.
        int mNoOfColumns = calculateNumberOfColumns();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Starts empty; RadioTask replaces this adapter once stations arrive.
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);
        requestQueue = Volley.newRequestQueue(getActivity());

        // The hint can come before the fragment is added, when setUserVisibleHint skips loading
        // because isAdded is false; this check makes the load happen once the view is built.
        if (isVisible && !isLoaded) {
            RadioTask();
            isLoaded = true;

        }

        btn_empty_retry.setOnClickListener(v -> onRefreshRadio());

        btn_failed_retry.setOnClickListener(v -> onRefreshRadio());

        // The loader shows at once and the reload starts after 2000 ms. When the notify calls run,
        // onRefreshRadio has just cleared the list, so the stations appear later through the
        // response callback.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            showRefresh(true);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                onRefreshRadio();
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
            }, 2000);
        });

        setHasOptionsMenu(true);

        return root;
    }

    private void onRefreshRadio() {
        arrayList_radio_latest.clear();
        RadioTask();
    }

    /**
     * Worked example: an xlarge screen gives 2 columns, and in landscape 2 × 1.5 = 3. Any other
     * category, including undefined, gives 1, and in landscape 1 × 1.5 truncates back to 1.
     */
    protected int calculateNumberOfColumns() {
        String category = getScreenSizeCategory();
        int n;
        switch (category) {
            case "xlarge":
                n = 2;
                break;
            case "large":
            case "normal":
            case "small":
            default:
                n = 1;
                break;
        }

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            n = (int) (n * 1.5);
        }
        return n;
    }

    protected String getScreenSizeCategory() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Only the size bits of screenLayout are compared; the other flags packed into the same
        // int are masked off.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back to this screen rebuilds the list from the
        // network.
        onRefreshRadio();
    }

    private void RadioTask() {
        arrayList_radio_latest.clear();
        showRefresh(true);

        // The top-vote endpoint is asked for 100 stations, but the loop below keeps only the first
        // 30.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.api_url + "stations/topvote/100", response -> {

            // Each index has its own try, so a missing field skips only that station. If the array
            // is shorter than 30, every index past its end throws JSONException and is caught the
            // same way, hiding the loader.
            for (int i = 0; i < 30; i++) {
                try {
                    JSONObject data_latest = response.getJSONObject(i);

                    ItemRadio objItem = new ItemRadio();
                    // The id is the position in this response, 0 to 29. The station uuid goes into
                    // radio_id, which the favorites lookup and the share text rely on.
                    objItem.setId(String.valueOf(i));
                    objItem.setRadio_id(data_latest.getString("stationuuid"));
                    objItem.setRadio_name(data_latest.getString("name"));
                    objItem.setRadio_image(data_latest.getString("favicon"));
                    objItem.setRadio_url(data_latest.getString("url"));

                    arrayList_radio_latest.add(objItem);


                    // A fresh adapter is bound after each station, so addFavorite has to run again
                    // to put the overflow listener on it.
                    adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                    recyclerView.setAdapter(adapterRadio);

                    addFavorite();
                    lyt_empty.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showRefresh(false);

                }
            }
            // The shared playback list is seeded, with the whole list, only while it is empty, so
            // later refreshes never replace it. The cast requires the host activity to be
            // MainActivity.
            if ((Constant.item_radio.size() == 0 | Constant.item_radio.isEmpty()) && !arrayList_radio_latest.isEmpty()) {
                Constant.item_radio.addAll(arrayList_radio_latest);
                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
            }
            showRefresh(false);

        }, error -> {
            // On a failed request the loader is hidden and the empty layout, with its retry
            // button, is shown.
            showRefresh(false);
            lyt_empty.setVisibility(View.VISIBLE);
        });
        // An earlier request still pending is dropped, so its stations are not added as well.
        requestQueue.cancelAll(request -> true);
        requestQueue.add(jsonArrayRequest);
        // This gives a 6000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 6000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
    }


    /**
     * The listener belongs to the adapter instance, so this must be called after every adapter
     * change.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {

                    case R.id.menu_context_favorite:
                        // charSequence was filled in below when the popup opened, so it tells
                        // which of the two titles the user saw.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    case R.id.menu_context_share:
                        // The station name is rendered from HTML to plain text before it goes into
                        // the share text.
                        String station_name = Html.fromHtml(obj.getRadio_name()).toString();
                        String share_content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, the share message and a Play Store
                        // link built from this app's package name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, station_name + "\n\n" + share_content + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        return true;
                }

                return false;
            });


            popupMenu.show();

            // The favorite title is set after show(), from a database lookup by radio id. No row
            // gives the set option; a row with the same id gives the unset option.
            databaseHandler = new DatabaseHandler(getActivity());
            data = databaseHandler.getFavRow(obj.getRadio_id());
            if (data.size() == 0 | data.isEmpty()) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }

            }


        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only the first time the fragment becomes visible while added. Later loads come
        // from onResume, the retry buttons and the swipe.
        isVisible = isVisibleToUser;
        if (isVisible && isAdded() && !isLoaded) {
            RadioTask();
            isLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Shimmer and content take turns: loading hides lyt_content and runs the shimmer, and
     * finishing does the reverse.
     */
    private void showRefresh(boolean show) {
        if (show) {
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
        // stop() halts the queue's dispatchers, so this queue is not used again.
        requestQueue.stop();
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search action in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Needs a parent fragment. The search screen is added through the parent's manager,
            // and the parent is hidden, not removed.
            FragmentManager fm = getParentFragment().getFragmentManager();
            FragmentSearch fragmentSearch = new FragmentSearch();

            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(Gravity.BOTTOM);
            fragmentSearch.setEnterTransition(slideTransition);

            Slide slideTransition1 = new Slide();
            slideTransition1.setSlideEdge(Gravity.TOP);
            fragmentSearch.setExitTransition(slideTransition1);

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            // The back stack entry lets Back remove the search fragment and show the parent again.
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();
            return true;
        }
        return false;
    }


}
