/*
 * Checks the code the user types against the otpString held by the hosting DashboardActivity. On a
 * match it hands this fragment's own arguments on to the dashboard's pickPemetaanFoto step; on a
 * mismatch it shows a custom toast and stays on this screen.
 */
package com.norrelix.skhapps.ui.pemetaan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.CustomToast;
import com.norrelix.skhapps.DashboardActivity;
import com.norrelix.skhapps.Helpers;
import com.norrelix.skhapps.R;

/**
 * Second step of mapping a voter: the code sent to the voter's phone must match the one the
 * backend gave the dashboard.
 */
public class OTPFragment extends Fragment {

    public OTPFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_otp, container, false);
        final EditText edtOTP = view.findViewById(R.id.edtOTP);

        view.findViewById(R.id.btnVerifikasi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity dashboard = (DashboardActivity) getActivity();
                // The comparison is exact and case-sensitive, so "12ab" does not match "12AB". If
                // the dashboard holds no code yet (otpString is null), equals returns false and
                // the wrong-code toast shows.
                if (Helpers.trimmedText(edtOTP).equals(dashboard.otpString)) {
                    dashboard.pickPemetaanFoto(getArguments());
                } else {
                    new CustomToast().Show_Toast(getActivity(), view, "Kode OTP salah.");
                }
            }
        });
        return view;
    }
}
