/*
 * Shows one day's games in a league together with the signed-in user's score predictions, and
 * sends the predictions the user edited back to the server. configurar stores the full games list,
 * the chosen date, the ids and the calendar address, then requests the user's predictions.
 * cargarPronosticos merges a predictions reply into the rows. A swipe refresh fetches the
 * predictions and the calendar again, and callback parses the calendar reply. Three lists hold the
 * shared state: arr_d has every game, arr_pronosticos has the predictions, and arr_datos has the
 * rows shown for the date, which loadHashMap rebuilds from the other two.
 */
package s42.proyectos.mundialfutbolfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.adapters.FU_PronosticosJuegosAdapter;
import s42.proyectos.mundialfutbolfree.callback.FU_GuardarPronosticosCallBack;
import s42.proyectos.mundialfutbolfree.callback.FU_PronosticosCallBack;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.URLs;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

public class FU_PronosticosFechasFragment extends Fragment implements DataCallback{
    /**
     * Replaced with a new adapter on every rebuild; the save button reads its _data, so edits are
     * taken from whichever adapter was set last.
     */
    FU_PronosticosJuegosAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView lst;
    ProgressBar pb;
    /**
     * Calendar address passed to configurar; only callUrl uses it.
     */
    String g_url;
    private String g_id_liga, g_id_usuario;
    /**
     * Game list passed to configurar and forwarded unchanged into the predictions request URL.
     */
    private ArrayList<String> arr_juegos;
    /**
     * Rows for the selected date that the list shows; item clicks index it by position, so it must
     * stay in step with the adapter's rows.
     */
    private ArrayList<HashMap<String, String>> arr_datos = new ArrayList<HashMap<String, String>>();
    /**
     * Predictions parsed by cargarPronosticos; buscarPronosticos looks up each game's scores here
     * by id_calendario.
     */
    private ArrayList<HashMap<String, String>> arr_pronosticos = new ArrayList<HashMap<String, String>>();
    /**
     * Date picked in configurar; loadHashMap keeps only games whose "fecha" equals it exactly.
     */
    private String fecha_calendario;
    ImageView btnCompartir;
    /**
     * All games across every date, held by reference; configurar sets it and callback replaces it
     * when a non-empty calendar arrives.
     */
    private ArrayList<HashMap<String, String>> arr_d = new ArrayList<HashMap<String, String>>();
    ImageView btnAgendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fu_pronosticos_fechas_fragment, null);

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

        lst = (ListView) v.findViewById(R.id.lst);
        // These two calls let views inside each row take focus, so the row's own widgets can
        // receive input while the rows stay clickable.
        lst.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        lst.setItemsCanFocus(true);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                // position indexes arr_datos, the same list the adapter was built on, so the
                // tapped row's fields go to the detail screen.
                HashMap<String, String> hashdata = arr_datos.get(position);
                Intent in = new Intent(getActivity(), MinutoMinutoActivity.class);
                in.putExtra("image_1", hashdata.get("homeimg"));
                in.putExtra("image_2", hashdata.get("visitorimg"));
                in.putExtra("nombre_1", hashdata.get("home"));
                in.putExtra("nombre_2", hashdata.get("visitor"));
                in.putExtra("goles_1", hashdata.get("gol_home"));
                in.putExtra("goles_2", hashdata.get("gol_visitor"));
                in.putExtra("status", hashdata.get("estatus"));
                in.putExtra("status_id", hashdata.get("status_id"));
                in.putExtra("fecha", hashdata.get("fecha"));
                in.putExtra("hora", hashdata.get("hora"));
                in.putExtra("stadio", hashdata.get("stadium"));
                in.putExtra("crono", hashdata.get("crono"));
                in.putExtra("url_json", hashdata.get("json"));
                startActivity(in);
            }
        });

        Analytics.LogEvent(getActivity(),"FU_PronosticosFechasFragment");

        FloatingActionButton btn_guardar = (FloatingActionButton) v.findViewById(R.id.btn_guardar);
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user id is read again on every tap and overrides the one given to
                // configurar, so a login made in the meantime is picked up.
                UsuarioCache user = new UsuarioCache(getActivity());
                g_id_usuario = user.getId();
                Log.d("id", user.getId());
                // An empty id or "0" means nobody is signed in; the login screen opens and nothing
                // is sent.
                if (g_id_usuario.equals("") || g_id_usuario.equals("0")) {
                    Intent miIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(miIntent);
                } else {
                    HashMap<String, String> hashdata;
                    JSONArray json = new JSONArray();
                    // Each row is checked for three things: the "modificado" flag must read "1",
                    // and both the home score "p1" and the visitor score "p" must be non-empty.
                    // Only rows that pass are sent.
                    for (int i = 0; i < mAdapter._data.size(); i++) {
                        hashdata = mAdapter._data.get(i);

                        if (hashdata.get("modificado") == "1" && !hashdata.get("p1").equals("") && !hashdata.get("p").equals("")) {
                            try {

                                // Each object carries the participant, the game id taken from
                                // codigo42, the league, and the home and visitor scores.
                                JSONObject manJson = new JSONObject();
                                manJson.put("id_participante", g_id_usuario);
                                manJson.put("id_calendario", hashdata.get("codigo42"));
                                manJson.put("id_liga", g_id_liga);
                                manJson.put("pronostico_casa", hashdata.get("p1"));
                                manJson.put("pronostico_visitante", hashdata.get("p"));
                                json.put(manJson);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Log.d("pronosticos", "prono ========== " + hashdata.get("p1") + " - " + hashdata.get("p"));
                        }
                    }
                    String strJson = json.toString().trim();
                    // An array with no entries serializes to "[]", so a notice is shown and no
                    // request is made.
                    if (!strJson.equals("[]")) {
                        callGuardarPronosticos(strJson);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.guardar_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        pb = (ProgressBar) v.findViewById(R.id.progressBar);

        try {
            // The adapter starts on the empty arr_datos; rows appear once cargarPronosticos or
            // callback rebuilds the list.
            mAdapter = new FU_PronosticosJuegosAdapter(getActivity(), arr_datos);
            lst.setAdapter(mAdapter);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shows the server's "mensaje" field as a toast; if the reply does not parse or has no such
     * field, the toast is empty.
     */
    public void pronosticosGuardado(String data){
        String msg = "";
        try {
            JSONObject jsondata = new JSONObject(data);
            msg = jsondata.get("mensaje").toString();
        }catch (Exception ex){
            msg = "";
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    private void refreshContent() {
        // The swipe spinner is stopped at once, and the progress bar shows the load instead. The
        // user's predictions are fetched again too, so the ones saved since show.
        mSwipeRefreshLayout.setRefreshing(false);
        callPronosticosUsuario();
        callUrl();
    }

    /**
     * The progress bar stays visible until the reply reaches callback; if the request cannot be
     * started, the bar is hidden again right away.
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
     * The JSON array goes into the request address built by URLs.getUrlGuardarPronosticos, and
     * FU_GuardarPronosticosCallBack receives the reply.
     */
    private void callGuardarPronosticos(String json) {
        try {
            ConexionHTTP.getWebData(getActivity(), URLs.getUrlGuardarPronosticos(json), new FU_GuardarPronosticosCallBack(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the predictions for the current user, league and games, with FU_PronosticosCallBack
     * receiving the reply; IO and null-pointer failures are only logged.
     */
    private void callPronosticosUsuario() {
        try {
            ConexionHTTP.getWebData(getActivity(), URLs.getUrlPronosticosUsuarios(g_id_usuario, g_id_liga, arr_juegos), new FU_PronosticosCallBack(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears arr_datos in place and refills it with a copy of each game on fecha_calendario,
     * adding that game's prediction scores and a fresh "0" modified flag. Because the list is
     * cleared rather than replaced, the adapter built on it keeps pointing at the live rows.
     */
    private void loadHashMap(ArrayList<HashMap<String, String>> arr) {
        arr_datos.clear();
        for (int i = 0; i < arr.size(); i++) {
            HashMap<String, String> hashdata = arr.get(i);
            // configurar must have run first, since fecha_calendario is dereferenced for every
            // game.
            if (fecha_calendario.equals(hashdata.get("fecha"))) {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("header", hashdata.get("header"));
                map.put("fecha", hashdata.get("fecha"));
                map.put("codigo42", hashdata.get("codigo42"));
                map.put("idhome", hashdata.get("idhome"));
                map.put("home", hashdata.get("home"));
                map.put("shome", hashdata.get("shome"));
                map.put("homeimg", hashdata.get("homeimg"));
                map.put("idvisitor", hashdata.get("idvisitor"));
                map.put("visitor", hashdata.get("visitor"));
                map.put("svisitor", hashdata.get("svisitor"));
                map.put("visitorimg", hashdata.get("visitorimg"));
                map.put("hora", hashdata.get("hora"));
                // p[0] is the home score and p[1] the visitor score; both stay "" when the user
                // has no prediction for this game, for example a game with codigo42 "17" and a
                // stored prediction of 2-1 gets p1 "2" and p "1".
                String[] p = buscarPronosticos(hashdata.get("codigo42"));
                map.put("p", p[1]);
                map.put("p1", p[0]);
                // Every rebuilt row starts unmodified; the save button sends only rows whose flag
                // reads "1".
                map.put("modificado", "0");
                map.put("gol_home", hashdata.get("gol_home"));
                map.put("gol_visitor", hashdata.get("gol_visitor"));
                map.put("estatus", hashdata.get("estatus"));
                map.put("status_id", hashdata.get("status_id"));
                map.put("json", hashdata.get("json"));
                map.put("jornada", hashdata.get("jornada"));
                map.put("live_minute", hashdata.get("live_minute"));
                map.put("stadium", hashdata.get("stadium"));
                map.put("crono", hashdata.get("crono"));
                map.put("json", hashdata.get("live_minute"));
                // A status_id of "0" shows "VS" with no background. Any other status parses crono
                // as a whole minute, so a crono that is not numeric throws NumberFormatException
                // out of this method.
                if (hashdata.get("status_id").equals("0")) {
                    map.put("minutogame", "VS");
                } else {
                    String crono_str = hashdata.get("crono");
                    map.put("minutogame", crono_str);
                    int minuto = Integer.parseInt(crono_str);
                    map.put("minutobackground", Integer.toString(getCronoImg(minuto)));
                }

                arr_datos.add(map);
            }
        }
    }

    /**
     * posicion must be a valid index into tab_fechas. The games list is stored by reference, not
     * copied.
     */
    public void configurar(ArrayList<HashMap<String, String>> arr, int posicion, ArrayList<String> tab_fechas, String url, String id_liga, ArrayList<String> arr_juego, String id_usuario) {
        fecha_calendario = tab_fechas.get(posicion);
        g_url = url;
        g_id_liga = id_liga;
        arr_juegos = arr_juego;
        arr_d = arr;
        g_id_usuario = id_usuario;
        // Only the user's predictions are fetched here. g_url is used only on a swipe refresh,
        // which fetches both.
        callPronosticosUsuario();
    }

    /**
     * Scans every prediction; when several share the game id, the last match wins. Returns {"",
     * ""} if none match.
     */
    private String[] buscarPronosticos(String id_juego) {
        HashMap<String, String> map;
        String[] p = {"", ""};
        for (int i = 0; i < arr_pronosticos.size(); i++) {
            map = arr_pronosticos.get(i);
            if (map.get("id_calendario").equals(id_juego)) {
                p[0] = map.get("pronostico_casa");
                p[1] = map.get("pronostico_visitante");
            }
        }
        return p;
    }

    /**
     * Maps a match minute to a clock drawable in five-minute buckets named after the bucket's
     * upper bound. For example, 0 gives "c5", 37 gives "c40" and 86 or more gives "c90". A
     * negative minute leaves 0, and getIdentifier also returns 0 when no drawable has that name.
     */
    public int getCronoImg(int a) {
        int resID = 0;
        if (a >= 0 && a <= 5) {
            resID = this.getResources().getIdentifier("c5", "drawable", this.getActivity().getPackageName());
        }

        if (a >= 6 && a <= 10) {
            resID = this.getResources().getIdentifier("c10", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 11 && a <= 15) {
            resID = this.getResources().getIdentifier("c15", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 16 && a <= 20) {
            resID = this.getResources().getIdentifier("c20", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 21 && a <= 25) {
            resID = this.getResources().getIdentifier("c25", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 26 && a <= 30) {
            resID = this.getResources().getIdentifier("c30", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 31 && a <= 35) {
            resID = this.getResources().getIdentifier("c35", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 36 && a <= 40) {
            resID = this.getResources().getIdentifier("c40", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 41 && a <= 45) {
            resID = this.getResources().getIdentifier("c45", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 46 && a <= 50) {
            resID = this.getResources().getIdentifier("c50", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 51 && a <= 55) {
            resID = this.getResources().getIdentifier("c55", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 56 && a <= 60) {
            resID = this.getResources().getIdentifier("c60", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 61 && a <= 65) {
            resID = this.getResources().getIdentifier("c65", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 66 && a <= 70) {
            resID = this.getResources().getIdentifier("c70", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 71 && a <= 75) {
            resID = this.getResources().getIdentifier("c75", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 76 && a <= 80) {
            resID = this.getResources().getIdentifier("c80", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 81 && a <= 85) {
            resID = this.getResources().getIdentifier("c85", "drawable", this.getActivity().getPackageName());
        }
        if (a >= 86) {
            resID = this.getResources().getIdentifier("c90", "drawable", this.getActivity().getPackageName());
        }
        return resID;
    }

    public void cargarPronosticos(String data) {
        // A reply that arrives after the fragment is detached is dropped before any view or
        // resource is touched.
        if (!this.isAdded()) {
            return;
        }

        // Clears the progress bar that a swipe refresh showed.
        pb.setVisibility(View.GONE);
        try {
            // The reply must be an object with a "data" array. A parse error is only logged, and
            // the rows are rebuilt anyway from the predictions gathered so far.
            JSONObject jsondata = new JSONObject(data.trim());
            JSONArray jsondata_elementos = jsondata.getJSONArray("data");

            for (int j = 0; j < jsondata_elementos.length(); j++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject obj = jsondata_elementos.getJSONObject(j);

                map.put("id", obj.get("id").toString());
                map.put("id_participante", obj.get("id_participante").toString());
                map.put("id_liga", obj.get("id_liga").toString());
                map.put("id_calendario", obj.get("id_calendario").toString());
                map.put("pronostico_casa", obj.get("pronostico_casa").toString());
                map.put("pronostico_visitante", obj.get("pronostico_visitante").toString());
                // Entries are appended to arr_pronosticos, so predictions from earlier replies
                // stay in the list.
                arr_pronosticos.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The games come from the list handed to configurar, or from the latest refresh, so they
        // are rebuilt only after the user's predictions have arrived.
        loadHashMap(arr_d);

        try {
            // A new adapter is set so the list shows the rebuilt rows.
            mAdapter = new FU_PronosticosJuegosAdapter(getActivity(), arr_datos);
            lst.setAdapter(mAdapter);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the calendar reply started by callUrl. Nothing is done once the fragment is
     * detached. A null or empty reply, or one containing "Exception", only stops the indicators.
     * Any other reply is cached under "fu_calendario" before it is parsed.
     */
    @Override
    public void callback(String data) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            pb.setVisibility(View.GONE);
            if (data != null && !data.equals("") && data.indexOf("Exception") < 0) {
                AlmacenamientoLocal cache = new AlmacenamientoLocal(getActivity());
                cache.setVariablePermanente("fu_calendario", data);

                // This local list shadows the field. The parsed games collect here, while
                // this.arr_datos below is the filtered list that is displayed.
                ArrayList<HashMap<String, String>> arr_datos = new ArrayList<HashMap<String, String>>();
                try {
                    // The reply is a bare JSON array, so it is wrapped in an object to be read
                    // with getJSONArray; for example "[{...}]" becomes {"matchs":[{...}]}.
                    String strJson = "{\"matchs\":" + data.trim() + "}";
                    JSONObject jsondata = new JSONObject(strJson);
                    JSONArray matchs = jsondata.getJSONArray("matchs");
                    for (int j = 0; j < matchs.length(); j++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject c = matchs.getJSONObject(j);

                        map.put("header", "");
                        map.put("fecha", c.getString("date"));
                        map.put("codigo42", c.getString("id"));

                        // Each game needs homeTeam and visitorTeam objects with id, name, sname,
                        // imagen and goles; a missing key throws JSONException, which abandons the
                        // whole reply.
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
                        if (c.getString("status_id").equals("0")) {
                            map.put("minutogame", "VS");
                        } else {
                            String crono_str = c.getString("crono");
                            map.put("minutogame", crono_str);
                            int minuto = Integer.parseInt(crono_str);
                            map.put("minutobackground", Integer.toString(getCronoImg(minuto)));
                        }

                        arr_datos.add(map);
                    }
                    // An empty calendar leaves the rows and games already shown in place.
                    if (arr_datos.size() > 0) {
                        try {
                            // Predictions that arrive later rebuild these games.
                            arr_d = arr_datos;
                            // Filters the new games to the selected date and attaches the
                            // predictions already loaded.
                            loadHashMap(arr_datos);
                            mAdapter = new FU_PronosticosJuegosAdapter(getActivity(), this.arr_datos);
                            lst.setAdapter(mAdapter);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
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
