/*
 * Shows a league's ranking of participants and their accumulated points, fetched when the view is
 * created and again on each swipe refresh. Configurar has to run before the view is created,
 * because onCreateView sends the first request with the stored league id. The reply comes back
 * through callback, which caches it under "fu_ranking" and fills the list. onStart and onStop open
 * and close an analytics session around the time the fragment is visible.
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

import s42.proyectos.mundialfutbolfree.adapters.FU_RankingAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.URLs;

public class FU_RankingFragment extends Fragment implements DataCallback{
    ListView lst;
    ProgressBar pb;
    /**
     * Set from the item's "tables" entry by Configurar; the ranking request is built from the
     * league id instead.
     */
    private String g_url;
    private String g_id_liga;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onStart() {
        super.onStart();
        Analytics.iniciarSesion(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.cerrarSesion(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fu_ranking_fragment, null);

        // A missing ad view throws NullPointerException, which is swallowed so the ranking still
        // loads.
        try {
            AdView mAdView = (AdView) v.findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(request);
        } catch (NullPointerException e) {
            // No pasa nada
        }

        lst = (ListView) v.findViewById(R.id.lst);
        pb = (ProgressBar) v.findViewById(R.id.progressBar);

        // Swipe
        mSwipeRefreshLayout = (SwipeRefreshLayout)  v.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );
        Analytics.LogEvent(getActivity(),"FU_RankingFragment");
        callUrl();
        return v; 
    }

    private void refreshContent() {
        // The swipe spinner is stopped right away, and the progress bar shows the reload instead.
        mSwipeRefreshLayout.setRefreshing(false);
        callUrl();
    }

    /**
     * Requests the ranking for g_id_liga with the fixed arguments 20 and 0. The progress bar is
     * hidden again here only if the request cannot start; otherwise callback hides it.
     */
    private void callUrl() {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(getActivity(), URLs.getUrlRanking(g_id_liga, 20, 0), this);
        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    public void Configurar(HashMap<String, String> item, String id_liga){
        g_url = item.get("tables");
        g_id_liga = id_liga;
    }

    /**
     * A reply that arrives after the fragment is detached is dropped. Null, empty or "Exception"
     * replies only hide the progress bar.
     */
    @Override
    public void callback(String data) {
        if (!this.isAdded()) {
            return;
        }

        pb.setVisibility(View.GONE);
        if(data != null && !data.equals("") && data.indexOf("Exception")<0) {
            AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
            cache.setVariablePermanente("fu_ranking", data);

            ArrayList<HashMap<String, String>> arr_datos = new ArrayList<HashMap<String, String>>();
            try {
                // The reply must be an object with a "data" array. Each entry gives a facebook id,
                // a participant name and accumulated points.
                JSONObject jsondata = new JSONObject(data.trim());
                JSONArray jsondata_elementos = jsondata.getJSONArray("data");
                for(int i=0;i<jsondata_elementos.length();i++){
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject c = jsondata_elementos.getJSONObject(i);

                    map.put("id_facebook", c.getString("id_facebook"));
                    map.put("nombre_participante", c.getString("nombre_participante"));
                    map.put("puntos_acumulados", c.getString("puntos_acumulados"));
                    arr_datos.add(map);
                }
                // An empty ranking keeps the previous adapter, so the list is not blanked.
                if(arr_datos.size()>0){
                    try {
                        FU_RankingAdapter mAdapter = new FU_RankingAdapter(getActivity(), arr_datos);
                        lst.setAdapter(mAdapter);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
