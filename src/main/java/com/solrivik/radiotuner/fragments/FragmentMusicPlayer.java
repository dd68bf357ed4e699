/*
 * Shows the music player layout and holds no state or logic of its own.
 */
package com.solrivik.radiotuner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrivik.radiotuner.R;

public class FragmentMusicPlayer extends Fragment {

    /**
     * Public constructor with no arguments, which the framework uses to recreate the fragment.
     */
    public FragmentMusicPlayer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lyt_music_player, container, false);

        return v;
    }
}
