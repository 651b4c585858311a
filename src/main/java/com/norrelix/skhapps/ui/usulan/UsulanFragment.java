/*
 * Shows a menu of two buttons and passes navigation to the hosting activity. One button calls
 * pickUsulanAgendaFragment and the other calls pickUsulanPemilihFragment. Both casts require the
 * host to be a DashboardActivity, and any other host throws ClassCastException on click.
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

public class UsulanFragment extends Fragment {
    private static final String TAG = "Usulan_Fragment";

    private View view;

    Button btn_usulan_keluhan, btn_usulan_pemilih;

    public UsulanFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_usulan, container, false);

        // initViews binds both buttons, so it must run before setListeners attaches their click
        // handlers.
        initViews();
        loadIMEI();
        setListeners();

        return view;
    }

    private void initViews() {
        // The complaint button is bound to the view id btn_agenda_keluhan, which is a different
        // name from the field.
        btn_usulan_keluhan = view.findViewById(R.id.btn_agenda_keluhan);
        btn_usulan_pemilih = view.findViewById(R.id.btn_pemilih);
    }

    private void setListeners() {
        btn_usulan_keluhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).pickUsulanAgendaFragment();
            }
        });

        btn_usulan_pemilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).pickUsulanPemilihFragment();
            }
        });
    }


    public void loadIMEI() {
        // Intentionally empty
    }


}
