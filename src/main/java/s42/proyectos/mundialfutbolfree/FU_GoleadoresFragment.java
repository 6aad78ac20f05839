/*
 * Shows the top scorers from a JSON feed. Configurar stores the URL found under the key
 * "goleadores". onCreateView loads a banner ad and requests that URL at once, and swipe-to-refresh
 * repeats the request. callback caches the raw reply as "fu_goleadores" and parses the bare array
 * into string maps for FU_GoleadoresAdapter. When the array is empty, it adds a single placeholder
 * row instead.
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

import s42.proyectos.mundialfutbolfree.adapters.FU_GoleadoresAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;

public class FU_GoleadoresFragment extends Fragment implements DataCallback {
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView lst;
    ProgressBar pb;
    /**
     * Set through Configurar; it is read by the first request in onCreateView, so it must be set
     * before then.
     */
    private String g_url;

    public FU_GoleadoresFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fu_goleadores_fragment, null);
        Analytics.LogEvent(this.getActivity(), "FU_GoleadoresFragment");

        lst = (ListView) v.findViewById(R.id.lst);
        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // Only NullPointerException is caught, so a layout without the adView element still loads
        // and shows the list.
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
        // The swipe spinner stops at once; pb shows progress until callback hides it.
        mSwipeRefreshLayout.setRefreshing(false);
        callUrl();
    }

    private void callUrl() {
        try {
            pb.setVisibility(View.VISIBLE);
            // The reply is delivered to callback on this fragment. The bar is hidden there, or in
            // the catch below if the call throws.
            ConexionHTTP.getWebData(getActivity(), g_url, this);
        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    public void Configurar(HashMap<String, String> item) {
        g_url = item.get("goleadores");
    }

    @Override
    public void callback(String data) {
        // A late reply is dropped once the fragment is detached, because the code below needs
        // getActivity and its views.
        if (!this.isAdded()) {
            return;
        }

        pb.setVisibility(View.GONE);
        if (data != null && !data.equals("")) {
            // A reply containing "Exception" leaves the list and the cache as they were.
            if (data.indexOf("Exception") >= 0) {

            } else {
                AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
                // Cached before parsing, so even text that does not parse is stored under
                // "fu_goleadores".
                cache.setVariablePermanente("fu_goleadores", data);

                // A new list is built for each reply, so a refresh replaces all rows.
                ArrayList<HashMap<String, String>> arr_datos = new ArrayList<>();
                try {
                    // The feed is a bare array, wrapped as {"goleadores":[...]} so it can be read
                    // back by name.
                    String strJson = "{\"goleadores\":" + data.trim() + "}";
                    JSONArray jdatos = new JSONObject(strJson).getJSONArray("goleadores");
                    for (int i = 0; i < jdatos.length(); i++) {
                        JSONObject e = jdatos.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // The header value marks the kind of row: "0" for a scorer here, "2" for
                        // the placeholder below.
                        map.put("header", "0");
                        map.put("nombre_jugador", e.getString("nombre"));
                        map.put("nombre_equipo", e.getString("equipo"));
                        map.put("goles", e.getString("goles"));
                        map.put("img_equipo", e.getString("imagen"));
                        map.put("posicion", e.getString("posicion"));
                        map.put("numero", e.getString("numero"));

                        arr_datos.add(map);
                    }

                    // An empty array gives one row with header "2" and only nombre_jugador set, so
                    // the adapter is not handed an empty list.
                    if (jdatos.length() < 1) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("header", "2");
                        map.put("nombre_jugador", "Aún no existen goleadores!");
                        arr_datos.add(map);
                    }

                    // Because of the placeholder, this check passes whenever the parse completes.
                    if (arr_datos.size() > 0) {
                        try {
                            FU_GoleadoresAdapter mAdapter = new FU_GoleadoresAdapter(getActivity(), arr_datos);
                            lst.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A missing field in any scorer stops the parse before setAdapter, so the
                    // previous list stays on screen.
                    e.printStackTrace();
                }
            }
        } else {

        }
    }
}
