/*
 * Fetches a list of agenda events from a remote endpoint. It shows them as horizontally swiped
 * pages with a page indicator, or shows a "no data" text when nothing usable arrives. onCreateView
 * inflates the layout, and initViews wires the pager to an adapter that shares the fragment's own
 * list, then starts the request. Volley hands the JSON array to a listener that refills that
 * shared list in place and tells the adapter to redraw. Failed requests are only logged.
 */
package com.norrelix.skhapps.ui.agenda;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.davidmedenjak.pagerindicator.PagerIndicatorView;
import com.davidmedenjak.pagerindicator.ViewPager2PagerListener;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.modeldb.ModelAgenda;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragment extends Fragment {

    private static final String TAG = "AgendaFragment";

    private View view;
    private ViewPager2 myViewPager2;
    MyAgendaAdapter MyAdapter;
    /**
     * This list is handed by reference to the adapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<ModelAgenda> dataResults = new ArrayList<ModelAgenda>();
    private TextView tvNodata;

    public AgendaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agenda, container, false);


        initViews();
        setListeners();
        return view;
    }

    private void initViews() {
        myViewPager2 = view.findViewById(R.id.view_pager);
        // The list is still empty here, so the pager has zero pages until the response arrives.
        MyAdapter = new MyAgendaAdapter(getActivity(), dataResults);

        myViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        myViewPager2.setAdapter(MyAdapter);

        tvNodata = view.findViewById(R.id.tv_Nodata);

        PagerIndicatorView indicator = view.findViewById(R.id.indicator);
        indicator.setPager(new ViewPager2PagerListener(myViewPager2));

        // Called only after the pager and tvNodata are found, because the response listener
        // touches both views.
        getListAgenda("");
    }

    private void setListeners() {
    }

    private void getListAgenda(final String q) {

        JsonArrayRequest jor = new JsonArrayRequest(AppConfig.get_data_agenda_url+ "?q="+q,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray jArray) {
                        Log.d(TAG, jArray.toString());

                        // Show the "no data" text until at least one item is parsed
                        dataResults.clear();
                        myViewPager2.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);

                        // Each element becomes one ModelAgenda. An element missing any of the five
                        // keys throws JSONException from getString, is logged and skipped, and
                        // later elements are still parsed.
                        for (int iJArray = 0; iJArray < jArray.length(); iJArray++) {
                            try {
                                JSONObject jsonoObject =  jArray.getJSONObject(iJArray);
                                ModelAgenda mdl_agenda = new ModelAgenda();
                                mdl_agenda.setTg_kegiatan(jsonoObject.getString("tg_kegiatan"));
                                mdl_agenda.setJam_kegiatan(jsonoObject.getString("jam_kegiatan"));
                                mdl_agenda.setJudul(jsonoObject.getString("judul"));
                                mdl_agenda.setUraian(jsonoObject.getString("uraian"));
                                mdl_agenda.setAlamat(jsonoObject.getString("alamat"));

                                dataResults.add(mdl_agenda);
                                // The pager comes back on the first successful add. If every
                                // element fails, the "no data" text stays; two items with one
                                // malformed still give a pager with one page.
                                myViewPager2.setVisibility(View.VISIBLE);
                                tvNodata.setVisibility(View.GONE);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Called once after the loop so every page redraws its "n/total" label
                        // against the new count.
                        MyAdapter.notifyDataSetChanged();


                    }
                },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing on screen changes here, so the views keep the state they had before the
                // request.
                Log.d(TAG, "Error: " + error.getMessage());


            }
        });

        // Adding request to request queue
        AppController.getInstance(getContext()).addToRequestQueue(jor);
    }
}
