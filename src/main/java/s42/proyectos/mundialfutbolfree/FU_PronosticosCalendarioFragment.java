/*
 * Fetches a league's match list over HTTP, saves the raw response, splits the matches into one tab
 * per run of equal dates and shows each date in a pager of child fragments, preselecting the tab
 * nearest today. Configurar must run before the view is created, because onCreateView calls
 * callUrl, which reads g_url. The response comes back through callback, which builds the rows,
 * fills arr_juegos and installs MyAdapter. MyAdapter hands the shared rows, date list, league id,
 * match ids and user id to each page fragment.
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.LibFechas;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;
import s42.proyectos.mundialfutbolfree.lib.Utils;

public class FU_PronosticosCalendarioFragment extends Fragment implements DataCallback {

    /**
     * Shown while a request is pending; hidden in callback or when the request throws IOException.
     */
    ProgressBar pb;
    private String g_url;
    private String g_id_liga;
    public String g_id_usuario;
    /**
     * Index into the tab dates of the date closest to today; written in callback and read later by
     * the posted Runnable.
     */
    private int select_tab = 0;
    /**
     * Ids of every match in the last parsed response, in response order; this same list instance
     * is given to every page fragment.
     */
    private ArrayList<String> arr_juegos = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        Analytics.iniciarSesion(this.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.cerrarSesion(this.getActivity());
    }


    /**
     * The result arrives later through callback, so only the progress bar changes here; on
     * IOException the bar is hidden and nothing else happens.
     */
    private void callUrl() {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(getActivity(), g_url, this);

        } catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    /**
     * Reads the keys "matchs" (request URL), "id" (league) and "id_usuario"; a missing key leaves
     * the field null.
     */
    public void Configurar(HashMap<String, String> item) {
        g_url = item.get("matchs");
        g_id_liga = item.get("id");
        g_id_usuario = item.get("id_usuario");
    }

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fu_pronosticos_calendario_fragment, null);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // ad banner
        try {
            // A layout without an ad view makes this throw NullPointerException, which is ignored
            // so the rest of the view still loads.
            AdView mAdView = (AdView) v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (NullPointerException e) {
        }

        Analytics.LogEvent(this.getActivity(), "FU_PronosticosCalendarioFragment");
        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        // Must follow the assignment of pb, because callUrl shows the progress bar straight away.
        callUrl();

        return v;
    }


    /**
     * One page per entry in tab_fechas; every page gets the full match list plus its own position.
     */
    class MyAdapter extends FragmentPagerAdapter {

        ArrayList<HashMap<String, String>> arr_datos;
        ArrayList<String> tab_fechas;

        public MyAdapter(FragmentManager fm, ArrayList<HashMap<String, String>> arr, ArrayList<String> tab_fechas) {
            super(fm);
            this.arr_datos = arr;
            this.tab_fechas = tab_fechas;
        }

        @Override
        public Fragment getItem(int position) {
            UsuarioCache user = new UsuarioCache(getActivity());
            // Replaces any user id set by Configurar with the cached one each time a page is
            // built.
            g_id_usuario = user.getId();
            Log.d("id", user.getId());
            FU_PronosticosFechasFragment f = new FU_PronosticosFechasFragment();
            f.configurar(arr_datos, position, tab_fechas, g_url, g_id_liga, arr_juegos, g_id_usuario);
            return f;
        }


        @Override
        public int getCount() {
            return tab_fechas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Utils.formateaFecha(tab_fechas.get(position), "E d MMM", "dd/MM/yyyy");
        }
    }


    @Override
    public void callback(final String data) {
        // The response can arrive after the fragment is detached, when getActivity and
        // getChildFragmentManager are not usable, so it is dropped then.
        if (isAdded()) {
            pb.setVisibility(View.GONE);

            // Null, empty or any text containing "Exception" counts as a failed request; the
            // screen then keeps its current pages.
            if (data != null && !data.equals("") && data.indexOf("Exception")<0) {

                // guardar la version anterior
                AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
                // Stored before parsing, so even a response that later fails as JSON is kept under
                // "fu_calendario".
                cache.setVariablePermanente("fu_calendario", data);

                // datos
                ArrayList<HashMap<String, String>> arr_datos = new ArrayList<>();

                ArrayList<String> tab_fechas = new ArrayList<>();
                int index_tab = 0;

                // tab
                int myNumber = 0;
                // With myNumber 0 a date's distance is its absolute day count from today; a date
                // 500 or more days away can never be chosen, leaving select_tab unchanged.
                int distance = 500; // closest match

                try {
                    //{"matchs":[{...},{...}]}
                    String strJson = "{\"matchs\":" + data.trim() + "}";
                    JSONObject jsondata = new JSONObject(strJson);
                    JSONArray matchs = jsondata.getJSONArray("matchs");
                    String tmp_fecha = "";
                    // A view made again fetches again, and its ids replace the earlier ones.
                    arr_juegos.clear();
                    // If any match lacks one of the read keys, JSONException ends the loop and no
                    // adapter is set, though arr_juegos keeps the ids already added.
                    for (int j = 0; j < matchs.length(); j++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject c = matchs.getJSONObject(j);

                        map.put("header", "");
                        map.put("fecha", c.getString("date"));
                        map.put("codigo42", c.getString("id"));
                        arr_juegos.add(c.getString("id"));
                        JSONObject ehome = c.getJSONObject("homeTeam");
                        map.put("idhome", ehome.getString("id"));
                        map.put("home", ehome.getString("name"));
                        map.put("shome", ehome.getString("sname"));
                        map.put("homeimg", ehome.getString("imagen"));
                        map.put("gol_home", ehome.getString("goles"));
                        JSONObject evisi = c.getJSONObject("visitorTeam");
                        map.put("idvisitor", evisi.getString("id"));
                        map.put("visitor", evisi.getString("name"));
                        map.put("svisitor", evisi.getString("sname"));
                        map.put("visitorimg", evisi.getString("imagen"));
                        map.put("gol_visitor", evisi.getString("goles"));
                        map.put("hora", c.getString("hora"));
                        map.put("stadium", c.getString("stadium"));
                        map.put("crono", c.getString("crono"));
                        map.put("estatus", c.getString("status"));
                        map.put("status_id", c.getString("status_id"));
                        map.put("jornada", c.getString("fase"));
                        map.put("live_minute", c.getString("json"));

                        map.put("json", c.getString("json"));

                        // cambio de fecha: nuevo tab
                        if (!tmp_fecha.equals(c.getString("date"))) {
                            // actulizar la fecha mas cercana

                            int cdistance = Math.abs((int) LibFechas.dias_restantes(c.getString("date")) - myNumber);
                            // Strict comparison keeps the earlier tab on a tie; e.g. dates 3 days
                            // ago and 2 days ahead give distances 3 and 2, so the second tab wins.
                            if (cdistance < distance) {
                                select_tab = index_tab;
                                distance = cdistance;
                            }
                            // A tab starts only when the date differs from the previous match's,
                            // so a date that shows up again after a different one gets a second
                            // tab.
                            tab_fechas.add(c.getString("date"));
                            index_tab++;
                        }
                        tmp_fecha = c.getString("date");
                        arr_datos.add(map);
                    } // fin for
                    // An empty match list leaves any adapter already in place untouched.
                    if (arr_datos.size() > 0) {
                        try {
                            viewPager.setAdapter(new MyAdapter(getChildFragmentManager(), arr_datos, tab_fechas));
                            // Linking the tabs and selecting one is deferred to the tab layout's
                            // message queue, after the new adapter is set.
                            tabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    tabLayout.setupWithViewPager(viewPager);
                                    tabLayout.getTabAt(select_tab).select();
                                }
                            });

                        } catch (Exception e) {
                            // A failure while installing the adapter is only printed; the progress
                            // bar is already hidden.
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
