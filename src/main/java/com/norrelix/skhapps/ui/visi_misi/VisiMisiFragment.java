/*
 * Only inflates a static layout: no requests, listeners or state, so leaving this screen never
 * leaves work pending.
 */
package com.norrelix.skhapps.ui.visi_misi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.R;

/**
 * Shows the candidate's visi and misi, held as string resources.
 */
public class VisiMisiFragment extends Fragment {

    public VisiMisiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_visi_misi, container, false);
    }
}
