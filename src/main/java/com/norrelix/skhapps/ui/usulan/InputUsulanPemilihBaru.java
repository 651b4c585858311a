/*
 * Validates a new-voter form and POSTs it to save_dpt_url, once the user has picked a kecamatan
 * and then a desa from two spinners filled from the backend. onCreateView starts the kecamatan
 * load. Selecting a kecamatan calls loadWilayah again for the desa spinner. Both selections write
 * into the KODE_ and CSV_ fields, which checkValidation copies into a ModelUser. ajaxSaveDPT turns
 * that ModelUser into form parameters and, on success, shows a dialog whose Ok pops the fragment.
 * The order matters: a desa becomes choosable only after its kecamatan's list has loaded.
 */
package com.norrelix.skhapps.ui.usulan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import com.norrelix.skhapps.modeldb.ModelUser;
import com.norrelix.skhapps.modeldb.ModelWilayah;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new voter: the update form's fields, empty, and the kecamatan and desa the voter
 * lives in, picked from the user's area.
 */
public class InputUsulanPemilihBaru extends Fragment {
    private static final String TAG = "PemilihBaru_Fragment";
    /**
     * Kept for CustomToast, which needs the root view at validation time.
     */
    private View view;

    private EditText edtNIK, edtNKK, edtNama, edtAlamat, edtRT, edtRW, edtTempatLahir, edtTgLahir;
    private RadioButton rbFemale;
    private Spinner combo_wilayah_kec, combo_wilayah_des;
    private SessionManager session;

    /**
     * Code "0" means no choice. KODE_DESA starts at "0" and goes back to "0" whenever a kecamatan
     * is picked, so checkValidation refuses to save until a desa is picked under the current
     * kecamatan. The CSV_ fields hold the chosen names, which are sent alongside the codes.
     */
    private String KODE_KEC = "0", KODE_DESA = "0", CSV_KEC = "", CSV_KEL = "";

