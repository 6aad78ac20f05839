/*
 * Adapts a list of per-match statistics maps to a ListView, one row per map. getView inflates a
 * fresh row on each call, finds a home and a visitor TextView for each of seven statistics and
 * copies the matching pair of map values into them; convertView is not reused. getItem and
 * getItemId both return the position, so callers read row data from the list they passed in, not
 * from the adapter.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.R;
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;

public class FU_EstadisticaAdapter extends BaseAdapter 
{
    private Activity activity;
    
    String count = "0";
    // Con este hashmap, definimos un array que se utilizará para mostrar los valores
    // procedentes del ejemplo de esta clase.
    private ArrayList<HashMap<String, String>> data;
   
    private LayoutInflater inflater = null;
    
    public ImageLoader imageLoader;
            
    /**
     * Keeps the caller's list, not a copy; getCount and getView read it on every call, so its
     * current size and contents are what the list shows.
     */
    public FU_EstadisticaAdapter(Activity act, ArrayList<HashMap<String, String>> items ) 
    {
        activity = act;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());        
         
    }

    public int getCount() 
    {
        return data.size();
    }

    /**
     * Returns the position boxed as an Integer rather than the row's map.
     */
    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * position indexes straight into data, so it must be below getCount; a map missing a key gives
     * null for that value, which TextView shows as empty text.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	
            // Datos del elemento en la posición indicada
        	HashMap<String, String> lista = data.get(position);	
        
        	// Inflating with a null parent drops the layout root's own layout parameters; the
        	// ListView supplies default ones.
        	View vi = inflater.inflate(R.layout.fu_list_item_minuto_estadistica, null);
            
            TextView goleshome_txt = (TextView)vi.findViewById(R.id.golhome);
            TextView golesvisi_txt = (TextView)vi.findViewById(R.id.golvisi);
            TextView goltext = (TextView)vi.findViewById(R.id.goltext);
            
            TextView remateshome_txt = (TextView)vi.findViewById(R.id.remateshome);
            TextView rematesvisi_txt = (TextView)vi.findViewById(R.id.rematesvisi);
            TextView rematestext = (TextView)vi.findViewById(R.id.rematestext);
            
            // The "tiros" values go into the views with esquina ids, so layout id and map key
            // differ here.
            TextView tiroshome_txt = (TextView)vi.findViewById(R.id.esquinahome);
            TextView tirosvisi_txt = (TextView)vi.findViewById(R.id.esquinavisi);
            TextView esquinatext = (TextView)vi.findViewById(R.id.esquinatext);
            
            // Likewise the "fuera" values fill the adelantado views.
            TextView fuerahome_txt = (TextView)vi.findViewById(R.id.adelantadohome);
            TextView fueravisi_txt = (TextView)vi.findViewById(R.id.adelantadovisi);
            TextView adelantadotext = (TextView)vi.findViewById(R.id.adelantadotext);
            
            
            // Yellow cards use the "tarjea" keys and red cards the "tarjer" keys.
            TextView tarjeahome_txt = (TextView)vi.findViewById(R.id.tarjeamahome);
            TextView tarjeavisi_txt = (TextView)vi.findViewById(R.id.tarjeamavisi);
            TextView tarjeamatext = (TextView)vi.findViewById(R.id.tarjeamatext);            
            
            TextView tarjerhome_txt = (TextView)vi.findViewById(R.id.tarjerojahome);
            TextView tarjervisi_txt = (TextView)vi.findViewById(R.id.tarjerojavisi);
            TextView tarjerojatext = (TextView)vi.findViewById(R.id.tarjerojatext);           
            
            TextView penaleshome_txt = (TextView)vi.findViewById(R.id.penalhome);
            TextView penalesvisi_txt = (TextView)vi.findViewById(R.id.penalvisi);
            TextView penaltext = (TextView)vi.findViewById(R.id.penaltext);            
            
            
         // Agregamos información a la fila ya "inflada"  
            
            /*Asignamos goles*/
            goleshome_txt.setText(lista.get("goles_home"));
            // Each statistic is read as a home key and a visi key with the same prefix, e.g.
            // goles_home and goles_visi.
            golesvisi_txt.setText(lista.get("goles_visi"));
            
            /*Asignamos remates*/
            remateshome_txt.setText(lista.get("remates_home"));
            rematesvisi_txt.setText(lista.get("remates_visi"));
            
            /*Asignamos tiros*/
            tiroshome_txt.setText(lista.get("tiros_home"));
            tirosvisi_txt.setText(lista.get("tiros_visi"));
            
            /*Asignamos fuera de lugar*/
            fuerahome_txt.setText(lista.get("fuera_home"));
            fueravisi_txt.setText(lista.get("fuera_visi"));          
            
            /*Asignamos tarjetas amarillas*/
            tarjeahome_txt.setText(lista.get("tarjea_home"));
            tarjeavisi_txt.setText(lista.get("tarjea_visi"));

            /*Asignamos tarjetas rojas*/
            tarjerhome_txt.setText(lista.get("tarjer_home"));
            tarjervisi_txt.setText(lista.get("tarjer_visi"));
            
            /*Asignamos cobros penales*/
            penaleshome_txt.setText(lista.get("penal_home"));
            penalesvisi_txt.setText(lista.get("penal_visi"));            
            
            // The row is returned without being stored, so each scroll builds its views again from
            // the map.
            return vi;
            
    }
}
