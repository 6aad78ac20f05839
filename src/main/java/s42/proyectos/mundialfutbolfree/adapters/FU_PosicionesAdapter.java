/*
 * Builds standings rows from maps: a map whose "header" is "1" becomes a tournament title row from
 * its "torneo" value, and any other map becomes a team row. A team row shows name and points as
 * given and derives goal difference and games played from the numeric fields. A new row is
 * inflated on every call, choosing between two layouts.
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

public class FU_PosicionesAdapter extends BaseAdapter 
{
    private ArrayList<HashMap<String, String>> _data;
    
    private Activity _activity;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    
    public FU_PosicionesAdapter(Activity activity, ArrayList<HashMap<String, String>> jData) 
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
    	
        View vi;
        
        // Every map must carry a "header" value, since a missing one gives null and equals throws.
        if(hashdata.get("header").equals("1"))
        {
        	vi = inflater.inflate(R.layout.fu_list_item_posiciones_header, null);
	        TextView header = (TextView)vi.findViewById(R.id.lblheader);	
	        
	        header.setTypeface(roboto);
	        
	        String torneo = hashdata.get("torneo");
	    	
	    	header.setText(torneo);
        }
        else
        {
        	vi = inflater.inflate(R.layout.fu_list_item_posiciones, null);
        		        
		    ImageView img = (ImageView) vi.findViewById(R.id.img);
		    
		    TextView nombre = (TextView)vi.findViewById(R.id.equipo);
		    nombre.setTypeface(roboto);
		    
	        TextView pts = (TextView)vi.findViewById(R.id.pts);
	        pts.setTypeface(roboto);
	        TextView gd = (TextView)vi.findViewById(R.id.gd);
	        gd.setTypeface(roboto);
	        TextView wld = (TextView)vi.findViewById(R.id.wld);
	        wld.setTypeface(roboto);
	        TextView pj = (TextView)vi.findViewById(R.id.pj);
	        pj.setTypeface(roboto);
	        
	        nombre.setText(hashdata.get("name"));
	        pts.setText(hashdata.get("pts"));
	        
	        // Goal difference is gf minus ga: gf 5 and ga 2 show "3", gf 1 and ga 4 show "-3".
	        // Both must parse as integers or parseInt throws NumberFormatException.
	        int int_gd = Integer.parseInt(hashdata.get("gf")) - Integer.parseInt(hashdata.get("ga"));
	        
	        String txtgd = String.valueOf(int_gd);
	        
	        gd.setText(txtgd);
	        
	        // pg, pp and pd are shown joined by dashes, e.g. 3, 1 and 2 give "3-1-2".
	        String txtwld = hashdata.get("pg") + "-" + hashdata.get("pp") + "-" + hashdata.get("pd");
	        wld.setText(txtwld);
	        
	        
	        // Games played is the sum of the same three counts, so 3, 1 and 2 give 6.
	        int int_num1 = Integer.parseInt(hashdata.get("pg")) + Integer.parseInt(hashdata.get("pp"));
	        int int_pj = Integer.parseInt(hashdata.get("pd")) + int_num1;
	        
	        String txtpj = String.valueOf(int_pj);
	        
	        pj.setText(txtpj);
	
	        // An empty image hides the view, so such a team row keeps only its text columns.
	        if(hashdata.get("img").equals(""))
		    {
	        	img.setVisibility(View.GONE);
		    }
		    else
		    {
		    	imageLoader.DisplayImage(hashdata.get("img"), img);
		    }
        }
		    	        
        return vi;
    }
}
