/*
 * Shows one match: the header (crests, team names, score, stadium, kickoff hour and a minute
 * badge) is first filled from Intent extras, then the match JSON at url_json is fetched through
 * ConexionHTTP. The response comes back to callback, which wraps it, refreshes the score and
 * badge, parses the play-by-play and statistics into the shared item map, and builds a two-tab
 * ViewPager whose fragments are configured with that map. Two header buttons use the Intent's
 * status_id: one schedules the match only before it starts, the other shares a text chosen by
 * match state.
 */
package s42.proyectos.mundialfutbolfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;
import s42.proyectos.mundialfutbolfree.lib.Utils;

/**
 * Implements DataCallback so that this activity can pass itself to ConexionHTTP.getWebData and
 * receive the response text in callback.
 */
public class MinutoMinutoActivity extends AppCompatActivity implements DataCallback {
    public ImageLoader imageLoader;
    String url_minuto;
    /**
     * Null until callback parses a response; cargadecontenido treats null as "nothing loaded" and
     * shows the toast2 message instead of updating the header.
     */
    JSONObject jsondata=null;
    /**
     * Inner object taken from jsondata under the key "jsondata", i.e. the server payload itself.
     */
    JSONObject jsondato=null;
    MinutoMinutoActivity minutoa = this;

    TextView nombre1_txt;
    TextView nombre2_txt;
    TextView goles1_txt;
    TextView goles2_txt;
    TextView hora_txt;
    TextView stadio_txt;
    TextView crono_txt;
    ImageView btnAgendar;
    ImageView btnCompartir;

    String estatus;
    String estatus_id;
    String crono_str;
    String nombre_1;
    String nombre_2;
    String goles_1;
    String goles_2;
    String image_1;
    String image_2;
    String stadio;
    String hora;
    String fecha;

    ImageView equipo1_img;
    ImageView equipo2_img;

    ListView listView;
    ProgressBar pb;

    /**
     * Index of the tab selected once the tabs are built; it is never changed here, so the first
     * tab is always selected.
     */
    private int select_tab = 0;
    FU_MinutoAdapter mAdapter;
    FU_EstadisticaAdapter eAdapter;

