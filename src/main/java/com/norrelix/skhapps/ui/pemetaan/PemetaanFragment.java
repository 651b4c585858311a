/*
 * Shows a paged, searchable list of ModelPemilih rows grouped under masked NKK headers, filtered
 * by a kecamatan and a desa picked in two spinners, with four counts shown above it. On view
 * creation, initViews builds the list, counts and swipe layout, and queues a first load;
 * setListeners then requests the kecamatan list. Picking a kecamatan loads the desa spinner and
 * the counts, and picking a desa clears the list and reloads it from offset 0. Scrolling to the
 * end fetches the next page after a delay, starting at offSet. The isAjaxLoading flag is shared by
 * all of these paths so that one load runs at a time.
 */
package com.norrelix.skhapps.ui.pemetaan;

import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.norrelix.skhapps.ListViewGrpPemilihAdapter;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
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
 * Acts as its own row click listener and pull-to-refresh listener. Its fields hold the search
 * text, region codes and paging position across requests.
 */
public class PemetaanFragment extends Fragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also serves as the Volley tag for every list-page request, so cancelAll(TAG) in
     * getFilterData drops only those requests; the count request uses its own tag.
     */
    private static final String TAG = "Pemetaan_Fragment";

    private SessionManager session;
    private Spinner combo_wilayah_kec, combo_wilayah_des;
    /**
     * Filled only by ajax_data_dpt, from the dpt, non_pendukung, pendukung and target fields of
     * its response.
     */
    private TextView tv_dpt, tv_non, tv_pendukung, tv_target;

    ListView mylistview;
    /**
     * Backing list of dataAdapter, holding header rows and detail rows interleaved in display
     * order. Pages are appended to it, so every load from offset 0 is preceded by a clear at its
     * call site.
     */
    ArrayList<ModelPemilih> dataResults = new ArrayList<ModelPemilih>();
    ListViewGrpPemilihAdapter dataAdapter;

    /**
     * Each response from its loader replaces these lists rather than adding to them, so one region
     * response never mixes with an earlier one.
     */
    private List<ModelWilayah> WilayahListKec = new ArrayList<>();
    private List<ModelWilayah> WilayahListDesa = new ArrayList<>();

    /**
     * Current search text, where "" means no filter. It must never be null, because several paths
     * call equalsIgnoreCase or isEmpty on it; onCreate sets it to "".
     */
    private String KataCari;
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Sent as tipe to the kecamatan loader and to the list URL. initViews sets it to 2, or to 0
     * when the session group id is 4.
     */
    private int typeKorwil = 2;
    /**
     * Both codes stay "0" until a spinner selection sets them. They are read at request time as
     * kode_kec and kode_kel for the list, and kode_kec for the desa lookup.
     */
    private String KODE_KECAMATAN = "0";
    private String KODE_WIL = "0";

    /**
     * Offset for the next scroll-triggered page. Loads from offset 0 reset it, and each detail row
     * raises it to that row's "no".
     */
    private int offSet = 0;
    /**
     * Set to true when a list load starts and cleared when its response or error arrives. The
     * first-load post and the scroll pager check it before starting another load.
     */
    private boolean isAjaxLoading = false;
    /**
     * Whether the statistics panel is currently collapsed. The title layout's click handler flips
     * it.
     */
    private boolean isHide;
    private View view;

    SwipeRefreshLayout swipe;
    /**
     * Hold the pending delayed page load, so that getFilterData can remove it when a load from
     * offset 0 replaces the list.
     */
    Handler handler;
    Runnable runnable;
    boolean isFirstTime = true;

    /**
     * "no" of the last detail row parsed, used to advance offSet.
     */
    int no;
    /**
     * Number of trailing characters starred out of NIK and NKK values, and the length of the key
     * pin kept from each NIK.
     */
    private static int NUM_BINTANG = 5;

    public PemetaanFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new PemetaanFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment would not get onCreateOptionsMenu, and the search field would
        // never be added to the toolbar.
        setHasOptionsMenu(true);
        // Reset before any view or listener can read it, for the null-safety reason given on the
        // field.
        KataCari = "";
        isHide = false;
        isFirstTime = true;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_menu, menu);
        MenuItem myActionMenuItem        =  menu.findItem(R.id.action_search);
        SearchManager searchManager      = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        //get the searchView in the toolbar:
        if (myActionMenuItem != null) {
            // The hint tells the user that the server query matches on NIK or name.
            SearchView searchView = (SearchView) myActionMenuItem.getActionView();
            searchView.setQueryHint("Masukkan NIK/Nama ...");

            if (searchView != null) {
                //assign the searchable info:
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                //search chage listener:
                queryTextListener = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Emptying the box restarts the unfiltered list from offset 0. Typing
                        // non-empty text loads nothing; only a submit runs a search.
                        if (newText.isEmpty() || newText.length() < 1) {
                            KataCari = "";
                            dataResults.clear();
                            dataAdapter.notifyDataSetChanged();
                            getFilterData("", 0);
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        Log.i("onQueryTextSubmit", query);
                        // The list is emptied before the query is checked, so both branches reload
                        // into an empty list.
                        dataResults.clear(); //clear data result
                        dataAdapter.notifyDataSetChanged();

                        if (!query.isEmpty() && query.length() >= 1) {
                            try {
                                // getCurrentFocus can return null when no view has focus, so
                                // hiding the keyboard is wrapped to keep a failure here from
                                // stopping the search.
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception es){
                                es.printStackTrace();
                            }

                            KataCari = query;
                            getFilterData(query, 0);
                            return true;
                        } else {
                            // Submitting empty text falls back to the unfiltered list. Returning
                            // false leaves the submit unconsumed, so SearchView's default submit
                            // handling still runs.
                            KataCari = "";
                            dataAdapter.notifyDataSetChanged();
                            getFilterData("", 0);

                            return false;
                        }
                    }
                };
                searchView.setOnQueryTextListener(queryTextListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Returning false leaves the search item unconsumed, so its action view deals with the
            // tap instead of this fragment.
            case R.id.action_search:
                return false;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pemetaan, container, false);

        // Order matters: setListeners uses the session and list view that initViews creates.
        initViews();
        setListeners();

        return view;
    }



    /**
     * INISIALISASI semua Element View
     */
    private void initViews(){
        mylistview = view.findViewById(R.id.listview);
        dataAdapter = new ListViewGrpPemilihAdapter(getActivity(),dataResults);
        // The adapter wraps dataResults itself, so changing that list and then calling
        // notifyDataSetChanged is how every load updates the screen.
        mylistview.setAdapter(dataAdapter);
        mylistview.setOnItemClickListener(this);

        combo_wilayah_kec = view.findViewById(R.id.cb_wilayah1);
        combo_wilayah_des = view.findViewById(R.id.cb_wilayah2);
        tv_dpt            = view.findViewById(R.id.tv_num_dpt);
        tv_non            = view.findViewById(R.id.tv_num_non);
        tv_pendukung      = view.findViewById(R.id.tv_num_pendukung);
        tv_target         = view.findViewById(R.id.tv_num_target);

        LinearLayout layout = view.findViewById(R.id.layout_judul);
        final LinearLayout ll_statistik = view.findViewById(R.id.layout_statistik);
        // Tapping the title row collapses or expands the statistics panel, with isHide recording
        // which state it is in.
        layout.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View v) {
                if(isHide){
                    isHide = false;
                    ll_statistik.setVisibility(View.VISIBLE);
                } else {
                    isHide = true;
                    ll_statistik.setVisibility(View.GONE);
                }
            }
        });

        /*
           SWIPE REFRESH
        */
        swipe = view.findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(this);

        // Posting delays the first load until the swipe layout is attached, so its refreshing
        // spinner can show. The flag is set here before getFilterData sets it again, and a load
        // already running turns this into a toast instead.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                if(!isAjaxLoading) {
                    isAjaxLoading = true;
                    swipe.setRefreshing(true);
                    dataResults.clear();
                    dataAdapter.notifyDataSetChanged();
                    // Reusing the stored search text means a view rebuilt while a search is active
                    // reloads the filtered list, not the whole list.
                    if (!KataCari.equalsIgnoreCase(""))
                        getFilterData(KataCari, 0);
                    else
                        getFilterData("", 0);
                } else {
                    Toast.makeText(getActivity(), "Tunggu sebentar, proses baca data...", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Created here because setListeners reads the group id and user id from it right after
        // initViews returns.
        session = new SessionManager(getActivity()); //session
        // Cek akun ada dmn ?
        typeKorwil = 2;//desa
        if(session.getGroupId() == 4) { //kec
            typeKorwil = 0;
        }

    }

    private void setListeners() {
        // The response fills the kecamatan spinner, and that spinner's selection drives the desa
        // spinner, the counts and the list.
        loadWilayah(String.valueOf(typeKorwil), String.valueOf(session.getUserId()));
        mylistview.setOnScrollListener( new AbsListView.OnScrollListener(){
            // Copies of the latest onScroll values, which are read when the scroll state next
            // changes.
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The end check runs only on a state change, using positions saved by the last
                // onScroll.
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;

            }

            // Load the next page once the list has been scrolled to the end
            private void isScrollCompleted() {

                // The end is reached when the visible rows run to the last item and scrolling has
                // stopped. For example, with totalItem 20, currentFirstVisibleItem 12 and
                // currentVisibleItemCount 8, 20 - 12 equals 8, so the next page is requested.
                if (totalItem - currentFirstVisibleItem == currentVisibleItemCount
                        && this.currentScrollState == SCROLL_STATE_IDLE) {
                    if(!isAjaxLoading) {
                        isAjaxLoading = true;
                        swipe.setRefreshing(true);
                        // A fresh Handler replaces the old reference each time. The request waits
                        // 3000 ms and reads offSet and KataCari when it runs, not when it was
                        // scheduled.
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if(KataCari.isEmpty() && KataCari.equalsIgnoreCase("")){
                                    getFilterData("", offSet);
                                } else {
                                    getFilterData(KataCari, offSet);
                                }
                            }
                        };

                        handler.postDelayed(runnable, 3000);
                    } else {
                        // A scroll to the end while a load is running only shows this toast; no
                        // request is queued.
                        Toast.makeText(getActivity(), "...progress loading...", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

    }


    /**
     * Detail rows open InputPemetaan_FragmentFirst with the row's DPID and NIK. The NIK passed is
     * the stored value, which replaceBintang has already masked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(dataAdapter.getCount() < 0 ) {
            return;
        }

        ModelPemilih dataModel = (ModelPemilih) dataAdapter.getItem(i);
        // Separator rows are the NKK headers, and they lead nowhere.
        if(dataModel.mIsSeparator) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("DPID", dataModel.getDPID());
        bundle.putString("NIK", dataModel.getNIK());

        Fragment fm = new InputPemetaan_FragmentFirst();
        fm.setArguments(bundle);
        // Replaces the main container and adds the transaction to the back stack, so Back returns
        // to this list with its fields intact.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, fm).addToBackStack("pemetaan_tag")
                .commit();
    }


    //--------------------------------------------------------------------------------
    public String replaceBintang(String string, int offset, char substitute){
        // Writes '*' over the NUM_BINTANG characters starting at offset. Callers pass length minus
        // NUM_BINTANG, so "ABCDEFGH" (length 8, offset 3) becomes "ABC*****". A null string is
        // returned as is, and so is any string whose offset falls outside 0 to length - 1. For
        // example, a 4-character value gives offset -1 and stays unmasked.
        if(string == null){
            return string;
        }
        if(offset >= 0 && offset < string.length()) {
            char[] chars = string.toCharArray();
            for(int i = 0; i < NUM_BINTANG; i++){
                chars[offset + i] = '*';
            }
            string = String.valueOf(chars);
        }
        return string;
    } //end replaceBintang

    /**
     AJAX get Jumlah Data DPT, Pendukung, non, target
     */
    private void ajax_data_dpt(final String TipeQuery, final String id_user, final String kode_kec, final String id_wilayah) {
        // Tag used to cancel the request
        String tag_string_req = "ajax_data_dpt";

        // POSTs tipe, id_user, kode_kec, id_wilayah and user_id, then shows the four counts from
        // the response's user object. Callers pick tipe: "1" after the kecamatan list loads
        // (id_wilayah "0"), "2" on a kecamatan choice, and "3" on a desa choice other than "0".
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_NUM_DPT_v2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[ajax_data_dpt] Response: " + response.toString());
                // Answers that arrive after the fragment has left its activity are dropped, since
                // the Toast and the views would have no context.
                if (getActivity() == null) return;

                try {
                    JSONObject jObj = new JSONObject(response);
                    // With error false the counts are read as strings and shown unchanged;
                    // otherwise the server's error_msg is shown in a toast.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String str_dpt  = user.getString("dpt");
                        String str_non  = user.getString("non_pendukung");
                        String str_pen  = user.getString("pendukung");
                        String str_tar  = user.getString("target");
                        tv_dpt.setText(str_dpt);
                        tv_non.setText(str_non);
                        tv_pendukung.setText(str_pen);
                        tv_target.setText(str_tar);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "[ajax_data_dpt] Error: " + error.getMessage());
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String,String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipe", TipeQuery);
                params.put("id_user", id_user);
                params.put("kode_kec", kode_kec);
                params.put("id_wilayah", id_wilayah);
                // user_id always comes from the session at send time, next to whatever id_user the
                // caller passed.
                params.put("user_id", String.valueOf(session.getUserId()));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance(getActivity()).addToRequestQueue(strReq, tag_string_req);

    }

    //--------------------------------------------------------------------------------

    private void getFilterData(final String query, final int offset) {

        // Requests one page of rows for the current region codes, typeKorwil and the given query
        // and offset, then appends it to dataResults. It never clears the list itself. Only a
        // response or an error clears isAjaxLoading again, and a request cancelled here clears
        // neither it nor the spinner.
        isAjaxLoading = true;
        swipe.setRefreshing(true);
        // A load from offset 0 starts the list again: paging restarts from there, and answers or
        // pages still due for the old list are dropped.
        if (offset == 0) {
            offSet = 0;
            // Queued or running page requests for the old list are cancelled, so a late answer
            // cannot append rows from a previous filter.
            AppController.getInstance(getContext()).getRequestQueue().cancelAll(TAG);
            // A scroll-triggered page still waiting out its 3000 ms delay would otherwise fire
            // with the new filter at a stale offset.
            if (handler != null) handler.removeCallbacks(runnable);
        }

        // The query is passed through Uri.encode, so spaces or symbols in the search text stay
        // inside the q parameter; the region codes are sent as they are.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                AppConfig.search_pemilih_wilayah_url_2+"?q="+Uri.encode(query)+"&kode_kec="+KODE_KECAMATAN+"&kode_kel="+KODE_WIL+"&tipe="+String.valueOf(typeKorwil)+"&offset="+offset,
                new Response.Listener<JSONArray>() {


                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, response.toString());

                        // Seeding nkk from the last loaded row lets a page that goes on with the
                        // same family append rows without a new header.
                        String nkk = dataResults.isEmpty() ? "" : dataResults.get(dataResults.size() - 1).getNKK(), NIK;
                        boolean isStick = false;
                        int i = 0;
                        // Rows are grouped in response order. The first row opens a header unless
                        // it goes on with the family that ends the list already loaded, and a new
                        // header opens whenever the NKK differs (ignoring case) from the previous
                        // row's. The same NKK appearing twice with another in between
                        // therefore gets two headers.
                        for(i = 0; i < response.length(); i++){
                            try {

                                JSONObject jsonObject = response.getJSONObject(i);

                                // On an empty list the first row always opens a header.
                                if(i == 0 && dataResults.isEmpty()) {
                                    nkk = jsonObject.getString("NKK");
                                    isStick = true;
                                } else {
                                    if(jsonObject.getString("NKK").equalsIgnoreCase(nkk)){
                                        isStick = false;
                                    } else {
                                        isStick = true;
                                        nkk = jsonObject.getString("NKK");
                                    }
                                }
                                // 1. Add section header when the NKK changes
                                if(isStick && !jsonObject.getString("no").equalsIgnoreCase("") && jsonObject.getString("no").length() > 0){
                                    ModelPemilih sectionItem = new ModelPemilih();
                                    sectionItem.setIsSection(true);
                                    sectionItem.setNIK(null);
                                    sectionItem.setNamaPemilih(null);
                                    sectionItem.setKeyPin(null);
                                    sectionItem.setDPID(null);
                                    sectionItem.setNKK(replaceBintang(jsonObject.getString("NKK"),
                                            jsonObject.getString("NKK").length() - NUM_BINTANG,
                                            '*'));
                                    sectionItem.setAlamat(null);
                                    sectionItem.setRT_RW(null);
                                    sectionItem.setKecamatan(null);
                                    dataResults.add(sectionItem);
                                }

                                // 2. Detail pemilih
                                if(!jsonObject.getString("no").equalsIgnoreCase("") && jsonObject.getString("no").length() > 0) {
                                    ModelPemilih modelPemilih = new ModelPemilih();
                                    modelPemilih.setIsSection(false);

                                    modelPemilih.setNIK(replaceBintang(jsonObject.getString("NIK"),
                                                        jsonObject.getString("NIK").length() - NUM_BINTANG,
                                                        '*'));
                                    modelPemilih.setNamaPemilih(jsonObject.getString("nama_pemilih"));
                                    NIK = jsonObject.getString("NIK");
                                    // The key pin keeps the unmasked last five characters of the
                                    // NIK (all of a shorter one), because the NIK stored on the row
                                    // has those characters starred out.
                                    modelPemilih.setKeyPin(NIK.substring(Math.max(0, NIK.length()-NUM_BINTANG)));
                                    no   = jsonObject.getInt("no");
                                    modelPemilih.setDPID(jsonObject.getString("dpid"));
                                    modelPemilih.setNKK(jsonObject.getString("NKK"));
                                    modelPemilih.setAlamat(jsonObject.getString("alamat"));
                                    // RT and RW are joined into one display string, for example rt
                                    // 3 and rw 5 give "RT 3 RW 5".
                                    modelPemilih.setRT_RW("RT " + jsonObject.getString("rt") + " RW " + jsonObject.getString("rw"));
                                    modelPemilih.setKecamatan("Kec. " + jsonObject.getString("csv_kec") + " Desa/Kel. " + jsonObject.getString("csv_kel"));

                                    // offSet keeps the largest "no" seen since the last load from
                                    // offset 0, and the next scroll-triggered page sends it as its
                                    // offset. For
                                    // example, with rows numbered 1 to 20 loaded, the next request
                                    // carries offset=20.
                                    if(no > offSet) {
                                        offSet = no;
                                    }
                                    Log.e(TAG, "offSet "+offSet);
                                    dataResults.add(modelPemilih);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                         } // end for

                        // The adapter is notified once per page, after every row has been added.
                        dataAdapter.notifyDataSetChanged();

                        swipe.setRefreshing(false);
                        // Clearing the flag lets the next scroll to the end load again. An empty
                        // page leaves offSet unchanged, so that next request uses the same offset.
                        isAjaxLoading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the list keeps what it had, and only the loading state is
                        // reset so the user can retry.
                        Log.d(TAG, "Error: " + error.getMessage());
                        swipe.setRefreshing(false); //stop loading
                        isAjaxLoading = false;

                    }
                }
        );

        // Queued under TAG so that the next load from offset 0 can cancel it.
        AppController.getInstance(getContext()).addToRequestQueue(jsonArrayRequest, TAG);

    }


    //method data wilayah
    private void loadWilayah(final String tipe, final String id_user) {

        // GETs the kecamatan entries for tipe and id_user. When the status field is the string
        // "true", it rebuilds WilayahListKec, requests the overall counts, and binds the kecamatan
        // spinner. optString yields "" for a missing status, so such a response changes nothing.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_WILAYAH_KEC+"?tipe="+tipe+"&id_user="+id_user, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("[loadWilayah]", ">>" + response);


                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("status").equals("true")) {
                        JSONArray data_wilayah = obj.getJSONArray("data");
                        WilayahListKec = new ArrayList<ModelWilayah>();

                        try {
                            // Extract data json response
                            for (int i = 0; i < data_wilayah.length(); i++) {

                                ModelWilayah model = new ModelWilayah();
                                JSONObject wilayah = data_wilayah.getJSONObject(i);

                                model.setKODE(wilayah.getString("KODE"));
                                model.setNamaWilayah(wilayah.getString("NAMA"));
                                model.setKodeKecamatan(wilayah.getString("KODE_KEC"));
                                WilayahListKec.add(model);
                            }

                            // Hantar Ke VIEW Data Wilayah (KEC)
                            ajax_data_dpt("1", String.valueOf(session.getUserId()), KODE_KECAMATAN, "0");
                            // The adapter needs a live activity. A spinner reports its initial
                            // selection to its listener once laid out, so the first kecamatan is
                            // usually applied without a tap.
                            if(getActivity() != null) {
                                ArrayAdapter<ModelWilayah> arrayAdapter;
                                arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, WilayahListKec);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                combo_wilayah_kec.setAdapter(arrayAdapter);
                                combo_wilayah_kec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    //Pilih salah satu KEC
                                    @Override
                                    public void onItemSelected(AdapterView<?> itemSelected, View selectedItemView, int position, long id) {

                                        // Both codes come from the chosen entry, so the list
                                        // filters by the kecamatan's own KODE until a desa is
                                        // picked.
                                        ModelWilayah dataModel = (ModelWilayah) combo_wilayah_kec.getSelectedItem();
                                        KODE_KECAMATAN = dataModel.getKodeKecamatan();
                                        KODE_WIL = dataModel.getKODE();
                                        //panggil combo wilayah DESA BY KEC
                                        loadCombolDesaByKec(String.valueOf(session.getUserId()));
                                        // -----------------
                                        //Cari Data Pemilih Berdasarkan KEC
                                        ajax_data_dpt("2", String.valueOf(session.getUserId()), KODE_KECAMATAN, dataModel.getKODE());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors that arrive after detach are ignored, because the toast would have no
                // context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance(getActivity()).addToRequestQueue(strReq);

    }
    //---------------------------

    private void loadCombolDesaByKec(final String id_user) {

        // GETs the desa entries for the current KODE_KECAMATAN, sending the session group id as
        // tipe. It rebuilds the desa spinner, whose selection changes the list filter and, for a
        // real desa, the counts.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_GET_WILAYAH_KEC_DESA+"?kode_kec="+KODE_KECAMATAN+"&id_user="+id_user+"&tipe="+session.getGroupId(), new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("[loadCombolDesaByKec]", ">>" + response);
                if (getActivity() == null) return;
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.optString("status").equals("true")) {
                        JSONArray data_wilayah = obj.getJSONArray("data"); //ambil data array
                        WilayahListDesa = new ArrayList<ModelWilayah>();
                        try {
                            // The "Pilih Desa" entry with code "0" goes first. Selecting it sets
                            // KODE_WIL back to "0", reloads the list for the whole kecamatan, and
                            // leaves the counts alone.
                            WilayahListDesa.add(new ModelWilayah("0", "Pilih Desa"));
                            // Extract data json response
                            for (int i = 0; i < data_wilayah.length(); i++) {

                                ModelWilayah model = new ModelWilayah();
                                JSONObject wilayah = data_wilayah.getJSONObject(i);

                                model.setKODE(wilayah.getString("KODE"));
                                model.setNamaWilayah(wilayah.getString("NAMA"));
                                model.setKodeKecamatan(wilayah.getString("KODE_KEC"));
                                WilayahListDesa.add(model);
                            }
                            // Hantar Ke VIEW Data Wilayah
                            ArrayAdapter<ModelWilayah> desaArrayAdapter;
                            desaArrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_item, WilayahListDesa);
                            desaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            combo_wilayah_des.setAdapter(desaArrayAdapter);
                            combo_wilayah_des.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // MENANGKAP DATA PEMILIH DESA
                                    ModelWilayah dataModel = (ModelWilayah) combo_wilayah_des.getSelectedItem();
                                    // The desa code overwrites the kecamatan code set by the other
                                    // spinner, so the list now filters by this desa.
                                    KODE_WIL = dataModel.getKODE();
                                    if (!dataModel.getKODE().equalsIgnoreCase("0")) {
                                        // Check Data DPT by ID DESA
                                        ajax_data_dpt("3", String.valueOf(session.getUserId()), KODE_KECAMATAN, dataModel.getKODE());
                                    }

                                    //Bersihkan dulu ada data
                                    dataResults.clear();
                                    // The list is cleared and then reloaded from offset 0 with the
                                    // current search text, so paging restarts for the new desa.
                                    dataAdapter.notifyDataSetChanged();
                                    // Call Data Filter
                                    if(KataCari.isEmpty() && KataCari.equalsIgnoreCase("")) {
                                        getFilterData("", 0);
                                    } else {
                                        getFilterData(KataCari, 0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } catch (JSONException ex) {
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Unlike the count and list requests, the region requests are queued without a tag, so
        // cancelAll(TAG) leaves them running.
        AppController.getInstance(getActivity()).addToRequestQueue(strReq);

    }

    @Override
    public void onRefresh() { //-- refresh data
        // Pull-to-refresh clears the list and reloads from offset 0 without checking
        // isAjaxLoading. getFilterData cancels any page still in flight before queuing the new
        // one.
        dataResults.clear();
        dataAdapter.notifyDataSetChanged();
        if(KataCari.isEmpty() && KataCari.equalsIgnoreCase("")) {
            getFilterData("", 0);
        } else {
            getFilterData(KataCari, 0);
        }

    }
}
