/*
 * Builds scorer-list rows from maps: a map whose "header" value is "2" is a section label showing
 * only nombre_jugador, and any other map is a player row with name and number, position and team,
 * goals, and the team image loaded through ImageLoader. Each call inflates a new row.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.R;
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;

public class FU_GoleadoresAdapter extends BaseAdapter 
{
    private ArrayList<HashMap<String, String>> _data;
    
    private Activity _activity;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    
    public FU_GoleadoresAdapter(Activity activity, ArrayList<HashMap<String, String>> jData) 
    {
        _data=jData;
        _activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() 
    {
        return _data.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {

    	HashMap<String, String> hashdata = _data.get(position);
    	    	
    	Typeface roboto = Typeface.createFromAsset(_activity.getAssets(), "fonts/Roboto-Light.ttf");
    	    	
    	View vi = inflater.inflate(R.layout.fu_list_item_goleadores, null);
        TextView nombre_jugador = (TextView)vi.findViewById(R.id.jugador);
        nombre_jugador.setTypeface(roboto);
        
        // The constant comes first so a map with no "header" key counts as a player row instead of
        // throwing.
        if("2".equals(hashdata.get("header")))
        {
        	 // Label rows use the same layout, so their image, description and goals views keep
        	 // the layout's own contents.
        	 nombre_jugador.setText(hashdata.get("nombre_jugador"));
        
        }
        else
        {
        	
		    ImageView img = (ImageView) vi.findViewById(R.id.img);
		    
	        TextView descripcion = (TextView)vi.findViewById(R.id.descripcion);
	        descripcion.setTypeface(roboto);
	        TextView goles = (TextView)vi.findViewById(R.id.goles);
	        goles.setTypeface(roboto);
	        
	        // String concatenation turns a missing key into the text "null"; with numero 9 the
	        // line ends in " #9".
	        String info_jugador = hashdata.get("nombre_jugador") + " #" + hashdata.get("numero");
	        String info_descripcion = hashdata.get("posicion") + " - " + hashdata.get("nombre_equipo");
	        
	        nombre_jugador.setText(info_jugador);
	        descripcion.setText(info_descripcion);
	        goles.setText(hashdata.get("goles"));
	        
	
	        // An empty team image hides the view; "img_equipo" must be present on player rows,
	        // since a null value throws at equals.
	        if(hashdata.get("img_equipo").equals(""))
		    {
	        	img.setVisibility(View.GONE);
		    }
		    else
		    {
		    	imageLoader.DisplayImage(hashdata.get("img_equipo"), img);
		    }
		    
         }

        return vi;
    }
}
