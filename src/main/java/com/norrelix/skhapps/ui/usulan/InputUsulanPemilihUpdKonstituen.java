/*
 * Loads one record for the logged-in user from the server into an edit form, checks the edits and
 * posts them back. onCreateView binds the widgets, which starts the load request, and attaches the
 * listeners. The load response fills the fields and also stores DPID and the region codes and
 * names, which the form never edits. The radio buttons keep JenisKel in step with the chosen
 * option. The save button runs checkValidation, which builds a ModelUser and passes it to
 * ajaxUpdateDPT. The update posts DPID and the region values taken from the load, so those fields
 * stay null until a load has succeeded.
 */
package com.norrelix.skhapps.ui.usulan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.CustomToast;
import com.norrelix.skhapps.MainActivity;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.DelayedProgressDialog;
import com.norrelix.skhapps.helper.SQLiteHandler;
import com.norrelix.skhapps.helper.SessionManager;
import com.norrelix.skhapps.modeldb.ModelUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputUsulanPemilihUpdKonstituen extends Fragment {
    private static final String TAG = "UpdKonstituen_Fragment";
    private View view;

    private EditText edtNIK, edtNKK, edtNama, edtAlamat, edtRT, edtRW, edtTempatLahir, edtTgLahir;
    private TextView tv_Kecamatan, tv_Dusun;
    private Button btnSimpan;

    private RadioButton rbMale, rbFemale;

    private SQLiteHandler db;
    private SessionManager session;

    /**
     * Holds "1" when male is chosen and "2" when female is chosen. It starts as "1" and changes
     * only through the load response or a radio button click.
     */
    String JenisKel = "1";
    /**
     * Set only by the load response and never by user input, then copied into the update
     * unchanged.
     */
    String DPID, KODE_PROP, KODE_KAB, KODE_KEC, KODE_DESA, CSV_KEC, CSV_KEL;

    public InputUsulanPemilihUpdKonstituen() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created before the session check because the logout branch below uses
        // each of them.
        db = new SQLiteHandler(getActivity());
        session = new SessionManager(getActivity());
        // When there is no session, the login flag and local users are cleared, MainActivity is
        // started and the dashboard is finished, as its own logout does.
        if (!session.isLoggedIn()) {
            session.setLogin(false);
            db.deleteUsers();
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_usulan_pemilih_update, container, false);

        // initViews must run before setListeners, because the listeners attach to widgets that
        // initViews binds.
        initViews();
        loadIMEI();
        setListeners();

        return view;
    }

    private void initViews() {
        edtNIK = view.findViewById(R.id.edtNIK);
        edtNKK = view.findViewById(R.id.edtNKK);

        edtNama = view.findViewById(R.id.edtNama);
        edtAlamat = view.findViewById(R.id.edtAlamat);
        edtRT = view.findViewById(R.id.edtRT);
        edtRW = view.findViewById(R.id.edtRW);
        edtTempatLahir = view.findViewById(R.id.edtTempatLahir);
        edtTgLahir = view.findViewById(R.id.edtTgLahir);

        tv_Kecamatan = view.findViewById(R.id.tv_Kecamatan);
        tv_Dusun = view.findViewById(R.id.tv_Dusun);

        rbMale = view.findViewById(R.id.rb_male);
        rbFemale = view.findViewById(R.id.rb_female);
        btnSimpan = view.findViewById(R.id.inputEditBtn);

        // The request is asynchronous, so the fields are written later from the response callback.
        // That callback depends on every widget above having been bound already.
        ajax_getPemilih();

    }

    private void ajax_getPemilih() {
        DelayedProgressDialog progressDialog = new DelayedProgressDialog();
        // The dialog is shown before the request is queued and is cancelled first in both the
        // success and the error callback.
        progressDialog.show(getFragmentManager(), "tag");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.get_dpt_user_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Detail Pemilih Response: " + response.toString());
                progressDialog.cancel();
                // Once the fragment is detached, getActivity returns null, so the callback stops
                // after closing the dialog. No toast is shown and no further field is written.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject dpt_data = jObj.getJSONObject("data");

                        DPID = dpt_data.getString("dpid");
                        edtNIK.setText(dpt_data.getString("NIK"));
                        edtNKK.setText(dpt_data.getString("NKK"));
                        edtNama.setText(dpt_data.getString("nama_pemilih"));
                        edtAlamat.setText(dpt_data.getString("alamat"));
                        edtRT.setText(dpt_data.getString("rt"));
                        edtRW.setText(dpt_data.getString("rw"));

                        // A value of 1 checks male and 2 checks female. Any other value changes
                        // neither button and leaves JenisKel at its previous value, which is "1"
                        // by default.
                        if (dpt_data.getInt("jenis_kelamin") == 1) {
                            rbMale.setChecked(true);
                            JenisKel = "1";
                        }
                        if (dpt_data.getInt("jenis_kelamin") == 2) {
                            rbFemale.setChecked(true);
                            JenisKel = "2";
                        }

                        edtTempatLahir.setText(dpt_data.getString("tempat_lahir"));
                        String tanggal_lahir = dpt_data.getString("tgl_lahir");
                        try {
                            // The server date is reformatted for display, so "1985-07-23" is shown
                            // as "23-07-1985". That displayed text is later posted as
                            // tanggal_lahir without being converted back.
                            SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateformatJava.parse(tanggal_lahir);
                            System.out.println(tanggal_lahir +"\t"+ date);
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                            edtTgLahir.setText(formatter.format(date));
                        } catch (ParseException e) {
                            // When the server value does not match yyyy-MM-dd, the form shows this
                            // fixed date instead.
                            edtTgLahir.setText("01-01-1900");
                        }

                        // The same csv_kec value is stored again in CSV_KEC below, so the label
                        // and the posted name always match after a load.
                        tv_Kecamatan.setText(dpt_data.getString("csv_kec"));
                        tv_Dusun.setText(dpt_data.getString("dusun"));

                        KODE_PROP = dpt_data.getString("NO_PROP");
                        KODE_KAB = dpt_data.getString("NO_KAB");
                        KODE_KEC = dpt_data.getString("NO_KEC");
                        // NO_KEL is stored as KODE_DESA. checkValidation uses it as both the
                        // village number and the region code.
                        KODE_DESA = dpt_data.getString("NO_KEL");

                        CSV_KEC = dpt_data.getString("csv_kec");
                        CSV_KEL = dpt_data.getString("csv_kel");

                    } else {
                        // With error true, the server is expected to send error_msg, which is
                        // shown as is.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Detail Pemilih Error: " + error.getMessage());
                progressDialog.cancel();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // The session user id is the only parameter, so the server chooses which record is
                // returned.
                params.put("user_id", String.valueOf(session.getUserId()));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_get_pemilih");
    }

    private void setListeners() {
        rbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks override the value set by the load, so JenisKel follows whatever the user
                // picks last.
                JenisKel = "1";
            }
        });

        rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JenisKel = "2";
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });
    }

    /**region Checking method */
    private void checkValidation() {
        // Get all edittext texts
        String nik = edtNIK.getText().toString();
        String nkk = edtNKK.getText().toString();
        String nama = edtNama.getText().toString();
        String tempatLahir = edtTempatLahir.getText().toString();
        String tglLahir = edtTgLahir.getText().toString();
        String alamat = edtAlamat.getText().toString();
        String rt = edtRT.getText().toString();
        String rw = edtRW.getText().toString();
        // The logged-in user's id is sent as the referral code
        String refCode = String.valueOf(session.getUserId());
        // If the session id renders as an empty string, it is replaced with "0" so that the parse
        // below has digits to work on.
        if (refCode.length() == 0) {
            refCode = "0";
        }

        // Check if any field is empty
        if (nama.equals("") || nama.length() == 0
                || nik.equals("") || nik.length() == 0
                || nkk.equals("") || nkk.length() == 0
                || alamat.equals("") || alamat.length() == 0
                || rt.equals("") || rt.length() == 0
                || rw.equals("") || rw.length() == 0
                || JenisKel.equals("") || JenisKel.length() == 0
                || tempatLahir.equals("") || tempatLahir.length() == 0
                || tglLahir.equals("") || tglLahir.length() == 0
                ) {
            // The checks run in order and only the first failing one is shown: an empty field,
            // then NIK length, then NKK length. For example, a filled form with a 15-character NIK
            // gets the NIK message.
            new CustomToast().Show_Toast(getActivity(), view, "Semua data harus terisi.");

        } else if (nik.length() != 16) {
            // Only the length is checked, so any 16 characters pass, digits or not.
            new CustomToast().Show_Toast(getActivity(), view, "NIK tidak valid.");

        } else if (nkk.length() != 16) {
            new CustomToast().Show_Toast(getActivity(), view, "NKK tidak valid.");

        }else {
            // Valid, konversi data
            int RefCode = 0;
            try {
                // Any parse failure leaves RefCode at 0. For example, "abc" becomes 0, while "42"
                // becomes 42.
                RefCode = Integer.parseInt(refCode);
            } catch (Exception ignored) {}

            // Besides repeating the emptiness checks, this rejects a birthplace entered as exactly
            // "-".
            if(nama.isEmpty() || nik.isEmpty() || tempatLahir.equals("-") || nkk.isEmpty() || tglLahir.isEmpty() || JenisKel.isEmpty()) {
                Toast.makeText(getActivity(), "Masukkan data dengan lengkap!", Toast.LENGTH_LONG).show();
            } else {
                // Simpan data pemilih
                ModelUser objUser = new ModelUser();

                objUser.setName(nama);
                objUser.setNoKtp(nik);
                objUser.setNoKK(nkk);
                objUser.setAlamat(alamat);
                objUser.setTempatLahir(tempatLahir);
                objUser.setTanggalLahir(tglLahir);
                objUser.setJenisKelamin(JenisKel);
                objUser.setKodeReferal(RefCode);
                objUser.setRT(rt);
                objUser.setRW(rw);
                // The region values come from the load response, not from the form. This means a
                // successful load must come before saving.
                objUser.setNoKec(KODE_KEC);
                objUser.setNamaKec(CSV_KEC);
                objUser.setNoDesa(KODE_DESA);
                objUser.setNamaDesa(CSV_KEL);
                objUser.setKodeWilayah(KODE_DESA);
                // The TPS number is fixed at 99 and is not among the parameters posted by
                // ajaxUpdateDPT.
                objUser.setNoTPS(99);

                // No progress dialog is shown for the update. Each tap that passes validation
                // queues a new request.
                ajaxUpdateDPT(objUser);
            }

        }

    }
    //endregion

    //region Update Pemilih
    private void ajaxUpdateDPT(final ModelUser user) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.save_dpt_edit_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "DPT Edit Response: " + response.toString());
                // The callback returns when the fragment is detached, so no dialog or toast is
                // built on a null activity.
                if (getActivity() == null) return;

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Pembaruan Pemilih berhasil!");
                        // Because the dialog cannot be cancelled, Ok is the only way to close it.
                        builder1.setCancelable(false);

                        builder1.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // A null name with POP_BACK_STACK_INCLUSIVE pops every
                                        // back stack entry, which leaves this form.
                                        getActivity().getSupportFragmentManager().popBackStackImmediate (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                    }
                                });

                        builder1.create().show();

                    } else {
                        // Error kirim data
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // A null networkResponse means no HTTP response arrived, for example on a timeout
                // or with no connection. Volley's message is then added after a fixed prefix.
                if (error.networkResponse == null) {
                    Toast.makeText(getActivity(), "Oops. Timeout error!" + error.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Log.e(TAG, "Registration Error: " + error.getMessage());
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // DPID comes from the load response and identifies the record the server updates.
                params.put("dpid", DPID);
                params.put("nama", user.getName());
                params.put("noktp", user.getNoKtp());
                params.put("nokk", user.getNoKK());
                params.put("tempat_lahir", user.getTempatLahir());
                params.put("tanggal_lahir", user.getTanggalLahir());
                params.put("jenis_kelamin", user.getJenisKelamin());
                params.put("alamat", user.getAlamat());
                params.put("rt", user.getRT());
                params.put("rw", user.getRW());
                params.put("kode_kec", user.getNoKec());
                params.put("kode_desa", user.getNoDesa());
                params.put("csv_kec", user.getNamaKec());
                params.put("csv_kel", user.getNamaDesa());
                // RefCode is sent as decimal text, so a session user id of 42 is posted as "42",
                // and a failed parse is posted as "0".
                params.put("referal_code", String.valueOf(user.getKodeReferal()));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_update");
    }
    //endregion

    public void loadIMEI() {
        // Intentionally empty
    }


}
