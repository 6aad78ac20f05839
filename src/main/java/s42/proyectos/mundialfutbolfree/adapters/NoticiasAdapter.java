/*
 * Backs a RecyclerView of news that mixes article rows with banner ad rows, choosing the kind from
 * each ListItem's getType. An ad row gets its own AdView, which is sized and loads its ad when the
 * holder is created, and binding leaves it alone. Article rows are filled by ViewHolder.setItem on
 * every bind. Tapping an article row opens NoticiasDetalleActivity with that row's image view and
 * map.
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

import s42.proyectos.mundialfutbolfree.NoticiasDetalleActivity;
import s42.proyectos.mundialfutbolfree.R;
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;
import s42.proyectos.mundialfutbolfree.lib.ListItem;

public class NoticiasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;
    private Activity _activity;
    private LayoutInflater inflater = null;
    private ArrayList<ListItem> _data;
    public ImageLoader imageLoader;

    public NoticiasAdapter(Activity activity, ArrayList<ListItem> jData) {
        _data = jData;
        _activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used as the view type, so it must be TYPE_NORMAL or TYPE_AD for
        // onCreateViewHolder to build a holder.
        return _data.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_NORMAL:
                View v = inflater.inflate(R.layout.noticias_list_item, parent, false);
                viewHolder = new ViewHolder(v);
                break;

            case TYPE_AD:
                // Each TYPE_AD holder gets its own AdView, built and loaded here, because a view
                // can sit in one holder only.
                AdView adview = new AdView(_activity);
                adview.setAdSize(AdSize.BANNER);
                adview.setAdUnitId(_activity.getString(R.string.banner_ad_unit_id));
                // The banner height in dp is converted to pixels by the screen density. Example:
                // 50 dp at density 2.0 gives Math.round(100.0) = 100 px.
                float scale = _activity.getResources().getDisplayMetrics().density;
                int adHeight = Math.round(AdSize.BANNER.getHeight() * scale);
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, adHeight);
                adview.setLayoutParams(params);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Only article rows are bound. An ad holder already loaded its ad at creation and has no
        // text fields for setItem to fill.
        switch (holder.getItemViewType()) {
            case TYPE_NORMAL:
                viewHolder.setItem(_activity, _data.get(position));
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView titulo;
        TextView descripcion;
        TextView fecha;
        ImageView junecup_logo;
        AdView AdMob;
        HashMap<String, String> item;

        ViewHolder(View itemView) {
            super(itemView);
            // An AdView item gets neither the click listener nor the article fields, so tapping an
            // ad never opens the detail screen.
            if (!(itemView instanceof AdView)) {
                itemView.setOnClickListener(this);
                img = (ImageView) itemView.findViewById(R.id.img);
                titulo = (TextView) itemView.findViewById(R.id.titulo);
                descripcion = (TextView) itemView.findViewById(R.id.descripcion);
                fecha = (TextView) itemView.findViewById(R.id.fecha);
                junecup_logo = (ImageView) itemView.findViewById(R.id.junecup_logo);
            } else {
                AdMob = (AdView) itemView.findViewById(R.id.adView);
            }
        }

        /**
         * Fills one article row from the item's map and keeps the map in item for onClick. The
         * fonts and logo alpha are applied again on each bind, and a missing "img" key makes
         * equals throw NullPointerException.
         */
        public void setItem(Activity act, ListItem listItem) {
            HashMap<String, String> hashdata = listItem.getItem();
            item = hashdata;
            Typeface roboto = Typeface.createFromAsset(act.getAssets(), "fonts/Roboto-Light.ttf");
            titulo.setTypeface(roboto);
            descripcion.setTypeface(roboto);
            fecha.setTypeface(roboto);
            titulo.setText(hashdata.get("title"));
            descripcion.setText(hashdata.get("description"));
            fecha.setText(hashdata.get("date_published"));
            junecup_logo.setAlpha(0.6f);
            if (hashdata.get("img").equals("")) {
                img.setBackgroundResource(R.drawable.placeholder);
                // A recycled row may still show, or be about to get, the previous article's image.
                Picasso.with(itemView.getContext()).cancelRequest(img);
                img.setImageDrawable(null);
            } else {
                // Picasso's into replaces any earlier request for the same view, so a recycled row
                // ends up showing this article's image, with the placeholder shown until it loads.
                Picasso.with(itemView.getContext())
                        .load(hashdata.get("img"))
                        .placeholder(R.drawable.placeholder)
                        .into(img);
            }

        }

        @Override
        public void onClick(View view) {
            // item is the map from the last setItem call, so a tap opens the article the row shows
            // now, passing the row's image view along with it.
            NoticiasDetalleActivity.launch((Activity) itemView.getContext(), view.findViewById(R.id.img), item);
        }
    }
}
