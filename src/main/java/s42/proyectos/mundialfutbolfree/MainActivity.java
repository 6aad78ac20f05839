/*
 * Main screen with a navigation drawer holding a user row, news, about and the leagues fetched
 * from the server, plus a toolbar spinner that picks one of five views for the chosen league.
 * onCreate wires the drawer and requests the menu JSON, passing this activity as the DataCallback.
 * callback stores the response and builds the drawer list; onResume rebuilds it from that stored
 * copy. Whichever build runs first while bCommit is true loads the first league and fills the
 * spinner. The fields opcionPantalla (spinner position), indexMenuIzquierdo (current league row)
 * and bCommit (first load still pending) are shared by the listeners and both loading paths.
 */
package s42.proyectos.mundialfutbolfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.GCM.GCMUtils;
import s42.proyectos.mundialfutbolfree.adapters.CustomSpinnerAdapter;
import s42.proyectos.mundialfutbolfree.adapters.MenuAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.URLs;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

public class MainActivity extends AppCompatActivity implements DataCallback {


    /**
     * Filled from UsuarioCache only when a user name is stored, then copied as "id_usuario" into
     * each league row built afterwards; stays empty otherwise.
     */
    private String g_id_usuario = "";
    /**
     * Id of the last row passed to cargarFragment, taken before any substitution of the fixed
     * rows.
     */
    private String g_id_deporte = "";
    /**
     * Spinner position selecting the league view in cargarFragment: 0 calendar, 1 standings, 2
     * ranking, 3 stadiums, 4 scorers, matching the order of the spinner list; kept when the league
     * changes.
     */
    private int opcionPantalla = 0;
    /**
     * Drawer position last acted on, compared in the click listener so a repeated tap reloads
     * nothing.
     */
    private int opcionMenuIzquierdo=5;
    /**
     * The five fixed rows (user, separator, news, about, separator) occupy positions 0 to 4, so 5
     * is the first league parsed from JSON.
     */
    private int valor_index_inicial=5;
    /**
     * True until the first fragment is loaded; afterwards rebuilding the drawer only refreshes the
     * list.
     */
    private boolean bCommit = true;
    private HashMap<String, String> indexMenuIzquierdo;
    private ArrayList arr_menu;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    FragmentManager mFragmentManager;
    PopupWindow changeSortPopUp;
    private Spinner spinner_nav;
    ListView lst_menu;
    AlmacenamientoLocal cache;
    ImageView logo;
    ImageView logo_centro;

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.iniciarSesion(this);

    }
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.cerrarSesion(this);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilding reads UsuarioCache again, so the user row shows the name saved after
        // returning from LoginActivity. On a first launch with a stored menu this run sees bCommit
        // true and loads the first league; the later server callback then only refreshes the list.
        if(lst_menu!=null) {
            String menu_principal = cache.getVariablePermanente("menu_principal");
            if (menu_principal != null) {
                cargarMenuIzquierdo(menu_principal);
                bCommit=false;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtener Spinners
        setContentView(R.layout.activity_main);
        spinner_nav = (Spinner) findViewById(R.id.spinner_nav);

        cache = new AlmacenamientoLocal(this);


        Analytics.LogEvent(this,"MainActivity");
        // Initializing Drawer Layout and ActionBarToggle
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.shitstuff);
        mFragmentManager = getSupportFragmentManager();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Ties the toolbar's drawer icon to the DrawerLayout; syncState draws the icon for the
        // current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  toolbar, R.string.app_name,
                R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        logo = (ImageView) findViewById(R.id.logo_header);
        logo.setAlpha(0.5f);

        //Obtener menu izquierdo
        logo_centro = (ImageView) findViewById(R.id.logo_centro);
        logo_centro.setAlpha(0.4f);


        lst_menu = (ListView) findViewById(R.id.lstNV);

        ListView.OnItemClickListener mListviewListener = new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Tapping the row that is already selected does nothing; the starting value 5
                // matches the league loaded by default. The user row replaces no screen, so it
                // opens the form on every tap and the chosen row stays.
                HashMap<String, String> item = (HashMap<String, String>) arr_menu.get(i);
                if ("90000".equals(item.get("id"))) {
                    mDrawerLayout.closeDrawers();
                    Intent miIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(miIntent);
                } else if(i!=opcionMenuIzquierdo) {
                    opcionMenuIzquierdo = i;
                    if (item.get("type") != "0") {

                        indexMenuIzquierdo = item;
                        mDrawerLayout.closeDrawers();

                        // News and about have no league views, so the spinner is hidden;
                        // cargarFragment makes it visible again.
                        if (item.get("id").equals("70000")) {
                            spinner_nav.setVisibility(View.GONE);
                            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                            NoticiasFragment f = new NoticiasFragment();
                            fragmentTransaction.replace(R.id.containerView, f).commit();
                        } else if (item.get("id").equals("80000")) {
                            spinner_nav.setVisibility(View.GONE);
                            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                            AcercaDeFragment f = new AcercaDeFragment();
                            fragmentTransaction.replace(R.id.containerView, f).commit();
                        } else {
                            // Rebuilds the spinner with the new league's name and keeps
                            // opcionPantalla, so switching leagues shows the same kind of view.
                            cargarFragment(indexMenuIzquierdo, true);
                        }
                    }
                }
            }

        };



        lst_menu.setOnItemClickListener(mListviewListener);

       // The reply arrives in callback(); an IOException is only printed, leaving the drawer to
       // the stored copy read in onResume.
       callUrl();
       // Registers only when no id has been stored, so it runs once per stored registration.
       if (GCMUtils.getRegistrationId(this).equals("")) {
           registrarGCM();
       }
       String menu_principal = null;



       if(false) {
           cargarMenuIzquierdo(menu_principal);
           bCommit=false;
       }


    }





    /**
     * Requests the league list, handing this activity to ConexionHTTP as the receiver of the
     * result.
     */
    private void callUrl(){
        try {
            ConexionHTTP.getWebData(getApplicationContext(), URLs.getMenu(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the device for push messages off the main thread, keeps the id and reports it to
     * the server with the user's favourites.
     */
    private void registrarGCM() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register is a blocking network call, hence the background thread; a failure
                    // is only printed and no id is stored, so the next onCreate tries again.
                    String regId = GoogleCloudMessaging.getInstance(context).register(GCMUtils.SENDER_ID);
                    GCMUtils.setRegistrationId(context, regId);
                    String favoritos = new UsuarioCache(context).getFavoritos();
                    // A null favourites value is sent as an empty string.
                    GCMUtils.registroServidor(context, regId, favoritos == null ? "" : favoritos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * One transaction is begun here and committed only by the branch matching opcionPantalla; a
     * value outside 0 to 4 commits nothing.
     */
    private void cargarFragment(HashMap<String,String> item,boolean cargarOpciones){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        Analytics.LogEvent(this,  "Deporte seleccionado", item.get("name"), item.get("name"));
        g_id_deporte = item.get("id");
        // The fixed rows carry no league data, so the first league row is used in their place,
        // e.g. an "80000" item becomes arr_menu.get(5). g_id_deporte has already taken the fixed
        // row's id.
        if(item.get("id").equals("90000") || item.get("id").equals("80000") || item.get("id").equals("70000")){
           //  Seleccionar una de las opcioes
            item= (HashMap<String,String>)arr_menu.get(valor_index_inicial);

        }
            spinner_nav.setVisibility(View.VISIBLE);
            if (opcionPantalla == 0) {

                FU_PronosticosCalendarioFragment f = new FU_PronosticosCalendarioFragment();
                f.Configurar(item);
                fragmentTransaction.replace(R.id.containerView, f).commit();
            }
            if (opcionPantalla == 1) {

                FU_PosicionesFragment f = new  FU_PosicionesFragment();
                f.Configurar(item);
                fragmentTransaction.replace(R.id.containerView, f).commit();
            }
        if (opcionPantalla == 2) {

            FU_RankingFragment f = new  FU_RankingFragment();
            // Ranking is the one view that also receives the league id as a separate argument.
            f.Configurar(item,item.get("id"));
            fragmentTransaction.replace(R.id.containerView, f).commit();
        }
        if (opcionPantalla == 3) {

            FU_EstadiosFragment f = new  FU_EstadiosFragment();
            f.Configurar(item);
            fragmentTransaction.replace(R.id.containerView, f).commit();
        }
        if (opcionPantalla == 4) {

            FU_GoleadoresFragment f = new  FU_GoleadoresFragment();
            f.Configurar(item);
            fragmentTransaction.replace(R.id.containerView, f).commit();
        }




        // False when the spinner itself triggers the load, so its adapter is not replaced during
        // its own selection; true rebuilds the options with the league name passed to the adapter.
        if(cargarOpciones) {
            ArrayList<String> list = new ArrayList<String>();


           list.add(getResources().getString(R.string.calendario));
           list.add(getResources().getString(R.string.posiciones));
           list.add(getResources().getString(R.string.ranking));
           list.add(getResources().getString(R.string.estadios));
           list.add(getResources().getString(R.string.goleadores));

            addItemsToSpinner(list, item.get("name"));
        }


    }

    /**
     * Row "type" values: "1" user, "0" separator, "3" fixed page, "2" league from the server.
     */
    private  void cargarMenuIzquierdo(String result){

        arr_menu = new ArrayList();

        /*Jugar Free*/
        HashMap<String,String>  tmp_map = new HashMap<>();
        tmp_map.put("type","1");
        tmp_map.put("id","90000");
        UsuarioCache usuario = new UsuarioCache(this);
        if(usuario.getNombre()!=null) {
            tmp_map.put("name", usuario.getNombre());
            g_id_usuario = usuario.getId();
        }
        else {
            tmp_map.put("name", getResources().getString( R.string.registro_usuario));
        }
        arr_menu.add(tmp_map);

        tmp_map = new HashMap<>();
        tmp_map.put("type","0");

        arr_menu.add(tmp_map);

        tmp_map = new HashMap<>();
        tmp_map.put("type","3");
        tmp_map.put("id","70000");
        tmp_map.put("name", getResources().getString(R.string.noticias) );
        arr_menu.add(tmp_map);

        /*acerca de*/

        tmp_map = new HashMap<>();
        tmp_map.put("type","3");
        tmp_map.put("id","80000");
        tmp_map.put("name", getResources().getString(R.string.acerca_de));

        arr_menu.add(tmp_map);



        tmp_map = new HashMap<>();
        tmp_map.put("type","0");

        arr_menu.add(tmp_map);

        try {
            // The server reply is a bare JSON array, wrapped under "leagues" so JSONObject can
            // parse it, e.g. "[{...}]" becomes {"leagues":[{...}]}.
            String strJson =   "{\"leagues\":" + result.trim() +"}";
            JSONObject json = new JSONObject(strJson);
            JSONArray jsondatos = json.getJSONArray("leagues");

            //Obtenemos el numero de objetos con length
            for(int j=0;j<jsondatos.length();j++){

                HashMap<String,String>  map = new HashMap<>();

                JSONObject c = jsondatos.getJSONObject(j);
                map.put("type","2");
                // getString throws when a key is missing; any such failure skips setting the
                // adapter and the first load, and is only printed.
                map.put("id",c.getString("id"));
                map.put("name",c.getString("name"));
                map.put("matchs",c.getString("matchs"));
                map.put("tables",c.getString("tables"));
                map.put("estadios",c.getString("estadios"));
                map.put("goleadores",c.getString("goleadores"));
                // The user id is copied in when the row is built, so a later login shows only
                // after the next rebuild.
                map.put("id_usuario",g_id_usuario);

                arr_menu.add(map);


            }

            MenuAdapter mAdapter = new MenuAdapter(this, arr_menu);
            lst_menu.setAdapter(mAdapter);

            // Only the first successful build loads a fragment, using the row at
            // valor_index_inicial; it is also stored as indexMenuIzquierdo for the spinner
            // listener.
            if(bCommit) {
                HashMap<String, String> item = (HashMap<String, String>) arr_menu.get(valor_index_inicial);
                indexMenuIzquierdo = item;
                cargarFragment(indexMenuIzquierdo, true);
                bCommit=false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces the spinner's adapter and listener each time; liga is handed to
     * CustomSpinnerAdapter with the option texts.
     */
    public void addItemsToSpinner(ArrayList<String> listItems,String liga) {

        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(getApplicationContext(), listItems,liga);
        spinner_nav.setAdapter(spinAdapter);
        // The selection is set to the current view, so the selection event the spinner delivers
        // for it finds position equal to opcionPantalla and reloads nothing.
        spinner_nav.setSelection(opcionPantalla);
        spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                if(opcionPantalla != position) {

                    opcionPantalla = position;
                    // Reloads the current league in the newly chosen view without rebuilding the
                    // spinner.
                    cargarFragment(indexMenuIzquierdo,false);

                }


            } /* end onItemSelected */

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }
    @Override
    public  void callback(String data){
       // Empty replies and any text containing "Exception" are dropped, so a failed request
       // neither overwrites the stored menu nor clears the drawer.
       if(data!=null && !data.equals("") && data.indexOf("Exception")<0) {
           // Stored permanently so onResume and later launches can build the drawer before or
           // without a network reply.
           cache.setVariablePermanente("menu_principal",data);
           cargarMenuIzquierdo(data);
       }
    }
}
