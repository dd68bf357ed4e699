/*
 * Sends a radio-browser name search for every change to the field's trimmed text and shows the
 * answer as an AdapterRadio list. Each request goes through the fragment's own Volley queue;
 * starting one cancels whatever is pending, so only the latest text's answer arrives, and a
 * failure shows a slow-connection toast. The queue is cancelled and stopped when the fragment is
 * destroyed.
 */
package com.solrivik.radiotuner.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.adapters.AdapterRadio;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search screen: the stations whose names match the field.
 */
public class FragmentSearch extends Fragment {

    EditText edt_search;
    RecyclerView recyclerView;
    /**
     * Owned by this fragment alone, which is why cancelling every request in it touches no other
     * screen's work.
     */
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        edt_search = rootView.findViewById(R.id.search_editText);
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        requestQueue = Volley.newRequestQueue(getActivity());
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty or only spaces sends nothing and leaves the last results on
                // screen.
                if (s.toString().trim().length() != 0) {
                    searchStations(s.toString().trim());
                }
            }
        });
        return rootView;
    }

    private void searchStations(String name) {
        // Uri.encode escapes the text, so a search for jazz fm is sent as jazz%20fm.
        String url = Constant.api_url + "stations/search?name=" + Uri.encode(name);
        JsonArrayRequest request = new JsonArrayRequest(url, response -> {
            ArrayList<ItemRadio> arrayList_radio = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                // Each object must have all four keys; one that lacks any is skipped by the catch
                // and the rest still show.
                try {
                    JSONObject object = response.getJSONObject(i);
                    ItemRadio item = new ItemRadio();
                    item.setRadio_id(object.getString("stationuuid"));
                    item.setRadio_name(object.getString("name"));
                    item.setRadio_image(object.getString("favicon"));
                    item.setRadio_url(object.getString("url"));
                    arrayList_radio.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A new adapter per answer replaces the list, so results for an earlier text never mix
            // in.
            recyclerView.setAdapter(new AdapterRadio(getActivity(), arrayList_radio));
        }, error -> Toast.makeText(getActivity(), getString(R.string.detect_slow_internet), Toast.LENGTH_SHORT).show());
        // Answers to earlier text are dropped, so they can't replace those for the text now.
        requestQueue.cancelAll(r -> true);
        // Added after the cancel, so the new request is not among those dropped.
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Pending answers need the activity, which goes with this fragment.
        requestQueue.cancelAll(r -> true);
        // stop also halts the queue's dispatcher threads, so nothing more is sent.
        requestQueue.stop();
        super.onDestroy();
    }
}
