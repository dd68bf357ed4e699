/*
 * Shows the favourites database through AdapterRadio in a vertical list, reusing the recents
 * layout.
 */
package com.solrivik.radiotuner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.utils.DatabaseHandler;

/**
 * Lists the favourite stations, read again each time the tab is shown.
 */
public class FragmentFavorite extends Fragment {

    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_radio, container, false);
        recyclerView = rootView.findViewById(R.id.recents_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        databaseHandler = new DatabaseHandler(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter over a fresh query replaces the old one, so favourites added or removed on
        // other screens show on return; rows come in the order they were added, as DatabaseHandler
        // sorts by id.
        recyclerView.setAdapter(new AdapterRadio(getActivity(), databaseHandler.getAllData()));
    }
}
