/*
 * Feeds a RecyclerView of stadiums in which some rows are banner ads. Each ListItem reports its
 * own row type, which getItemViewType hands to onCreateViewHolder to build either an inflated
 * stadium row or a new AdView; onBindViewHolder then fills only stadium rows through
 * ViewHolder.setItem. A stadium row remembers the map it was bound to, and a tap passes that map
 * and the row's image to EstadiosDetalleActivity.launch.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.EstadiosDetalleActivity;
import s42.proyectos.mundialfutbolfree.R;
import s42.proyectos.mundialfutbolfree.lib.ListItem;

public class FU_EstadiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	//Vector que almacenara la informacion
    private ArrayList<ListItem> _data;
    
    private LayoutInflater inflater = null;
    
    /**
     * ListItem.getType must return one of these two values, since onCreateViewHolder builds a
     * holder only for them.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;
    
    private Activity _activity;
    
    //Constructor
    public FU_EstadiosAdapter(Activity activity, ArrayList<ListItem> jData) 
    {
        // Keeps the caller's list itself, not a copy, so the caller's later edits to it change
        // what getItemCount and binding see.
        _data=jData;
        _activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemCount() 
    {
        return _data.size();
    }
    
    /**
	 * Obtiene el tipo de fila que se va a utilizar
	 */
	@Override
	public int getItemViewType(int position) 
	{
		return _data.get(position).getType();
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
    	ViewHolder viewHolder = null;
    	 
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         
        switch (viewType) 
        {
        
            case TYPE_NORMAL:
                View v = inflater.inflate(R.layout.fu_list_item_estadios, parent, false);
                viewHolder = new ViewHolder(v);
                break;
                
            case TYPE_AD:

            	// Each ad row gets its own AdView, because a view can sit in one holder only; each
            	// one makes its own ad request.
    	           AdView adview = new AdView(_activity);
    	           adview.setAdSize(AdSize.BANNER);
    	           adview.setAdUnitId( _activity.getString(R.string.banner_ad_unit_id));
    	           
    	           // The banner height is in dp, so it is converted to pixels: 50 dp at density
    	           // 2.0 gives 100 px, and at 1.5 gives 75 px.
    	           final float scale = _activity.getResources().getDisplayMetrics().density;
    	   		   int height = Math.round(AdSize.BANNER.getHeight() * scale);
    	   		   AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
    	   		   adview.setLayoutParams(layoutParams);
    	           AdRequest adRequest = new AdRequest.Builder().build(); 
    	           adview.loadAd(adRequest);
    	    	
            	viewHolder = new ViewHolder(adview);
                break;
        }
        
        return viewHolder;
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
    {
    	ViewHolder viewHolder = (ViewHolder) holder;
    	switch (holder.getItemViewType()) 
    	{
			// Ad rows need no binding, because each AdView keeps the ad it loaded when made.
			case TYPE_NORMAL:
				// Binds the item at this adapter position; setItem stores its map so a later tap
				// sends the same stadium.
				viewHolder.setItem(_activity, _data.get(position));
				break;
			default:
				break;
		 }
    }
    
    //ViewHolder de cada fila de la lista
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener 
    {
    	/**
    	 * The map last bound by setItem; it stays null on ad rows, which never get a click
    	 * listener.
    	 */
    	HashMap<String, String> item;
        ImageView img;
        TextView nombre;
        TextView ciudad;
        TextView capacidad;
        TextView descripcion;
        AdView AdMob;
     
        ViewHolder(View itemView) 
        {
            super(itemView);
            
            // Only stadium rows look up their child views and take clicks, so ad holders leave
            // these fields null and must never reach setItem, which onBindViewHolder ensures by
            // binding TYPE_NORMAL only.
            if(!(itemView instanceof AdView))
            {
                itemView.setOnClickListener(this);
                img = (ImageView) itemView.findViewById(R.id.img);
                nombre = (TextView) itemView.findViewById(R.id.nombre);
                capacidad = (TextView) itemView.findViewById(R.id.capacidad);
                descripcion = (TextView) itemView.findViewById(R.id.descripcion);
                ciudad = (TextView) itemView.findViewById(R.id.ciudad);
            }
            else
            {
            	AdMob = (AdView)itemView.findViewById(R.id.adView);
            }
        }
        
        public void setItem(Activity act, ListItem ss)
	     {
	    	 HashMap<String, String> hashdata= ss.getItem();
	    	 item = hashdata;
	    	
	    	 Typeface roboto = Typeface.createFromAsset(act.getAssets(), "fonts/Roboto-Light.ttf");
	    	 
	    	 nombre.setTypeface(roboto);
	    	 ciudad.setTypeface(roboto);
	    	 capacidad.setTypeface(roboto);
	    	 descripcion.setTypeface(roboto);
	     	     	 
	    	 nombre.setText(hashdata.get("nombre"));
	    	 ciudad.setText(hashdata.get("ciudad"));
	    	 capacidad.setText(hashdata.get("capacidad"));
	    	 descripcion.setText(hashdata.get("descripcion_corta"));	 
	    	 
	    	 // An empty "img" value shows the placeholder as background with no image; the key
	    	 // must be present, since a missing key gives null and the equals call throws.
	    	 if(hashdata.get("img").equals(""))
			 {
	    		 img.setBackgroundResource(R.drawable.placeholder);
	    		 // A recycled row may still show, or be about to get, the previous stadium's image.
	    		 Picasso.with(itemView.getContext()).cancelRequest(img);
	    		 img.setImageDrawable(null);
			 }
			 else
			 {
				 // Picasso shows the placeholder until the download finishes, and a new request
				 // into the same view replaces any earlier one when the row is recycled.
				 Picasso.with(itemView.getContext()).load(hashdata.get("img")).placeholder(R.drawable.placeholder).into(img);
			 }
	    
	     }
        
		@Override
		public void onClick(View view) 
		{
			// The cast needs itemView's context to be an Activity; it is the RecyclerView's
			// context, taken through LayoutInflater.from(parent.getContext()). The row's image
			// view is passed to launch along with the stored map.
			EstadiosDetalleActivity.launch((Activity)itemView.getContext(), view.findViewById(R.id.img), item);
		}
    }
}
