/*
 * Lists stadiums from a JSON feed. Configurar sets g_url, and onCreateView immediately calls
 * callUrl with it, so Configurar needs to run before the view is created; pull-to-refresh repeats
 * the same request. callback caches the raw reply under "fu_estadios" and wraps the bare JSON
 * array in an object so it can be parsed. It turns each stadium into a string map, inserts ad rows
 * and hands the list to FU_EstadiosAdapter.
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.adapters.FU_EstadiosAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.ListItem;

public class FU_EstadiosFragment extends Fragment implements DataCallback {
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView lst;
    ProgressBar pb;
    /**
     * Replaced with a new list on each reply that passes the checks, so a refresh replaces the
     * rows and does not append to them.
     */
    ArrayList<ListItem> arr_datos = new ArrayList<>();
    private String g_url;

    public FU_EstadiosFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fu_estadios_fragment, null);
        Analytics.LogEvent(this.getActivity(), "FU_EstadiosFragment");

        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        lst = (RecyclerView) v.findViewById(R.id.lst);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getBaseContext());
        lst.setLayoutManager(llm);

        callUrl();

        return v;
    }

    private void refreshContent() {
        // The swipe spinner is stopped at once; pb then shows progress until callback runs.
        mSwipeRefreshLayout.setRefreshing(false);
        callUrl();
    }

    private void callUrl() {
        try {
            pb.setVisibility(View.VISIBLE);
            // The activity is the context; the reply comes back through callback on this fragment.
            ConexionHTTP.getWebData(getActivity(), g_url, this);
        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    public void Configurar(HashMap<String, String> item) {
        g_url = item.get("estadios");
    }

    @Override
    public void callback(String data) {
        // A reply that arrives after the fragment is detached is ignored, because getResources and
        // getActivity below need an attached fragment.
        if (!this.isAdded()) {
            return;
        }

        pb.setVisibility(View.GONE);
        if (data != null && !data.equals("")) {
            // A reply containing "Exception" is treated as an error text, and the current list and
            // the cache stay unchanged.
            if (data.indexOf("Exception") >= 0) {

            } else {
                // The raw reply is cached before parsing, so text that later fails to parse is
                // still stored.
                AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
                cache.setVariablePermanente("fu_estadios", data);

                arr_datos = new ArrayList<>();
                try {
                    // The feed is a top-level array: [{...},{...}] becomes
                    // {"estadios":[{...},{...}]} and is read back as the "estadios" array.
                    String strJson = "{\"estadios\":" + data.trim() + "}";
                    JSONArray jdatos = new JSONObject(strJson).getJSONArray("estadios");
                    for (int i = 0; i < jdatos.length(); i++) {
                        JSONObject e = jdatos.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("header", "0");
                        map.put("nombre", e.getString("nombre"));
                        map.put("ciudad", e.getString("ciudad"));
                        // The raw capacity value is the format argument of the capacidad string
                        // resource.
                        map.put("capacidad", getResources().getString(R.string.capacidad, e.getString("capacidad")));
                        map.put("descripcion", e.getString("descripcion"));
                        String descripcion = e.getString("descripcion");
                        // Keeps at most the first 100 characters and always appends "...". A
                        // 40-character description keeps all 40 characters plus "...", and a
                        // 250-character one is cut to 100.
                        map.put("descripcion_corta", descripcion.substring(0, Math.min(100, descripcion.length())) + "...");
                        map.put("img", e.getString("imgfull"));
                        map.put("type", "0");

                        // An ad row precedes every eighth stadium
                        if ((i % 8) == 0) {
                            arr_datos.add(new ListItem("AddView"));
                        }
                        arr_datos.add(new ListItem(map));
                    }

                    // An empty array sets no adapter, so the list shown before stays on screen.
                    if (arr_datos.size() > 0) {
                        try {
                            FU_EstadiosAdapter mAdapter = new FU_EstadiosAdapter(getActivity(), arr_datos);
                            lst.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A missing field in any stadium stops the whole parse before setAdapter, so
                    // the earlier list stays.
                    e.printStackTrace();
                }
            }
        } else {

        }
    }
}
