/*
 * Shows a match's minute-by-minute feed, one row per map with the minute, the comment and an icon.
 * The first getView for a row inflates the layout and tags it with a ViewHolder of its three
 * views; recycled rows take that holder back from the tag, so only the data is set again.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.R;

public class FU_MinutoAdapter extends BaseAdapter 
{
    private Activity activity;
        
    // Con este hashmap, definimos un array que se utilizará para mostrar los valores
    // procedentes del ejemplo de esta clase.
    private ArrayList<HashMap<String, String>> data;
    
    private LayoutInflater inflater = null;
            
    public FU_MinutoAdapter(Activity act, ArrayList<HashMap<String, String>> items ) 
    {
        activity = act;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
    }

    public int getCount() 
    {
        return data.size();
    }

    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ViewHolder Viewholder;
    
    	if(convertView == null)
    	{
	    	convertView = inflater.inflate(R.layout.fu_list_item_minuto, null);
	                
	        Viewholder = new ViewHolder();

	        Viewholder.minuto = (TextView)convertView.findViewById(R.id.minuto);
	        Viewholder.accion = (TextView)convertView.findViewById(R.id.accion);
	        Viewholder.status = (ImageView)convertView.findViewById(R.id.imgstatus);
		    
	        // Storing the holder in the tag is what lets the else branch skip the findViewById
	        // lookups for recycled rows.
	        convertView.setTag(Viewholder);
	        
    	}
    	else 
        {    		
    		Viewholder = (ViewHolder)convertView.getTag();
    	}
            
            // Declaro un objeto del tipo HashMap.
            
        // Datos del elemento en la posición indicada
    	HashMap<String, String> juego = data.get(position);

        //Definiendo a cual imagen estan relacionadas las jugadas
	    String aux = juego.get("imagen_jugada");
	    // The extension is cut off because drawable resource names have none: "x.png" becomes "x";
	    // a name with no dot stays whole, and a missing value throws on split.
	    String[] image = aux.split("\\.");	
	        
	    // getIdentifier returns 0 when no drawable has that name, and that 0 is what the view then
	    // receives.
	    int resID = activity.getResources().getIdentifier(image[0], "drawable", activity.getPackageName());
	        
	    Viewholder.status.setImageResource(resID);
	        
	    Viewholder.minuto.setText(juego.get("minuto"));
	    Viewholder.accion.setText(juego.get("comentario"));
        
        return convertView;
          
    }
    
    static class ViewHolder 
    { 
         TextView minuto;
         TextView accion;
         ImageView status;
    }
    
}
