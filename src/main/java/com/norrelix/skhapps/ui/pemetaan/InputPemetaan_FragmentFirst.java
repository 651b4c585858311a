/*
 * Starts mapping one voter. It reads the voter's DPID and NIK from the fragment arguments, shows
 * the NIK, and asks for a phone number and an optional ormas. Pressing the send button posts the
 * DPID, phone number and user id to the OTP endpoint. A success answer carries the OTP, which is
 * stored with the voter's details on the hosting DashboardActivity before pickOTPFragment moves
 * on. The ormas is not sent here and reaches the save step only through that activity.
 */
package com.norrelix.skhapps.ui.pemetaan;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.CustomToast;
import com.norrelix.skhapps.DashboardActivity;
import com.norrelix.skhapps.Helpers;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of mapping a voter (arguments DPID and the masked NIK from the Pemetaan list): the
 * voter's phone number and ormas, then an OTP sent to that phone.
 */
public class InputPemetaan_FragmentFirst extends Fragment {
    private static final String TAG = "InputPemetaanFirst";
    private View view;
    private EditText edtNoHp, edtKetOrmas;
    private String DPID, NIK;
    private SessionManager session;

    public InputPemetaan_FragmentFirst() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_input_pemetaan_first, container, false);
        session = new SessionManager(getActivity());
        // getArguments must be set by whoever creates the fragment. DPID and NIK are read once
        // here and reused when the request is built and answered.
        DPID = getArguments().getString("DPID");
        NIK = getArguments().getString("NIK");

        ((TextView) view.findViewById(R.id.tvNIK)).setText("NIK: " + NIK);
        edtNoHp = view.findViewById(R.id.edtNoHp);
        edtKetOrmas = view.findViewById(R.id.edtKetOrmas);
        view.findViewById(R.id.btnKirimOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is required, and an empty ormas is passed on as it is.
                if (Helpers.trimmedText(edtNoHp).isEmpty()) {
                    new CustomToast().Show_Toast(getActivity(), view, "Nomor HP harus terisi.");
                } else {
                    ajaxRequestOTP(Helpers.trimmedText(edtNoHp), Helpers.trimmedText(edtKetOrmas));
                }
            }
        });
        return view;
    }

    private void ajaxRequestOTP(final String nohp, final String ketOrmas) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.request_otp_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "OTP Response: " + response);
                // Skips the UI when the fragment has been detached before the answer arrived.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The next steps read the voter and the code from the dashboard
                        DashboardActivity dashboard = (DashboardActivity) getActivity();
                        // These fields are overwritten on each successful request, so the later
                        // steps use the last voter asked for.
                        dashboard.DPID = DPID;
                        dashboard.NIK = NIK;
                        dashboard.NO_HP = nohp;
                        dashboard.KET_ORMAS = ketOrmas;
                        // A missing otp key throws JSONException, which ends in the Json error
                        // toast with no navigation.
                        dashboard.otpString = jObj.getString("otp");

                        // The bundle carries only DPID and NIK. The phone number, ormas and OTP
                        // reach the next steps through the dashboard fields.
                        Bundle bundle = new Bundle();
                        bundle.putString("DPID", DPID);
                        bundle.putString("NIK", NIK);
                        dashboard.pickOTPFragment(bundle);
                    } else {
                        Toast.makeText(getActivity(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "OTP Error: " + error.getMessage());
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley reads these when it builds the body, so nohp is the value captured at click
            // time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dpid", DPID);
                params.put("nohp", nohp);
                // 0 when no user id has been stored in the session.
                params.put("user_id", String.valueOf(session.getUserId()));
                return params;
            }
        };

        // Queued under the tag req_otp, and the callbacks run later on the main thread.
        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_otp");
    }
}
