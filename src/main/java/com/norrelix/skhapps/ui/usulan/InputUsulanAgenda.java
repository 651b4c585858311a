/*
 * Collects five text fields for a proposal, refuses to send while any is empty, and otherwise
 * POSTs them with the session's user id to save_usulan_agenda_url. The button leads to
 * checkValidation, which calls ajaxSaveUsulan. Volley's answer is parsed as JSON carrying an error
 * flag. On success a dialog that cannot be dismissed any other way confirms, and its Ok pops this
 * fragment off the back stack. On failure the server's error_msg, the JSON parse message or the
 * network error is toasted.
 */
package com.norrelix.skhapps.ui.usulan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.CustomToast;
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
 * Form for an agenda or complaint proposal; the backend lists a saved proposal in the agenda.
 */
public class InputUsulanAgenda extends Fragment {
    private static final String TAG = "InputUsulanAgenda";
    /**
     * Kept as a field because CustomToast in checkValidation needs the root view, which exists
     * only after onCreateView.
     */
    private View view;
    private EditText edtJudul, edtUraian, edtTanggal, edtJam, edtAlamat;
    /**
     * Read when the request parameters are built, to send the logged-in user's id.
     */
    private SessionManager session;

    public InputUsulanAgenda() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usulan_agenda, container, false);
        // Created here, before any click can reach getParams, which reads it.
        session = new SessionManager(getActivity());

        edtJudul = view.findViewById(R.id.edtJudul);
        edtUraian = view.findViewById(R.id.edtUraian);
        edtTanggal = view.findViewById(R.id.edtTanggal);
        edtJam = view.findViewById(R.id.edtJam);
        edtAlamat = view.findViewById(R.id.edtAlamat);
        Button btnKirim = view.findViewById(R.id.btnKirim);

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });
        return view;
    }

    private void checkValidation() {
        String judul = Helpers.trimmedText(edtJudul);
        String uraian = Helpers.trimmedText(edtUraian);
        String tanggal = Helpers.trimmedText(edtTanggal);
        String jam = Helpers.trimmedText(edtJam);
        String alamat = Helpers.trimmedText(edtAlamat);

        // Any single empty field blocks the request. The date and time get no format check, so
        // they reach the backend exactly as typed.
        if (judul.isEmpty() || uraian.isEmpty() || tanggal.isEmpty() || jam.isEmpty() || alamat.isEmpty()) {
            new CustomToast().Show_Toast(getActivity(), view, "Semua data harus terisi.");
        } else {
            ajaxSaveUsulan(judul, uraian, tanggal, jam, alamat);
        }
    }

    private void ajaxSaveUsulan(final String judul, final String uraian, final String tanggal,
                                final String jam, final String alamat) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.save_usulan_agenda_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Usulan Agenda Response: " + response);
                // The answer can arrive after the user has left this screen. With no activity
                // attached there is nothing to show the result on, so it is dropped.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "error" is missing or is not a boolean;
                    // that lands in the catch below and is toasted as a JSON error.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Usulan agenda berhasil dikirim!");
                        // Not cancellable, so the only way out is Ok, which leaves the form. A
                        // back press cannot close the dialog and leave the filled form open.
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Returns to the screen that opened this form.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        builder1.create().show();
                    } else {
                        // getString also throws if error_msg is missing, which again ends in the
                        // catch below.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Usulan Agenda Error: " + error.getMessage());
                // Same detached-screen guard as in onResponse: a late network error is only
                // logged.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("judul", judul);
                params.put("uraian", uraian);
                params.put("tg_kegiatan", tanggal);
                params.put("jam_kegiatan", jam);
                params.put("alamat", alamat);
                // The numeric id is sent as its decimal string, e.g. 7 becomes "7".
                params.put("user_id", String.valueOf(session.getUserId()));
                return params;
            }
        };

        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_usulan_agenda");
    }
}
