/*
 * Shows a scroll-paged list of voters grouped under masked NKK section headers, with two region
 * spinners that filter it and three counters above it. On view creation, initViews binds the list
 * to dataResults, queues the first list load on the swipe layout and calls loadWilayah. Picking a
 * kecamatan loads the desa spinner through loadCombolDesaByKec, and picking a desa clears the list
 * and reloads it. getFilterData does every list fetch: an offset of 0 restarts the list, while the
 * scroll listener asks for the next page from offSet after a three-second delay. isAjaxLoading is
 * shared by all list loads, and ajax_data_dpt refreshes the counters separately for each region
 * level.
 */
package com.norrelix.skhapps.ui.pendukung;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.ListPendukungViewGrpPemilihAdapter;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.DelayedProgressDialog;
import com.norrelix.skhapps.helper.SessionManager;
import com.norrelix.skhapps.modeldb.ModelPemilih;
import com.norrelix.skhapps.modeldb.ModelWilayah;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own item-click and swipe-refresh listener; the item-click callback is empty, so
 * tapping a row does nothing.
 */
public class PendukungFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Count of trailing characters that are masked with '*' in a displayed NIK or NKK, and that
     * are kept as the key pin.
     */
    private static int NUM_BINTANG = 5;
    private static final String TAG = "PendukungFragment";
    private View view;
    private Spinner combo_wilayah_kec, combo_wilayah_des;
    private String KataCari;
    /**
     * True while the statistics panel is hidden; flipped by taps on the title layout.
     */
    private boolean isHide;
    ListPendukungViewGrpPemilihAdapter dataAdapter;
    /**
     * Backing list of the adapter, holding section headers and voter rows in display order; it is
     * cleared before any load from offset 0 and appended to by each page.
     */
    ArrayList<ModelPemilih> dataResults = new ArrayList<ModelPemilih>();
    private List<ModelWilayah> WilayahListKec = new ArrayList<ModelWilayah>();
    private List<ModelWilayah> WilayahListDesa = new ArrayList<ModelWilayah>();
    /**
     * Sent as "tipe" to the region and search endpoints: 2 by default, 0 when the session group id
     * is 4.
     */
    private int typeKorwil = 2;
    /**
     * Kecamatan code used in list searches and counter requests; "0" until a kecamatan is
     * selected.
     */
    private String KODE_KECAMATAN = "0";
    /**
     * Region code sent as kode_kel; a kecamatan pick sets it to that kecamatan's KODE, and a later
     * desa pick overwrites it, including with "0" for the placeholder entry.
     */
    private String KODE_WIL = "0";
    private TextView tv_non, tv_netral, tv_pendukung;
    /**
     * Offset of the next scroll page, taken from the server's row numbers rather than from a row
     * count.
     */
    private int offSet = 0;
    /**
     * True from the start of a list request until its success or error callback; the scroll and
     * first-load paths refuse to start another load while it is set.
     */
    private boolean isAjaxLoading = false;
    /**
     * Row number of the last voter row parsed, compared against offSet.
     */
    int no;
    boolean isFirstTime = true;

    private SessionManager session;
    /**
     * Session user id as a string, sent as map_by_id in searches and as id_user to the kecamatan
     * endpoint.
     */
    private String MAPPING_USER_ID = "0";
    /**
     * The pending delayed page load, kept with its handler so that a load from offset 0 can remove
     * it before it runs.
     */
    Runnable runnable;
    Handler handler;

    private SearchView.OnQueryTextListener queryTextListener;

    ListView mylistview;
    SwipeRefreshLayout swipe;

    public PendukungFragment() { }

    public static Fragment newInstance() {
        return new PendukungFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Search keyword sent as the q parameter of every list load; it starts empty.
        KataCari = "";
        isHide = false;
        isFirstTime = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pendukung, container, false);

        // initViews must run first because setListeners attaches to the list view that initViews
        // looks up.
        initViews();
        setListeners();

        return view;
    }

    private void initViews() {

        mylistview = view.findViewById(R.id.listview);
        dataAdapter = new ListPendukungViewGrpPemilihAdapter(getActivity(), dataResults);
        mylistview.setAdapter(dataAdapter);
        mylistview.setOnItemClickListener(this);

        combo_wilayah_kec = view.findViewById(R.id.cb_wilayah1);
        combo_wilayah_des = view.findViewById(R.id.cb_wilayah2);

        tv_non = view.findViewById(R.id.tv_num_non);
        tv_netral = view.findViewById(R.id.tv_num_netral);
        tv_pendukung = view.findViewById(R.id.tv_num_pendukung);

        LinearLayout linearLayout1 = view.findViewById(R.id.layout_judul);
        LinearLayout linearLayout2 = view.findViewById(R.id.layout_statistik);
        // Tapping the title row toggles the statistics panel between visible and gone.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHide) {
                    isHide = false;
                    linearLayout2.setVisibility(View.VISIBLE);
                }
                else{
                    isHide = true;
                    linearLayout2.setVisibility(View.GONE);
                }
            }
        });

        swipe = view.findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(this);
        // Posting to the swipe layout runs the first load after the view is laid out, so the
        // refresh spinner can show.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                if (!isAjaxLoading) {
                    isAjaxLoading = true;
                    swipe.setRefreshing(true);

                    // The list is emptied before fetching from offset 0, so rows from an earlier
                    // region or query are not kept.
                    dataResults.clear();
                    dataAdapter.notifyDataSetChanged();

                    if (!KataCari.equalsIgnoreCase("")){
                        getFilterData(KataCari, 0);
                    }
                    else {
                        getFilterData("", 0);
                    }

                } else {
                    Toast.makeText(getActivity(), "Tunggu sebentar, proses baca data...", Toast.LENGTH_LONG).show();
                }
            }
        });

        session = new SessionManager(getActivity());
        typeKorwil = 2;
        // Group id 4 switches the query type from 2 to 0 for both the region list and the
        // searches.
        if (session.getGroupId() == 4) {
            typeKorwil = 0;
        }

        MAPPING_USER_ID = String.valueOf(session.getUserId());
        // Starts the kecamatan spinner load; the first kecamatan counters are requested only after
        // that list arrives.
        loadWilayah(String.valueOf(typeKorwil), MAPPING_USER_ID);
    }

    private void setListeners() {

        // Infinite scroll: positions are recorded on every scroll event, but a page is requested
        // only when the list stops moving.
        mylistview.setOnScrollListener(new AbsListView.OnScrollListener(){
            private int currentFirstVisibleItem;
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            private void isScrollCompleted() {
                // Bottom reached when the unseen rows below the first visible one all fit on
                // screen, e.g. 20 items, first visible 12, 8 visible gives 20 - 12 == 8; it must
                // also be idle.
                if (totalItem - currentFirstVisibleItem == currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                    if (!isAjaxLoading) {
                        isAjaxLoading = true;
                        swipe.setRefreshing(true);

                        // A fresh handler and runnable are stored in the fields so that
                        // getFilterData with offset 0 can remove this pending page.
                        handler = new Handler();
                        runnable = new Runnable() {
                            public void run() {
                                if (KataCari.isEmpty() && KataCari.equalsIgnoreCase("")) {
                                    getFilterData("", offSet);
                                }
                                else {
                                    getFilterData(KataCari, offSet);
                                }
                            }
                        };
                        // The page request waits three seconds while the refresh spinner shows;
                        // isAjaxLoading is already set, so further scroll stops only toast.
                        handler.postDelayed(runnable, 3000);
                    } else {
                        Toast.makeText(getActivity(), "...progress loading...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Overwrites NUM_BINTANG characters starting at pos with '*'; the char argument is not read. A
     * null string, or a pos outside the string, is returned unchanged. Callers pass length -
     * NUM_BINTANG, so "ABCDEFGHIJ" becomes "ABCDE*****" and a string shorter than NUM_BINTANG
     * stays as it is.
     */
    public String replaceBintang(String str, int pos, char c) {
        if (str==null)
            return str;
        else if (pos < 0 || pos >= str.length())
            return str;
        else {
            char[] chars = str.toCharArray();
            // Writes from pos for exactly NUM_BINTANG characters; with pos = length - NUM_BINTANG
            // this ends on the last character.
            for (int i = 0; i < NUM_BINTANG; i++)
                chars[pos+i] = '*';
            return String.valueOf(chars);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { }

    /// ajax read data
    private void ajax_data_dpt(final String TipeQuery, final String id_user, final String kode_kec, final String id_wilayah) {
        // A progress dialog covers each counter request and is cancelled in both callbacks.
        final DelayedProgressDialog progressDialog = new DelayedProgressDialog();
        progressDialog.show(getFragmentManager(), "tag");

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.url_get_number_pemetaan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[ajax_data_dpt] Response: " + response.toString());
                progressDialog.cancel();
                // The dialog is cancelled before this check, so it closes even if the fragment has
                // left its activity; the views are touched only while attached.
                if (getActivity() == null) return;
                String non_pendukung, pendukung, netral;

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports failure through an "error" flag inside a normal response,
                    // not through an HTTP error.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // The three counts are shown exactly as the server sends them, as strings.
                        JSONObject user = jObj.getJSONObject("user");
                        non_pendukung = user.getString("non_pendukung");
                        pendukung = user.getString("pendukung");
                        netral = user.getString("netral");

                        tv_non.setText(non_pendukung);
                        tv_pendukung.setText(pendukung);
                        tv_netral.setText(netral);
                    } else {
                        // On a reported failure the server's error_msg is shown and the counters
                        // keep their old values.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "[ajax_data_dpt_pendukung] Error: " + error.getMessage());
                progressDialog.cancel();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley sends these as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<>();
                params.put("tipe", TipeQuery);
                params.put("id_user", id_user);
                params.put("kode_kec", kode_kec);
                params.put("id_wilayah", id_wilayah);
                // user_id is always the session user, whatever id_user the caller passed.
                params.put("user_id", String.valueOf(session.getUserId()));

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "ajax_data_dpt");
    }

    /**
     * Maps the server's pilihan code to a label: "1" PENDUKUNG, "2" NON PENDUKUNG, "3" NETRAL; any
     * other code gives an empty string.
     */
    private String getStrPilihan(String s) {
        String str = "";
        if(s.equalsIgnoreCase("1")) str = "PENDUKUNG";
        if(s.equalsIgnoreCase("2")) str = "NON PENDUKUNG";
        if(s.equalsIgnoreCase("3")) str = "NETRAL";

        return str;
    }

    /**
     * Fetches one page of voters for the current filters and appends it to dataResults, adding a
     * header each time the NKK changes. ofset 0 means a fresh list; any other value continues from
     * offSet.
     */
    private void getFilterData(String keyword, final int ofset) {

        // The flag and spinner are set here as well, because onRefresh and the desa spinner call
        // this without going through the guarded paths.
        isAjaxLoading = true;
        swipe.setRefreshing(true);
        // A load from offset 0 starts the list again: paging restarts from there, and answers or
        // pages still due for the old list are dropped.
        if (ofset == 0) {
            offSet = 0;
            AppController.getInstance(getContext()).getRequestQueue().cancelAll(TAG);
            if (handler != null) handler.removeCallbacks(runnable);
        }

        // The filters are read from the fields at call time, so a page fetched after a region
        // change uses the new region.
        String url = AppConfig.search_pemilih_pemetaan + "?q=" + keyword + "&kode_kec=" + KODE_KECAMATAN + "&kode_kel=" + KODE_WIL + "&tipe=" + String.valueOf(typeKorwil) + "&offset=" + ofset + "&map_by_id=" + MAPPING_USER_ID;

        // A GET that expects a JSON array with one object per voter.
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());

                // Seeded from the last loaded row, so a page starting with the same NKK as the
                // previous page's end gets no duplicate header.
                String nkkTemp = dataResults.isEmpty() ? "" : dataResults.get(dataResults.size() - 1).getNKK();

                for (int x = 0; x < response.length(); x++) {
                    try {
                        boolean isPass = false;
                        JSONObject obj = response.getJSONObject(x);

                        // a section header is added whenever the NKK changes, also from the last
                        // row of the previous page
                        if (x == 0 && dataResults.isEmpty()) {
                            nkkTemp = obj.getString("NKK");
                            isPass = true;
                        } else {
                            String tmpNKK = obj.getString("NKK");
                            if (!tmpNKK.equalsIgnoreCase(nkkTemp)) {
                                nkkTemp = tmpNKK;
                                isPass = true;
                            } else {
                                isPass = false;
                            }
                        }

                        if(isPass) {
                            // A header is added only for an object whose "no" is non-empty, the
                            // same test that admits the voter row below it.
                            if (!obj.getString("no").equalsIgnoreCase("") && obj.getString("no").length() > 0) {
                                ModelPemilih pemilih_section = new ModelPemilih();
                                pemilih_section.setIsSection(true);
                                pemilih_section.setNIK(null);
                                pemilih_section.setNamaPemilih(null);
                                pemilih_section.setKeyPin(null);
                                pemilih_section.setDPID(null);
                                // Headers carry only the masked NKK; every other field is null and
                                // isSection marks them for the adapter.
                                pemilih_section.setNKK(replaceBintang(obj.getString("NKK"), obj.getString("NKK").length() - NUM_BINTANG, '*'));
                                pemilih_section.setAlamat(null);
                                pemilih_section.setRT_RW(null);
                                pemilih_section.setKecamatan(null);

                                dataResults.add(pemilih_section);
                            }
                        }

                        // Objects with an empty "no" add no row and do not move offSet, though
                        // they can still change nkkTemp.
                        if (!obj.getString("no").equalsIgnoreCase("") &&
                                obj.getString("no").length() > 0) {
                            ModelPemilih pemilih = new ModelPemilih();
                            pemilih.setIsSection(false);
                            pemilih.setNIK(replaceBintang(obj.getString("NIK"), obj.getString("NIK").length() - NUM_BINTANG, '*'));
                            pemilih.setNamaPemilih(obj.getString("nama_pemilih"));
                            // The key pin holds the same last NUM_BINTANG characters of the NIK
                            // that the displayed NIK masks (all of a shorter one).
                            pemilih.setKeyPin(obj.getString("NIK").substring(Math.max(0, obj.getString("NIK").length() - NUM_BINTANG)));
                            // getInt throws JSONException for a non-numeric "no", which drops this
                            // row.
                            no = obj.getInt("no");
                            pemilih.setDPID(obj.getString("dpid"));
                            pemilih.setNKK(obj.getString("NKK"));
                            pemilih.setAlamat(obj.getString("alamat"));
                            // Address parts are joined into display strings here, e.g. rt "3" and
                            // rw "5" give "RT 3 RW 5".
                            pemilih.setRT_RW("RT " + obj.getString("rt") + " RW " + obj.getString("rw"));
                            pemilih.setKecamatan("Kec. " + obj.getString("csv_kec") + " Desa/Kel. " + obj.getString("csv_kel"));
                            // The raw pilihan code is stored as a label, or as an empty string for
                            // an unknown code.
                            pemilih.setPilihan(getStrPilihan(obj.getString("pilihan")));

                            // offSet grows until the next load from offset 0. It keeps the highest
                            // server row number "no" seen, not the number of rows loaded, and the
                            // next scroll page is requested from it.
                            if (no > offSet) {
                                offSet = no;
                            }

                            Log.e(TAG, "offSet " + offSet);
                            // The row is added only after every field has been read, so an object
                            // missing a field adds no row.
                            dataResults.add(pemilih);
                        }
                    } catch (JSONException e) {
                        // A failure skips only the rest of this object; a header already added for
                        // it remains in the list.
                        e.printStackTrace();
                    }
                }

                // One notify after the whole page, then the flag is cleared so the next scroll can
                // load again.
                dataAdapter.notifyDataSetChanged();
                swipe.setRefreshing(false);
                isAjaxLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error: " + error.getMessage());
                // On failure the list keeps what it had and offSet is unchanged, so the next
                // scroll asks for the same page again.
                swipe.setRefreshing(false);
                isAjaxLoading = false;
            }
        });

        // Tagging with TAG lets a later load from offset 0 cancel this request while it is still
        // queued or running.
        AppController.getInstance(getContext()).addToRequestQueue(req, TAG);
    }

    private void loadWilayah(final String tipe, final String id_user) {

        // Loads the kecamatan list for the query type and user; the answer is JSON with a "status"
        // string and a "data" array.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.URL_GET_WILAYAH_KEC + "?tipe=" + tipe + "&id_user=" + id_user,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("[loadWilayah]", ">>" + response);
                        if (getActivity() == null) return;
                        JSONArray jsonArray;
                        try {
                            JSONObject json = new JSONObject(response);
                            // status must be the literal string "true"; any other value or a
                            // missing field leaves the spinner as it was.
                            String status = json.optString("status"); //status berupa true dan false
                            if (status.equals("true")) {
                                jsonArray = json.getJSONArray("data");
                                // A new list replaces the old one, so a repeat load does not pile
                                // up entries.
                                WilayahListKec = new ArrayList<ModelWilayah>();
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ModelWilayah wilayah = new ModelWilayah();
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                wilayah.setKODE(jsonObj.getString("KODE"));
                                wilayah.setNamaWilayah(jsonObj.getString("NAMA"));
                                wilayah.setKodeKecamatan(jsonObj.getString("KODE_KEC"));
                                WilayahListKec.add(wilayah);
                            }

                            // Counters at the top level (type "1") with the current kecamatan
                            // code, "0" before any selection, and region "0".
                            ajax_data_dpt("1", String.valueOf(session.getUserId()), KODE_KECAMATAN, "0");

                            // ArrayAdapter shows each ModelWilayah through its toString.
                            ArrayAdapter<ModelWilayah> adapter_wil = new ArrayAdapter<ModelWilayah>(getContext(), R.layout.spinner_item, WilayahListKec);
                            adapter_wil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            combo_wilayah_kec.setAdapter(adapter_wil);
                            // Setting the adapter lets the spinner report its first entry as
                            // selected once laid out, which starts the desa load without a tap.
                            combo_wilayah_kec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                                    ModelWilayah selected = (ModelWilayah) combo_wilayah_kec.getSelectedItem();
                                    // Both codes are taken from the kecamatan entry; the desa load
                                    // below reads KODE_KECAMATAN, so it must be set first.
                                    KODE_KECAMATAN = selected.getKodeKecamatan();
                                    KODE_WIL = selected.getKODE();

                                    // The kecamatan pick does not reload the voter list; that
                                    // happens when the desa spinner reports its selection.
                                    loadCombolDesaByKec(String.valueOf(session.getUserId()));
                                    // Counters at kecamatan level (type "2") for the chosen entry.
                                    ajax_data_dpt("2", String.valueOf(session.getUserId()), KODE_KECAMATAN, selected.getKODE());
                                }

                                public void onNothingSelected(AdapterView<?> parent) { }
                            });

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        // Sent without the TAG tag, so a cancel by a list restart leaves region requests alone.
        AppController.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    private void loadCombolDesaByKec(final String id_user) {

        // Unlike loadWilayah, tipe here is the raw session group id rather than typeKorwil.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.URL_GET_WILAYAH_KEC_DESA + "?kode_kec=" + KODE_KECAMATAN + "&id_user=" + id_user + "&tipe=" + session.getGroupId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("[loadCombolDesaByKec]", ">>" + response);
                        if (getActivity() == null) return;
                        JSONArray jsonArray;
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.optString("status"); //status berupa true dan false
                            if (status.equals("true")) {
                                jsonArray = json.getJSONArray("data");
                                // A fresh list per answer keeps entries of a previous kecamatan
                                // out.
                                WilayahListDesa = new ArrayList<ModelWilayah>();
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // The placeholder entry with code "0" always comes first, so the first
                            // reported selection means no desa.
                            WilayahListDesa.add(new ModelWilayah("0", "Pilih Desa"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ModelWilayah wilayah = new ModelWilayah();
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                wilayah.setKODE(jsonObj.getString("KODE"));
                                wilayah.setNamaWilayah(jsonObj.getString("NAMA"));
                                wilayah.setKodeKecamatan(jsonObj.getString("KODE_KEC"));
                                WilayahListDesa.add(wilayah);
                            }

                            ArrayAdapter<ModelWilayah> adapter_wil = new ArrayAdapter<ModelWilayah>(getContext(), R.layout.spinner_item, WilayahListDesa);
                            adapter_wil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            combo_wilayah_des.setAdapter(adapter_wil);
                            combo_wilayah_des.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                                    ModelWilayah selected = (ModelWilayah) combo_wilayah_des.getSelectedItem();
                                    // Choosing the placeholder sets KODE_WIL to "0", so the next
                                    // list load no longer carries the kecamatan code as kode_kel.
                                    KODE_WIL = selected.getKODE();
                                    // Desa counters (type "3") are requested only for a real desa;
                                    // the placeholder keeps the kecamatan counters.
                                    if(!selected.getKODE().equalsIgnoreCase("0")) {
                                        ajax_data_dpt("3", String.valueOf(session.getUserId()), KODE_KECAMATAN, selected.getKODE());
                                    }
                                    // Every desa selection, the placeholder included, clears the
                                    // list and reloads it from offset 0.
                                    dataResults.clear();
                                    dataAdapter.notifyDataSetChanged();

                                    if (KataCari.isEmpty() && KataCari.equalsIgnoreCase("")) {
                                        getFilterData("", 0);
                                    } else {
                                        getFilterData(KataCari, 0);
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parent) { }
                            });

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        AppController.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh does not check isAjaxLoading; it clears the list and restarts from
        // offset 0, which cancels any list request still pending.
        dataResults.clear();
        dataAdapter.notifyDataSetChanged();
        if (KataCari.isEmpty() && KataCari.equalsIgnoreCase("")) {
            getFilterData("", 0);
        } else {
            getFilterData(KataCari, 0);
        }
    }
}
