/*
 * Shows a ranking list with one row per map: the participant's name, the accumulated points and,
 * when a Facebook id is present, a picture loaded through ImageLoader. Every getView inflates a
 * new row and ignores convertView, so no visibility or image state carries over between rows.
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
import s42.proyectos.mundialfutbolfree.lib.Utils;

public class FU_RankingAdapter extends BaseAdapter {
    private Activity _activity;
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> _data;
    public ImageLoader imageLoader;

    public FU_RankingAdapter(Activity activity, ArrayList<HashMap<String, String>> jData) {
        _data = jData;
        _activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Built from the application context, so the loader does not hold the activity.
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> hashdata = _data.get(position);
        Typeface roboto = Typeface.createFromAsset(_activity.getAssets(), "fonts/Roboto-Light.ttf");
        View vi = inflater.inflate(R.layout.fu_list_item_ranking, null);
        ImageView img = (ImageView) vi.findViewById(R.id.img);
        TextView nombre = (TextView) vi.findViewById(R.id.equipo);
        nombre.setTypeface(roboto);
        TextView pts = (TextView) vi.findViewById(R.id.pts);
        pts.setTypeface(roboto);
        nombre.setText(hashdata.get("nombre_participante"));
        pts.setText(hashdata.get("puntos_acumulados"));
        // An empty id_facebook hides the picture. Otherwise Utils builds the picture URL from the
        // id and DisplayImage fills the view. A missing key makes equals throw
        // NullPointerException.
        if (hashdata.get("id_facebook").equals(""))
        {
            img.setVisibility(View.GONE);
        }
        else
        {
            String url_img = Utils.getURLImageFacebook(hashdata.get("id_facebook"));
            imageLoader.DisplayImage(url_img, img);

        }
        return vi;
    }
}
