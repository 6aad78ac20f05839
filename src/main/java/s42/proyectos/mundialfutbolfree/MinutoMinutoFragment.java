/*
 * Shows a match either as a list of timed commentary entries or as one row of team statistics,
 * picked by the position passed to Configurar. Configurar must run before the view is created,
 * because onCreateView reads the preloaded map at once. A swipe-to-refresh fetches the stored URL
 * through ConexionHTTP with this fragment as the receiver. The response comes back to callback,
 * which parses it with parseMinutos or parseEstadisticas and rebinds the list through
 * cargadecoments or cargadestadisticas.
 */
package s42.proyectos.mundialfutbolfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.adapters.FU_EstadisticaAdapter;
import s42.proyectos.mundialfutbolfree.adapters.FU_MinutoAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.Analytics;

public class MinutoMinutoFragment extends Fragment implements DataCallback{

    public String tipo="";
    public String url="";
    /**
     * Preloaded rows keyed by section: "comentarios" feeds the commentary list and "estadisticas"
     * the statistics list; it is read only in onCreateView.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> json = null;
    /**
     * Mode switch: 0 means commentary and any other value means statistics; it is checked both
     * when the view is built and when each refresh response arrives.
     */
    Integer p=0;
    /**
     * The last refresh response, wrapped as an object whose single key "jsondata" holds the server
     * body.
     */
    JSONObject jsondata=null;
    View v;
    ListView listView;
    ProgressBar pb;
    FU_MinutoAdapter mAdapter;
    FU_EstadisticaAdapter eAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fu_list_minuto, null);
        Analytics.LogEvent(getActivity(), "MinutoMinuto" + tipo);
        pb = (ProgressBar) v.findViewById(R.id.progressBar_minuto);
        listView= (ListView) v.findViewById(R.id.lstminuto);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout_minuto);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        // Initial content comes from the map given to Configurar, not from the network; a fetch
        // happens only on a swipe.
        if(p==0)
            cargadecoments(json.get("comentarios"));
        else
            cargadestadisticas(json.get("estadisticas"));
        return v;
    }
    /**
     * Stores the data, mode and refresh URL; it only assigns fields, so it has to precede
     * onCreateView, where json is dereferenced.
     */
    public void Configurar(HashMap<String, ArrayList<HashMap<String, String>>> item, Integer position, String url_minuto)
    {
        json = item;
        p = position;
        url=url_minuto;
    }

    /**
     * Binds commentary rows to a new FU_MinutoAdapter and a click listener that captures this same
     * list, so each refresh replaces both together; a NullPointerException during binding is
     * swallowed and leaves the list as it was.
     */
    public void cargadecoments(ArrayList<HashMap<String, String>> jsonlist)
    {
        try {
            mAdapter = new FU_MinutoAdapter(getActivity(),jsonlist);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    HashMap<String, String> o = jsonlist.get(position);
                    // parseMinutos marks its no-comments placeholder with the literal "0" in this
                    // key, so tapping that row opens no share sheet.
                    if(o.get("compartir")!="0") {
                        // The shared text is read back from the row's views, so it matches what
                        // the adapter displayed rather than the raw map values.
                        TextView txt = (TextView) v.findViewById(R.id.accion);
                        TextView txtminuto = (TextView) v.findViewById(R.id.minuto);
                        if (txt != null) {
                            String texto_compartir = txt.getText().toString();
                            String minuto = txtminuto.getText().toString();
                            // An empty minute shares the action text alone; otherwise
                            // R.string.minutoshare formats action and minute into one sentence.
                            if (minuto.equals("")) {
                                texto_compartir = txt.getText().toString();
                            } else {
                                texto_compartir = getResources().getString(R.string.minutoshare, txt.getText().toString(), txtminuto.getText().toString());
                            }

                            String nameapp = getResources().getString(R.string.app_name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, texto_compartir);
                            share.putExtra(Intent.EXTRA_TITLE, nameapp);
                            startActivity(Intent.createChooser(share, "Compartir con"));
                        }
                    }
                }
            });
        }
        catch (NullPointerException e)
        {

        }
    }
    /**
     * Binds statistics to a new FU_EstadisticaAdapter, looking up the list view again from the
     * inflated layout; a NullPointerException is swallowed the same way.
     */
    public void cargadestadisticas(ArrayList<HashMap<String, String>> jsonlist)
    {
        try {
            eAdapter = new FU_EstadisticaAdapter(getActivity(),jsonlist);

            listView= (ListView) v.findViewById(R.id.lstminuto);
            listView.setAdapter(eAdapter);
        }
        catch (NullPointerException e)
        {

        }
    }

    /**
     * Shows the progress bar and starts the fetch; the bar is hidden again in callback, or here if
     * the request cannot be started.
     */
    private void callUrl () {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(getActivity(), url , this);
        }
        catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void refreshContent(){
        // The swipe spinner is stopped at once; the progress bar stands for loading instead.
        mSwipeRefreshLayout.setRefreshing(false);
        callUrl();
    }
    @Override
    public void callback(String data) {
        pb.setVisibility(View.GONE);
        if (data != null && !data.equals("")) {
            if (data.indexOf("Exception") < 0) {
                try {
                    // Wrapping gives the parsers one object to read whatever the body's top level
                    // is, e.g. {"acts":[]} becomes {"jsondata":{"acts":[]}}.
                    jsondata= new JSONObject("{\"jsondata\":" + data + "}");
                    if(p==0)
                    {
                        ArrayList<HashMap<String, String>> commentsList = parseMinutos(jsondata);
                        cargadecoments(commentsList);
                    }
                    else
                    {
                        ArrayList<HashMap<String, String>> estadisticasList = parseEstadisticas(jsondata);
                        cargadestadisticas(estadisticasList);
                    }
                }
                catch (Exception e){
                    Log.e("Error", e.getMessage().toString());
                }
            }
        }
    }

    /**
     * Reads jsondata.estadisticas.home and .visitante, seven string fields each, flattened into
     * one map returned as a one-element list; all reads come before the add, so any missing key
     * yields an empty list.
     */
    public ArrayList<HashMap<String, String>> parseEstadisticas(JSONObject jsondata) {

        ArrayList<HashMap<String, String>> estadisticasList = new ArrayList<>();

        try {
            JSONObject json = jsondata.getJSONObject("jsondata");
            JSONObject estadisticas = json.getJSONObject("estadisticas");
            JSONObject jsonhome = estadisticas.getJSONObject("home");
            JSONObject jsonvisi = estadisticas.getJSONObject("visitante");

            String goleshome = jsonhome.getString("goles");
            String remateshome = jsonhome.getString("remates");
            String tirohome = jsonhome.getString("tiro_esquina");
            String fuerahome = jsonhome.getString("fuera_juego");
            String tarjeahome = jsonhome.getString("tarjetas_a");
            String tarjerojhome = jsonhome.getString("tarjetas_r");
            String penaleshome = jsonhome.getString("penales_fallados");

            String golesvisi = jsonvisi.getString("goles");
            String rematesvisi = jsonvisi.getString("remates");
            String tirovisi = jsonvisi.getString("tiro_esquina");
            String fueravisi = jsonvisi.getString("fuera_juego");
            String tarjeavisi = jsonvisi.getString("tarjetas_a");
            String tarjerojvisi = jsonvisi.getString("tarjetas_r");
            String penalesvisi = jsonvisi.getString("penales_fallados");


            // Each statistic appears twice, with suffix _home for the home side and _visi for the
            // visitor, which is the key form the statistics adapter receives.
            HashMap<String, String> map = new HashMap<>();
            map.put("goles_home", goleshome);
            map.put("goles_visi", golesvisi);
            map.put("remates_home", remateshome);
            map.put("remates_visi", rematesvisi);
            map.put("tiros_home", tirohome);
            map.put("tiros_visi", tirovisi);
            map.put("fuera_home", fuerahome);
            map.put("fuera_visi", fueravisi);
            map.put("tarjea_home", tarjeahome);
            map.put("tarjea_visi", tarjeavisi);
            map.put("tarjer_home", tarjerojhome);
            map.put("tarjer_visi", tarjerojvisi);
            map.put("penal_home", penaleshome);
            map.put("penal_visi", penalesvisi);
            estadisticasList.add(map);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return estadisticasList;
    }
    /**
     * Turns each entry of jsondata.acts into a row with comentario, imagen_jugada, minuto and a
     * share flag of "1"; a JSONException mid-array stops the loop but keeps rows already added.
     */
    public ArrayList<HashMap<String, String>> parseMinutos(JSONObject jsondata) {

        ArrayList<HashMap<String, String>> commentsList = new ArrayList<>();

        try {
            JSONArray jdatos = jsondata.getJSONObject("jsondata").getJSONArray("acts");
            for(int j=0;j<jdatos.length();j++)
            {
                JSONObject c = jdatos.getJSONObject(j);
                HashMap<String, String> map = new HashMap<>();

                map.put("comentario", c.getString("comentario"));
                map.put("imagen_jugada", c.getString("imagen_jugada"));
                map.put("minuto", c.getString("minuto"));

                map.put("compartir", "1");
                commentsList.add(map);
            }
            // An empty acts array yields one placeholder row with the no-comments text, blank
            // image and minute, and share flag "0".
            if(jdatos.length()<1)
            {
                HashMap<String, String> map = new HashMap<>();
                map.put("comentario", getResources().getString(R.string.sincomentarios));
                map.put("imagen_jugada", "");
                map.put("minuto", "");

                map.put("compartir", "0");

                commentsList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return commentsList;
    }
    @Override
    public void onDestroy() {
        // Clears the listener so the layout no longer holds a callback into this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(null);
        super.onDestroy();
    }
}
