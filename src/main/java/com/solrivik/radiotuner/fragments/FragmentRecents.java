/*
 * Lists recently played stations from RecentsDatabaseHandler in a single-column list, using the
 * same AdapterRadio as the station grid. The rows are read in onCreateView and read again in
 * onStart and onResume, each time into a new adapter, so the list matches the database whenever
 * the fragment becomes visible. Its search menu item opens FragmentSearch over the parent
 * fragment.
 */
package com.solrivik.radiotuner.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;

import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.RecentsDatabaseHandler;

import java.util.ArrayList;

public class FragmentRecents extends Fragment {

    RecyclerView recyclerView;
    private ArrayList<ItemRadio> data = new ArrayList<>();
    AdapterRadio mAdapterRecents;
    RecentsDatabaseHandler databaseHandler;


    public FragmentRecents(){
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_recent_radio, container, false);
        recyclerView = rootView.findViewById(R.id.recents_recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        databaseHandler = new RecentsDatabaseHandler(getActivity());
        // Read here so the first layout already has rows; onStart and onResume each read again.
        data = databaseHandler.getAllData();
        mAdapterRecents = new AdapterRadio(getActivity(), data);
        recyclerView.setAdapter(mAdapterRecents);
        return rootView;

    }
    @Override
    public void onStart() {
        // A fresh query result with a fresh adapter, rather than a notify on the old one, so rows
        // added or removed since the last read appear.
        data = databaseHandler.getAllData();
        mAdapterRecents = new AdapterRadio(getActivity(), data);
        recyclerView.setAdapter(mAdapterRecents);
        super.onStart();
    }
    @Override
    public void onResume() {
        data = databaseHandler.getAllData();
        mAdapterRecents = new AdapterRadio(getActivity(), data);
        recyclerView.setAdapter(mAdapterRecents);
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Detaching and reattaching recreates the view, so onCreateView, onStart and onResume run
     * again and query the database anew.
     */
    public void refreshFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Clears any items already in the menu so that only the search action remains.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hides the parent fragment and adds search on top, with a back stack entry so Back
        // returns to it; requires a parent fragment.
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