    ArrayList<HashMap<String, String>> arr_datos = new ArrayList<HashMap<String, String>>();
    /**
     * Tab titles in page order: position 0 is the minute-by-minute title and position 1 the
     * statistics title; MyAdapter takes its page count from this list.
     */
    ArrayList<String> tabs = new ArrayList<String>();
    /**
     * Keyed "comentarios" and "estadisticas"; both entries are filled before MakeTabs hands this
     * same map to MyAdapter.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> item = new HashMap<>();

    public TabLayout tabLayout;
    public ViewPager viewPager;
    private AlmacenamientoLocal cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minutominuto);

        Analytics.LogEvent(this, "MinutoMinutoActivity");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("Jugada A Jugada");
        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

       // Cleared first so the list holds exactly these two titles.
       tabs.clear();
       tabs.add(getResources().getString(R.string.minutominuto));
       tabs.add(getResources().getString(R.string.estadisticas));

        imageLoader = new ImageLoader(this);
        equipo1_img = (ImageView)findViewById(R.id.minuto_Home);
        equipo2_img= (ImageView)findViewById(R.id.minuto_Visi);
        nombre1_txt= (TextView)findViewById(R.id.equipoHome);
        nombre2_txt= (TextView)findViewById(R.id.equipoVisi);
        goles1_txt= (TextView)findViewById(R.id.golHome);
        goles2_txt= (TextView)findViewById(R.id.golVisi);
        stadio_txt= (TextView)findViewById(R.id.estadio);
        hora_txt = (TextView)findViewById(R.id.horagame);
        crono_txt = (TextView)findViewById(R.id.vs);
        pb = (ProgressBar)findViewById(R.id.progressBar);

        // The header is drawn from these extras right away, before any network data arrives.
        Intent in = getIntent();
        url_minuto = in.getStringExtra("url_json");
        estatus = in.getStringExtra("status");
        estatus_id = in.getStringExtra("status_id");
        crono_str = in.getStringExtra("crono");
        fecha = in.getStringExtra("fecha");
        image_1 = in.getStringExtra("image_1");
        image_2 = in.getStringExtra("image_2");
        nombre_1 = in.getStringExtra("nombre_1");
        nombre_2 = in.getStringExtra("nombre_2");
        goles_1 = in.getStringExtra("goles_1");
        goles_2 = in.getStringExtra("goles_2");
        stadio = in.getStringExtra("stadio");
        hora = in.getStringExtra("hora");

        // Status "0" is a match not yet started, so no minute badge is shown; otherwise crono_str
        // must be an integer minute, e.g. "37" gives getCronoImg(37), which returns the c40
        // drawable.
        if(estatus.equals("0")){
            crono_txt.setText("VS");
        }
        else{

            crono_txt.setText(crono_str);
            int minuto = Integer.parseInt(crono_str);
            int back = getCronoImg(minuto);
            crono_txt.setBackgroundResource(back);
        }
        imageLoader.DisplayImage(image_1, equipo1_img);
        imageLoader.DisplayImage(image_2, equipo2_img);
        nombre1_txt.setText(nombre_1);
        nombre2_txt.setText(nombre_2);
        goles1_txt.setText(goles_1);
        goles2_txt.setText(goles_2);
        stadio_txt.setText(stadio);
        hora_txt.setText(hora);

        tabLayout =(TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.viewpager_minuto);

        pb = (ProgressBar)findViewById(R.id.progressBar);

        // Started only after every view is bound, because callback and cargadecontenido write to
        // pb, crono_txt and the score views.
        callUrl();

        //Boton para agendar evento
        btnAgendar = (ImageView) findViewById(R.id.btnAgendar);
        btnAgendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.LogEvent(MinutoMinutoActivity.this, "JuneCup", "MinutoMinuto", "button_agendar_click");

                // Uses status_id from the Intent, which cargadecontenido never refreshes; only "0"
                // allows scheduling, with a date-time string such as fecha + " " + hora.
                if (estatus_id.trim().toLowerCase().equals("0"))
                    Utils.agendarEvento(
                        MinutoMinutoActivity.this,
                        fecha+" "+hora,
                        nombre_1+" "+nombre_2,
                        nombre_1+" vs "+nombre_2,
                        "JuneCup app");
                else{
                    Toast.makeText(MinutoMinutoActivity.this, "El juego ya inicio y no puede ser agendado", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Boton de compartir
        btnCompartir = (ImageView) findViewById(R.id.btnCompartir);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three status tests do not overlap and together cover every value: "0" not
                // started, "4" finished, anything else live. Exactly one share runs, and its label
                // is appended to the analytics event.
                String texto_compartir = "";
                String compartir_analitycs = "";

                if (estatus_id.trim().toLowerCase().equals("0")) {//Juego futuro
                    compartir_analitycs = "aun_no_comienza";
                    texto_compartir = getResources().getString(R.string.juego_noiniciado, nombre_1, nombre_2, fecha, hora);
                    Utils.compartir(MinutoMinutoActivity.this, texto_compartir);
                }

                if (!estatus_id.trim().toLowerCase().equals("0") && !estatus_id.trim().toLowerCase().equals("4")) {//Juego en Vivo o Comenzando
                    compartir_analitycs = "en_vivo";
                    texto_compartir = getResources().getString(R.string.juego_envivo, nombre_1, goles_1, nombre_2, goles_2, crono_str);
                    Utils.compartir(MinutoMinutoActivity.this, texto_compartir);
                }

                if (estatus_id.trim().toLowerCase().equals("4")) {//Juego finalizado
                    compartir_analitycs = "finalizado";
                    texto_compartir = getResources().getString(R.string.juego_finalizado, nombre_1, goles_1, nombre_2, goles_2);
                    Utils.compartir(MinutoMinutoActivity.this, texto_compartir);
                }

                Analytics.LogEvent(MinutoMinutoActivity.this, "JuneCup", "MinutoMinutoActivity", "button_compartir_click - " + compartir_analitycs);
            }
        });

    }

    private void callUrl() {
        try {
            // The bar is shown before the request; if the request cannot start, it is hidden again
            // here and, with no data loaded, cargadecontenido shows the toast2 message.
            pb.setVisibility(View.VISIBLE);
            // The fetched text, or the failure, is handed to callback on this activity.
            ConexionHTTP.getWebData(this, url_minuto, this);
        } catch (IOException e) {
            this.pb.setVisibility(View.GONE);
            cargadecontenido();
            e.printStackTrace();
        }

    }
    /**
     * Refreshes the header from jsondata. The fields are read in order, so if a key is missing the
     * JSONException leaves that field and the ones after it at their previous values. Only the
     * score and minute badge are redrawn; names, images, stadium and hour are stored but not shown
     * again.
     */
    public void cargadecontenido(){

        String text = this.getResources().getString(R.string.toast2);
        if(jsondata == null) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } else {
            try {
                jsondato = jsondata.getJSONObject("jsondata");
                nombre_1 = jsondato.getString("nombre_home");
                nombre_2 = jsondato.getString("nombre_visitante");
                goles_1 = jsondato.getString("gol_home");
                goles_2 = jsondato.getString("gol_visitante");
                image_1 = jsondato.getString("image_home");
                image_2 = jsondato.getString("image_visitante");
                stadio = jsondato.getString("estadio");
                hora = jsondato.getString("hora");
                crono_str = jsondato.getString("tiempo");
                // estatus now holds the response's status_id, replacing the Intent value used when
                // the screen opened.
                estatus = jsondato.getString("status_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same badge rule as in onCreate, e.g. tiempo "90" gives getCronoImg(90), which
            // returns the c90 drawable.
            if(estatus.equals("0")) {
                crono_txt.setText("VS");
            } else {
                crono_txt.setText(crono_str);
                int minuto = Integer.parseInt(crono_str);
                int back = this.getCronoImg(minuto);
                crono_txt.setBackgroundResource(back);
            }

            goles1_txt.setText(goles_1);
            goles2_txt.setText(goles_2);
        }
    }

    @Override
    public void callback(String data) {
        // The bar is hidden for every response, including rejected ones.
        pb.setVisibility(View.GONE);

        // Empty or null text, or any text containing "Exception", is ignored: the tabs stay
        // unbuilt and jsondata stays as it was.
        if(data!=null && !data.equals("") && data.indexOf("Exception") < 0){
            try {
                // Wraps the raw payload under the key "jsondata", e.g. {"gol_home":"1"} becomes
                // {"jsondata":{"gol_home":"1"}}; the payload must be a JSON object, because every
                // reader calls getJSONObject("jsondata").
                jsondata = new JSONObject("{\"jsondata\":"+data+"}");

                // Order matters: both lists must be in item before MakeTabs builds the pages; any
                // exception here is logged and the tabs are not built.
                cargadecontenido();
                cargadecoments();
                cargadestadisticas();

                MakeTabs();

            }catch (Exception e)
            {
                Log.e("Error",e.toString());
            }
        }
    }

    /**
     * Sets a new adapter on each call. The tab setup is posted to the TabLayout's message queue so
     * that it runs after the current UI work, then setupWithViewPager creates the tabs from the
     * adapter's page titles.
     */
    public void MakeTabs(){
        try {
            viewPager.setAdapter(new MyAdapter(getSupportFragmentManager(),item,tabs));

            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.getTabAt(select_tab).select();
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the play-by-play list under "comentarios", the key shared with the fragments through
     * item.
     */
    public void cargadecoments(){

        ArrayList<HashMap<String, String>> comentsList = parseMinutos(jsondata);
        item.put("comentarios",comentsList);
    }

    /**
     * Stores the single-entry statistics list under "estadisticas".
     */
    public void cargadestadisticas(){
        ArrayList<HashMap<String, String>> estadistList = parseEstadisticas(jsondata);
        item.put("estadisticas",estadistList);
    }

    /**
     * Reads seven counters each for "home" and "visitante" from the "estadisticas" object and
     * returns a list holding one map of 14 keys with _home and _visi suffixes. The map is added
     * only after every read succeeds, so any missing key returns an empty list.
     */
    public ArrayList<HashMap<String, String>> parseEstadisticas(JSONObject jsondata){
        ArrayList<HashMap<String, String>> estadisticasList = new ArrayList<>();
        JSONObject json,estadisticas,jsonhome,jsonvisi;
        String goleshome,golesvisi,remateshome,rematesvisi,tirohome,tirovisi,fuerahome,fueravisi,tarjeahome,tarjeavisi,tarjerojhome,tarjerojvisi,penaleshome,penalesvisi;
        try {
                json = jsondata.getJSONObject("jsondata");
                estadisticas = json.getJSONObject("estadisticas");
                jsonhome = estadisticas.getJSONObject("home");
                jsonvisi = estadisticas.getJSONObject("visitante");
                goleshome = jsonhome.getString("goles");
                remateshome = jsonhome.getString("remates");
                tirohome = jsonhome.getString("tiro_esquina");
                fuerahome = jsonhome.getString("fuera_juego");
                tarjeahome = jsonhome.getString("tarjetas_a");
                tarjerojhome = jsonhome.getString("tarjetas_r");
                penaleshome = jsonhome.getString("penales_fallados");

                golesvisi = jsonvisi.getString("goles");
                rematesvisi = jsonvisi.getString("remates");
                tirovisi = jsonvisi.getString("tiro_esquina");
                fueravisi = jsonvisi.getString("fuera_juego");
                tarjeavisi = jsonvisi.getString("tarjetas_a");
                tarjerojvisi = jsonvisi.getString("tarjetas_r");
                penalesvisi = jsonvisi.getString("penales_fallados");

                HashMap<String, String> map = new HashMap<>();

                map.put("goles_home",goleshome);
                map.put("goles_visi",golesvisi);
                map.put("remates_home",remateshome);
                map.put("remates_visi",rematesvisi);
                map.put("tiros_home",tirohome);
                map.put("tiros_visi",tirovisi);
                map.put("fuera_home",fuerahome);
                map.put("fuera_visi",fueravisi);
                map.put("tarjea_home",tarjeahome);
                map.put("tarjea_visi",tarjeavisi);
                map.put("tarjer_home",tarjerojhome);
                map.put("tarjer_visi",tarjerojvisi);
                map.put("penal_home",penaleshome);
                map.put("penal_visi",penalesvisi);

                estadisticasList.add(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return estadisticasList;
    }
    /**
     * Builds one map per element of "acts", with "compartir" set to "1". An empty array gives one
     * placeholder entry holding the sincomentarios text and "compartir" "0". On a JSONException,
     * the entries built before the failing element are still returned.
     */
    public ArrayList<HashMap<String, String>> parseMinutos(JSONObject jsondata){

        ArrayList<HashMap<String, String>> commentsList = new ArrayList<>();
        JSONObject json;
        JSONArray jdatos;
        try {
            json = jsondata.getJSONObject("jsondata");
            jdatos = json.getJSONArray("acts");

            for (int i = 0; i < jdatos.length(); i++) {
                JSONObject c = jdatos.getJSONObject(i);

                HashMap<String, String> map = new HashMap<>();

                map.put("comentario", c.getString("comentario"));
                map.put("imagen_jugada", c.getString("imagen_jugada"));
                map.put("minuto", c.getString("minuto"));
                map.put("compartir","1");

                commentsList.add(map);
            }

            // The placeholder keeps the list from being empty when the match has no plays yet.
            if(jdatos.length()<1){
                HashMap<String, String> map = new HashMap<>();
                map.put("comentario", getResources().getString(R.string.sincomentarios));
                map.put("imagen_jugada","");
                map.put("minuto", "");
                map.put("compartir","0");
                commentsList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commentsList;
    }

    /**
     * Maps a minute to a drawable looked up by name: 0 gives aros, and each five-minute band
     * rounds up to its upper bound, e.g. 47 falls in 46–50 and gives c50, 83 gives c85. Any minute
     * of 86 or more gives c90, and a negative minute leaves resID at 0. getIdentifier also returns
     * 0 if no drawable has that name.
     */
    public int getCronoImg(int a){
        int resID = 0;

        if(a == 0)
            resID = this.getResources().getIdentifier("aros", "drawable", this.getPackageName());
        if(a>=1&&a<=5)
            resID = this.getResources().getIdentifier("c5", "drawable", this.getPackageName());
        if(a>=6&&a<=10)
            resID = this.getResources().getIdentifier("c10", "drawable", this.getPackageName());
        if(a>=11&&a<=15)
            resID = this.getResources().getIdentifier("c15", "drawable", this.getPackageName());
        if(a>=16&&a<=20)
            resID = this.getResources().getIdentifier("c20", "drawable", this.getPackageName());
        if(a>=21&&a<=25)
            resID = this.getResources().getIdentifier("c25", "drawable", this.getPackageName());
        if(a>=26&&a<=30)
            resID = this.getResources().getIdentifier("c30", "drawable", this.getPackageName());
        if(a>=31&&a<=35)
            resID = this.getResources().getIdentifier("c35", "drawable", this.getPackageName());
        if(a>=36&&a<=40)
            resID = this.getResources().getIdentifier("c40", "drawable", this.getPackageName());
        if(a>=41&&a<=45)
            resID = this.getResources().getIdentifier("c45", "drawable", this.getPackageName());
        if(a>=46&&a<=50)
            resID = this.getResources().getIdentifier("c50", "drawable", this.getPackageName());
        if(a>=51&&a<=55)
            resID = this.getResources().getIdentifier("c55", "drawable", this.getPackageName());
        if(a>=56&&a<=60)
            resID = this.getResources().getIdentifier("c60", "drawable", this.getPackageName());
        if(a>=61&&a<=65)
            resID = this.getResources().getIdentifier("c65", "drawable", this.getPackageName());
        if(a>=66&&a<=70)
            resID = this.getResources().getIdentifier("c70", "drawable", this.getPackageName());
        if(a>=71&&a<=75)
            resID = this.getResources().getIdentifier("c75", "drawable", this.getPackageName());
        if(a>=76&&a<=80)
            resID = this.getResources().getIdentifier("c80", "drawable", this.getPackageName());
        if(a>=81&&a<=85)
            resID = this.getResources().getIdentifier("c85", "drawable", this.getPackageName());
        if(a>=86)
            resID = this.getResources().getIdentifier("c90", "drawable", this.getPackageName());

        return resID;
    }

    /**
     * Pager adapter that keeps references to the activity's item map and tab list rather than
     * copies of them.
     */
    class MyAdapter extends FragmentPagerAdapter {
        HashMap<String,ArrayList<HashMap<String, String>>> arr_datos;
        ArrayList<String> tabs;
        public MyAdapter(FragmentManager fm,HashMap<String, ArrayList<HashMap<String, String>>> arr,ArrayList<String> tabs1) {
            super(fm);
            arr_datos = arr;
            tabs = tabs1;

        }

        @Override
        public Fragment getItem(int position) {
            MinutoMinutoFragment f =  new MinutoMinutoFragment();
            f.Configurar(arr_datos,position,url_minuto);
            return f;
        }

        @Override
        public int getCount() {
            // Two titles are added in onCreate, so the pager has two pages.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }

    }
    @Override
    protected void onDestroy() {

        // Clears the anonymous listeners, which hold a reference to this activity, before the
        // activity is torn down.
        btnAgendar.setOnClickListener(null);
        btnCompartir.setOnClickListener(null);

        super.onDestroy();
    }
}
