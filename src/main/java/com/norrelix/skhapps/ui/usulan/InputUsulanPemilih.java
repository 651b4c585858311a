/*
 * A menu of two buttons, each delegating navigation to the hosting DashboardActivity: one opens
 * the new-voter form, the other the update form for the user's constituent record. The fragment
 * keeps no state of its own. It only works inside DashboardActivity, as both casts require.
 */
package com.norrelix.skhapps.ui.usulan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.DashboardActivity;
import com.norrelix.skhapps.R;

/**
 * Voter proposal menu: a new voter, or an update of the user's own voter record.
 */
public class InputUsulanPemilih extends Fragment {

    public InputUsulanPemilih() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usulan_pemilih, container, false);

        Button btnPemilihBaru = view.findViewById(R.id.btn_pemilih_baru);
        Button btnUpdateKonstituen = view.findViewById(R.id.btn_update_konstituen);

        // getActivity() is read at click time, so the cast applies to whichever activity hosts the
        // fragment when the tap happens.
        btnPemilihBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).pickPemilihBaruFragment();
            }
        });

        btnUpdateKonstituen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).pickPemilihUpdateKonsFragment();
            }
        });

        return view;
    }
}