    public InputUsulanPemilihBaru() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usulan_pemilih_baru, container, false);
        session = new SessionManager(getActivity());

        edtNIK = view.findViewById(R.id.edtNIK);
        edtNKK = view.findViewById(R.id.edtNKK);
        edtNama = view.findViewById(R.id.edtNama);
        edtAlamat = view.findViewById(R.id.edtAlamat);
        edtRT = view.findViewById(R.id.edtRT);
        edtRW = view.findViewById(R.id.edtRW);
        edtTempatLahir = view.findViewById(R.id.edtTempatLahir);
        edtTgLahir = view.findViewById(R.id.edtTgLahir);
        rbFemale = view.findViewById(R.id.rb_female);
        combo_wilayah_kec = view.findViewById(R.id.cb_wilayah1);
        combo_wilayah_des = view.findViewById(R.id.cb_wilayah2);

        view.findViewById(R.id.inputEditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });

        // Group 4 lists its kecamatan with tipe 0, every other group with tipe 2, as the other screens do
        int typeKorwil = session.getGroupId() == 4 ? 0 : 2;
        // The kecamatan list gets no placeholder. When its adapter is set, the first kecamatan
        // becomes the selection and its listener fires, so that kecamatan's desa list loads
        // without a tap.
        loadWilayah(AppConfig.URL_GET_WILAYAH_KEC + "?tipe=" + typeKorwil + "&id_user=" + session.getUserId(),
                combo_wilayah_kec, null);
        return view;
    }

    /**
     * Fills the spinner from a region list; with a placeholder, that entry (code "0") comes first.
     */
    private void loadWilayah(String url, final Spinner spinner, final String placeholder) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("[loadWilayah]", ">>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString turns a JSON boolean true into "true", so both true and "true"
                    // pass. A missing status gives "" and leaves the spinner unfilled without any
                    // message. The method also stops when the fragment is detached, because the
                    // adapter needs a context.
                    if (!obj.optString("status").equals("true") || getActivity() == null) {
                        return;
                    }
                    JSONArray data_wilayah = obj.getJSONArray("data");
                    List<ModelWilayah> wilayahList = new ArrayList<ModelWilayah>();
                    if (placeholder != null) {
                        // The placeholder's code is "0". While it stays selected in the desa
                        // spinner, KODE_DESA stays "0" and saving is refused.
                        wilayahList.add(new ModelWilayah("0", placeholder));
                    }
                    for (int i = 0; i < data_wilayah.length(); i++) {
                        JSONObject wilayah = data_wilayah.getJSONObject(i);
                        // getString throws if KODE, NAMA or KODE_KEC is missing. The catch then
                        // abandons the whole response, and the spinner keeps whatever adapter it
                        // had.
                        ModelWilayah model = new ModelWilayah(wilayah.getString("KODE"), wilayah.getString("NAMA"));
                        // Only the kecamatan branch of the listener reads getKodeKecamatan. The
                        // kecamatan list never has a placeholder, so every entry that branch can
                        // see had its value set here.
                        model.setKodeKecamatan(wilayah.getString("KODE_KEC"));
                        wilayahList.add(model);
                    }
                    ArrayAdapter<ModelWilayah> arrayAdapter = new ArrayAdapter<ModelWilayah>(getActivity(), R.layout.spinner_item, wilayahList);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(arrayAdapter);
                    // A fresh listener comes with every load. It compares the spinner by identity
                    // with combo_wilayah_kec to tell which of the two lists fired.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            ModelWilayah selected = (ModelWilayah) spinner.getSelectedItem();
                            if (spinner == combo_wilayah_kec) {
                                KODE_KEC = selected.getKodeKecamatan();
                                CSV_KEC = selected.getNamaWilayah();
                                // Resetting here means a desa from the previous kecamatan cannot
                                // be saved with the new one while the new desa list is still
                                // loading. Once that list arrives, its placeholder selection sets
                                // "0" again.
                                KODE_DESA = "0";
                                // The kecamatan code goes in as kode_kec. Here tipe is the raw
                                // group id, unlike the 0-or-2 mapping used for the kecamatan list:
                                // group 4 sends tipe 0 for kecamatan but tipe 4 for desa.
                                loadWilayah(AppConfig.URL_GET_WILAYAH_KEC_DESA + "?kode_kec=" + KODE_KEC
                                        + "&id_user=" + session.getUserId() + "&tipe=" + session.getGroupId(),
                                        combo_wilayah_des, "Pilih Desa");
                            } else {
                                KODE_DESA = selected.getKODE();
                                CSV_KEL = selected.getNamaWilayah();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException e) {
                    // Parse failures are only printed. The user sees no message, and the spinner
                    // keeps its previous list.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A late network error after leaving the screen is dropped. Otherwise Volley's
                // message is shown briefly.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Unlike the save request, this one is queued without a tag.
        AppController.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * The update form's checks, and a desa must be chosen.
     */
    private void checkValidation() {
        String nik = Helpers.trimmedText(edtNIK);
        String nkk = Helpers.trimmedText(edtNKK);
        String nama = Helpers.trimmedText(edtNama);
        String tempatLahir = Helpers.trimmedText(edtTempatLahir);
        String tglLahir = Helpers.trimmedText(edtTgLahir);
        String alamat = Helpers.trimmedText(edtAlamat);
        String rt = Helpers.trimmedText(edtRT);
        String rw = Helpers.trimmedText(edtRW);

        // The checks run in order and only the first failure is shown. All eight text fields must
        // be non-empty before the NIK, NKK, tempat lahir and desa checks are reached.
        if (nama.isEmpty() || nik.isEmpty() || nkk.isEmpty() || alamat.isEmpty() || rt.isEmpty()
                || rw.isEmpty() || tempatLahir.isEmpty() || tglLahir.isEmpty()) {
            new CustomToast().Show_Toast(getActivity(), view, "Semua data harus terisi.");
        } else if (nik.length() != 16) {
            new CustomToast().Show_Toast(getActivity(), view, "NIK tidak valid.");
        } else if (nkk.length() != 16) {
            new CustomToast().Show_Toast(getActivity(), view, "NKK tidak valid.");
        } else if (tempatLahir.equals("-")) {
            Toast.makeText(getActivity(), "Masukkan data dengan lengkap!", Toast.LENGTH_LONG).show();
        } else if (KODE_DESA.equals("0")) {
            new CustomToast().Show_Toast(getActivity(), view, "Desa harus dipilih.");
        } else {
            ModelUser objUser = new ModelUser();
            objUser.setName(nama);
            objUser.setNoKtp(nik);
            objUser.setNoKK(nkk);
            objUser.setAlamat(alamat);
            objUser.setTempatLahir(tempatLahir);
            objUser.setTanggalLahir(tglLahir);
            // The female button maps to "2". Anything else, including neither button checked, is
            // sent as "1".
            objUser.setJenisKelamin(rbFemale.isChecked() ? "2" : "1");
            // The logged-in user's id is sent as the referral code
            objUser.setKodeReferal(session.getUserId());
            objUser.setRT(rt);
            objUser.setRW(rw);
            objUser.setNoKec(KODE_KEC);
            objUser.setNamaKec(CSV_KEC);
            objUser.setNoDesa(KODE_DESA);
            objUser.setNamaDesa(CSV_KEL);

            ajaxSaveDPT(objUser);
        }
    }

    /**
     * Sends the validated ModelUser once. Success shows a dialog that cannot be dismissed any
     * other way, whose Ok returns to the previous screen. A server error_msg, a parse failure or a
     * network error is toasted instead.
     */
    private void ajaxSaveDPT(final ModelUser user) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.save_dpt_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "DPT Baru Response: " + response);
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws if "error" is absent or not a boolean, which ends in the
                    // JSON-error toast below.
                    if (!jObj.getBoolean("error")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Pemilih baru berhasil disimpan!");
                        // Only Ok closes the dialog, and Ok always leaves the form, so a saved
                        // voter's data cannot stay on screen for a second submit.
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        builder1.create().show();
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
                Log.e(TAG, "DPT Baru Error: " + error.getMessage());
                // Same detached-screen guard as the response listener.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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
                // String.valueOf turns the session user id stored as the referral code into text.
                params.put("referal_code", String.valueOf(user.getKodeReferal()));
                return params;
            }
        };

        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_save_dpt");
    }
}
