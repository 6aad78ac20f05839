/*
 * Shows group standings from a JSON feed. Configurar picks the URL under the key "tables".
 * onCreateView loads a banner ad and requests the URL immediately, and swipe-to-refresh repeats
 * the request. Unlike a bare array, this reply is an object with a "grupos" array. Each group adds
 * a title row followed by one row per team, all in one flat list for FU_PosicionesAdapter, and the
 * raw reply is cached as "fu_posiciones".
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.adapters.FU_PosicionesAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;

public class FU_PosicionesFragment extends Fragment implements DataCallback {
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView lst;
    ProgressBar pb;
    /**
     * Set by Configurar and read by the first request, which onCreateView issues before returning
     * the view.
     */
    private String g_url;

    public FU_PosicionesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fu_posiciones_fragment, null);
        Analytics.LogEvent(this.getActivity(), "FU_PosicionesFragment");

        lst = (ListView) v.findViewById(R.id.lst);
        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // If the layout has no adView, the NullPointerException is caught and the standings still
        // load.
        try {
            AdView mAdView = (AdView) v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (NullPointerException e) {

        }

        callUrl();
        return v;
    }

    private void refreshContent() {
        mSwipeRefreshLayout.setRefreshing(false);
        // The request is sent again with the same g_url; pb replaces the swipe spinner as the
        // progress indicator.
        callUrl();
    }

    private void callUrl() {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(getActivity(), g_url, this);
        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    public void Configurar(HashMap<String, String> item) {
        g_url = item.get("tables");
    }

    @Override
    public void callback(String data) {
        // Replies after detachment are ignored, since getActivity and the list view are needed
        // below.
        if (!this.isAdded()) {
            return;
        }

        pb.setVisibility(View.GONE);
        if (data != null && !data.equals("")) {
            // A reply containing "Exception" leaves the displayed table and the cache unchanged.
            if (data.indexOf("Exception") >= 0) {

            } else {
                AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
                // Stored before parsing, so a reply that fails to parse is still cached.
                cache.setVariablePermanente("fu_posiciones", data);

                ArrayList<HashMap<String, String>> arr_datos = new ArrayList<>();
                try {
                    // The reply is parsed directly as an object, with no wrapping as the array
                    // feeds need.
                    JSONObject json = new JSONObject(data.trim());
                    JSONArray jdatos_grupos = json.getJSONArray("grupos");
                    for (int i = 0; i < jdatos_grupos.length(); i++) {
                        JSONObject c = jdatos_grupos.getJSONObject(i);
                        String torneo = c.getString("grupo");

                        HashMap<String, String> map = new HashMap<String, String>();
                        // A header of "1" marks a group title row that carries only torneo; team
                        // rows use "0".
                        map.put("header", "1");
                        map.put("torneo", torneo);
                        arr_datos.add(map);

                        // Two groups of four teams give 10 rows: title, 4 teams, title, 4 teams.
                        JSONArray equipos = c.getJSONArray("equipos");
                        for (int j = 0; j < equipos.length(); j++) {
                            map = new HashMap<String, String>();
                            JSONObject e = equipos.getJSONObject(j);

                            map.put("header", "0");
                            map.put("img", e.getString("imagen"));
                            map.put("name", e.getString("name"));
                            map.put("sname", e.getString("sname"));
                            // The map keys on the left differ from some feed names: pd is read
                            // from pe, and ga is read from gc.
                            map.put("pd", e.getString("pe"));
                            map.put("pg", e.getString("pg"));
                            map.put("pp", e.getString("pp"));
                            map.put("pts", e.getString("pts"));
                            map.put("gf", e.getString("gf"));
                            map.put("ga", e.getString("gc"));
                            map.put("position", e.getString("position"));
                            // avg is not read from the feed and is set to the constant "0".
                            map.put("avg", "0");
                            arr_datos.add(map);
                        }
                    }

                    // With an empty grupos array no adapter is set, so the earlier table stays.
                    if (arr_datos.size() > 0) {
                        try {
                            FU_PosicionesAdapter mAdapter = new FU_PosicionesAdapter(getActivity(), arr_datos);
                            lst.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A missing field in any group or team stops the parse before setAdapter, so
                    // no partial table is shown.
                    e.printStackTrace();
                }
            }
        } else {

        }
    }
}
