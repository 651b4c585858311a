/*
 * Lets the user pick a region in three cascading spinners (kecamatan, then desa, then TPS), each
 * filled from a Volley GET to a URL in AppConfig, and then loads a candidate list into the
 * ListView. Control runs from onCreateView through initViews to loadWilayah; the kecamatan
 * listener calls loadCombolDesaByKec, the desa listener calls loadComboTPSByDesa, and the TPS
 * listener calls populateList. The KODE_* fields are the shared state: each selection writes them
 * and the next request reads them into its query string, so the requests depend on the selections
 * made in that order. Every response handler returns early once the fragment has no activity.
 */
package com.norrelix.skhapps.ui.perolehan;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.SessionManager;
import com.norrelix.skhapps.modeldb.ModelWilayah;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputPerolehan_Fragment extends Fragment {
    private static final String TAG = "Perolehan_Fragment";
    private View view;
    private ListView lv;

    /**
     * Candidate rows that populateList clears and refills; each new CustomeAdapter is given this
     * list.
     */
    public ArrayList<EditModel> editModelArrayList = new ArrayList<>();
    private CustomeAdapter customeAdapter;

    private Spinner combo_wilayah_des;
    private Spinner combo_wilayah_kec;
    private Spinner combo_wilayah_tps;

    /**
     * Each successful region response replaces these lists with new instances, and the spinner
     * adapters are built on the new list.
     */
    private List<ModelWilayah> WilayahListKec = new ArrayList<ModelWilayah>();
    private List<ModelWilayah> WilayahListDesa = new ArrayList<ModelWilayah>();
    private List<ModelWilayah> WilayahListTPS = new ArrayList<ModelWilayah>();

    /**
     * Sent as the tipe parameter of the kecamatan request only; it is 2 by default and 0 when the
     * session group id is 4.
     */
    private int typeKorwil = 2;
    /**
     * These codes start as "0", the same code the placeholder entries in the desa and TPS lists
     * carry; they are concatenated into later request URLs.
     */
    private String MAPPING_USER_ID = "0";
    private String KODE_KECAMATAN = "0";
    private String KODE_DESA = "0";
    private String KODE_TPS = "0";

    private SessionManager session;

    public InputPerolehan_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Fragment newInstance() {
        return new InputPerolehan_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks every widget up in this view, so it must run after the inflate.
        view = inflater.inflate(R.layout.layout_vote, container, false);

        initViews();
        setListeners();

        return view;
    }

    private void initViews() {
        lv = view.findViewById(R.id.listViewVote);

        combo_wilayah_kec = view.findViewById(R.id.cb_vote_wil1);
        combo_wilayah_des = view.findViewById(R.id.cb_vote_wil2);
        combo_wilayah_tps = view.findViewById(R.id.cb_vote_wil3);

        session = new SessionManager(getActivity());
        // Reset on each view creation, so a recreated view derives the type from the session
        // again.
        typeKorwil = 2;

        if (session.getGroupId() == 4) {
            typeKorwil = 0;
        }

        MAPPING_USER_ID = String.valueOf(session.getUserId());

        // Starts the cascade; the spinners stay empty until this response arrives.
        loadWilayah(String.valueOf(typeKorwil), MAPPING_USER_ID);
    }

    private void loadWilayah(String type, String userID) {
        // The parameters are appended as they are, so for type "0" and user 15 the query is
        // ?tipe=0&id_user=15.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig.URL_GET_WILAYAH_KEC + "?tipe=" + type + "&id_user=" + userID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("[loadWilayah]", ">>" + response);
                        // A response can arrive after the fragment is detached, and getContext()
                        // and the toast both need an attached activity.
                        if (getActivity() == null) return;

                        try {
                            JSONObject jObj = new JSONObject(response);

                            String status = jObj.optString("status");

                            // optString yields "" when status is absent and yields "true" for a
                            // JSON boolean true, so only a true status, boolean or string, fills
                            // the spinner.
                            if (status.equals("true")) {
                                JSONArray arrJson = jObj.getJSONArray("data");
                                ModelWilayah md;
                                WilayahListKec = new ArrayList<ModelWilayah>();

                                // A record missing KODE, NAMA or KODE_KEC throws here and jumps
                                // past the adapter setup, so the spinner keeps whatever adapter it
                                // had.
                                try {
                                    for (int i = 0; i < arrJson.length(); i++) {
                                        md = new ModelWilayah();
                                        JSONObject json_data = arrJson.getJSONObject(i);
                                        md.setKODE(json_data.getString("KODE"));
                                        md.setNamaWilayah(json_data.getString("NAMA"));
                                        md.setKodeKecamatan(json_data.getString("KODE_KEC"));
                                        WilayahListKec.add(md);
                                    }

                                    // ArrayAdapter shows each ModelWilayah through its toString
                                    // text.
                                    ArrayAdapter<ModelWilayah> dataAdapter = new ArrayAdapter<ModelWilayah>(getContext(), R.layout.spinner_item, WilayahListKec);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    combo_wilayah_kec.setAdapter(dataAdapter);
                                    // A Spinner also reports its initial selection after an
                                    // adapter is set, so the first kecamatan's desa list loads
                                    // without the user touching the spinner.
                                    combo_wilayah_kec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                                            ModelWilayah md = (ModelWilayah) combo_wilayah_kec.getSelectedItem();

                                            // One kecamatan item supplies both codes; KODE_DESA
                                            // holds the kecamatan item's KODE until a desa is
                                            // chosen.
                                            KODE_KECAMATAN = md.getKodeKecamatan();
                                            KODE_DESA = md.getKODE();
                                            // The desa request reads KODE_KECAMATAN when its URL
                                            // is built, so the field must be set before this call.
                                            loadCombolDesaByKec(String.valueOf(session.getUserId()));

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }
                                    });

                                } catch (JSONException e) {
                                }

                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the desa spinner for the current KODE_KECAMATAN. Here tipe is the session group id
     * itself, not typeKorwil: a group 4 user sends tipe=0 for kecamatan but tipe=4 here.
     */
    private void loadCombolDesaByKec(final String userId) {
        StringRequest req = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_WILAYAH_KEC_DESA + "?kode_kec=" + KODE_KECAMATAN + "&id_user=" + userId + "&tipe=" + String.valueOf(session.getGroupId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("[loadCombolDesaByKec]", ">>" + s);
                        if (getActivity() == null) return;

                        try {
                            JSONObject jObj = new JSONObject(s);

                            String status = jObj.optString("status");

                            if (status.equals("true")) {
                                JSONArray arrJsonLvl1 = jObj.getJSONArray("data");
                                ModelWilayah md;
                                WilayahListDesa = new ArrayList<ModelWilayah>();

                                try {
                                    // tambahkan default value
                                    WilayahListDesa.add(new ModelWilayah("0", "Pilih Desa"));

                                    for (int i = 0; i < arrJsonLvl1.length(); i++) {
                                        md = new ModelWilayah();
                                        JSONObject json_data = arrJsonLvl1.getJSONObject(i);
                                        md.setKODE(json_data.getString("KODE"));
                                        md.setNamaWilayah(json_data.getString("NAMA"));
                                        // KODE_KEC is stored on each desa item, but the desa
                                        // listener reads only KODE.
                                        md.setKodeKecamatan(json_data.getString("KODE_KEC"));

                                        WilayahListDesa.add(md);
                                    }

                                    ArrayAdapter<ModelWilayah> dataAdapter = new ArrayAdapter<ModelWilayah>(getContext(), R.layout.spinner_item, WilayahListDesa);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    combo_wilayah_des.setAdapter(dataAdapter);
                                    combo_wilayah_des.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                                            ModelWilayah md = (ModelWilayah) combo_wilayah_des.getSelectedItem();

                                            // Overwritten even for the placeholder, leaving
                                            // KODE_DESA at "0".
                                            KODE_DESA = md.getKODE();

                                            Toast.makeText(getActivity(), "KODE_DESA:" + KODE_DESA, Toast.LENGTH_LONG).show();

                                            // Every desa selection empties the TPS list, and
                                            // code "0" is the placeholder, which loads no TPS.
                                            KODE_TPS = "0";
                                            combo_wilayah_tps.setAdapter(null);
                                            if (!md.getKODE().equalsIgnoreCase("0")) {
                                                loadComboTPSByDesa(String.valueOf(session.getUserId()));
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }
                                    });

                                } catch (JSONException e) {
                                }

                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fills the TPS spinner from both current codes, e.g. kode_kec=K1 and kode_desa=D3 give
     * ?kode_kec=K1&kode_desa=D3&id_user=…&tipe=<group id>.
     */
    private void loadComboTPSByDesa(final String userId) {
        StringRequest req = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_WILAYAH_DESA_TPS + "?kode_kec=" + KODE_KECAMATAN + "&kode_desa=" + KODE_DESA + "&id_user=" + userId + "&tipe=" + String.valueOf(session.getGroupId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("[loadComboTPSByDesa]", ">>" + s);
                        if (getActivity() == null) return;
                        try {
                            JSONObject jObj = new JSONObject(s);

                            String status = jObj.optString("status");

                            if (status.equals("true")) {
                                JSONArray arrJsonLvl1 = jObj.getJSONArray("data");
                                ModelWilayah md;
                                WilayahListTPS = new ArrayList<ModelWilayah>();

                                try {
                                    // tambahkan default value
                                    WilayahListTPS.add(new ModelWilayah("0", "Pilih TPS"));

                                    for (int i = 0; i < arrJsonLvl1.length(); i++) {
                                        md = new ModelWilayah();
                                        JSONObject json_data = arrJsonLvl1.getJSONObject(i);
                                        md.setKODE(json_data.getString("KODE"));
                                        // TPS records need only KODE and NAMA; a record missing
                                        // either stops the loop and leaves the spinner's old
                                        // adapter in place.
                                        md.setNamaWilayah(json_data.getString("NAMA"));

                                        WilayahListTPS.add(md);
                                    }

                                    ArrayAdapter<ModelWilayah> dataAdapter = new ArrayAdapter<ModelWilayah>(getContext(), R.layout.spinner_item, WilayahListTPS);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    combo_wilayah_tps.setAdapter(dataAdapter);
                                    combo_wilayah_tps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                                            ModelWilayah md = (ModelWilayah) combo_wilayah_tps.getSelectedItem();

                                            // Holds "0" when the placeholder is chosen; in that
                                            // case the candidate list is left as it was.
                                            KODE_TPS = md.getKODE();

                                            if (!md.getKODE().equalsIgnoreCase("0")) {
                                                Toast.makeText(getActivity(), "kode_tps:" + KODE_TPS, Toast.LENGTH_LONG).show();
                                                // populateList sends no region code, so the request
                                                // is the same for every TPS chosen.
                                                populateList();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }
                                    });

                                } catch (JSONException e) {
                                }

                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(req);
    }

    /**
     * Fetches the candidate list and shows it through a new CustomeAdapter each time; rows come
     * from the data array in order.
     */
    private void populateList()
    {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_KANDIDAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (getActivity() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing data array throws before the clear, so the old rows stay and are
                    // shown again by the adapter below.
                    JSONArray resultArray = jsonObject.getJSONArray("data");

                    editModelArrayList.clear();

                    for (int n = 0; n < resultArray.length(); n++) {
                        // Each item has its own try, so an item missing suara, nama or foto is
                        // skipped and the rest are kept.
                        try {
                            JSONObject object = resultArray.getJSONObject(n);
                            EditModel editModel = new EditModel();

                            // The suara value is stored as the row's edit text value.
                            editModel.setEditTextValue(object.getString("suara"));
                            editModel.setNamaCalon(object.getString("nama"));
                            editModel.setUrlImage(object.getString("foto"));

                            editModelArrayList.add(editModel);


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Runs after a parse failure too, since both catches fall through to here.
                customeAdapter = new CustomeAdapter(getActivity(), editModelArrayList);
                lv.setAdapter(customeAdapter);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the region requests, a failure here is only logged and not shown to the
                // user.
                Log.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance(getContext()).addToRequestQueue(strReq);
    }

    /**
     * The spinner listeners are installed in the region response handlers, not here.
     */
    private void setListeners() {

    }
}
