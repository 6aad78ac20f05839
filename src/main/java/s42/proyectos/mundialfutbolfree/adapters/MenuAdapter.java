/*
 * Builds navigation menu rows from maps whose "type" picks the layout: "0" gives a bare separator,
 * "1" a title-only row, and any other value an icon row with a title. For icon rows, the numeric
 * "id" chooses the icon, falling back to a red triangle. A new view is inflated on each call and
 * convertView is ignored, so rows of different layouts never mix.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.R;

public class MenuAdapter extends BaseAdapter {
    private Activity _activity;
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> _data;

    public MenuAdapter(Activity activity, ArrayList<HashMap<String, String>> jData) {
        _data = jData;
        _activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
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
        View vi;
        String tipo = hashdata.get("type");
        // A missing "type" makes equals throw NullPointerException.
        if(tipo.equals("0"))
        {
            vi = inflater.inflate(R.layout.list_item_menu_separador,null);
        }else if(tipo.equals("1"))
        {
            vi = inflater.inflate(R.layout.list_item_menu_registro, null);
            TextView mnu_titulo = (TextView) vi.findViewById(R.id.mnu_titulo);
            mnu_titulo.setText(hashdata.get("name"));
        }
        else
        {
            vi = inflater.inflate(R.layout.list_item_menu, null);
            TextView mnu_titulo = (TextView) vi.findViewById(R.id.mnu_titulo);
            // Only icon rows get the Roboto Regular font; title-only rows keep the font from their
            // layout.
            Typeface roboto = Typeface.createFromAsset(_activity.getAssets(), "fonts/Roboto-Regular.ttf");
            mnu_titulo.setTypeface(roboto);
            ImageView img = (ImageView) vi.findViewById(R.id.img);
            Drawable ic;
            // "id" must be decimal text; Integer.parseInt throws NumberFormatException on anything
            // else, including a missing value.
            int id = Integer.parseInt(hashdata.get("id"));
            String titulo;
            // The getDrawable overload that takes a theme exists only from Lollipop (API 21) on,
            // so older devices use the one-argument form. The same split repeats for each icon
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ic = _activity.getResources().getDrawable(R.drawable.triangle_red,_activity.getTheme());
            }
            else
            {
                ic = _activity.getResources().getDrawable(R.drawable.triangle_red);
            }
            // Each match overwrites ic, and the three cases do not overlap, so at most one
            // replaces the default. Example: id 70000 gets ic_news, id 12 gets ic_soccer, and id
            // 1000 or -1 keeps triangle_red.
            if(id==70000)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_news, _activity.getTheme());
                }
                else
                {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_news);
                }
            }
            if(id==80000)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_about, _activity.getTheme());
                }
                else
                {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_about);
                }
            }
            if(id>=0 && id<=999)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_soccer, _activity.getTheme());
                }
                else
                {
                    ic = _activity.getResources().getDrawable(R.drawable.ic_soccer);
                }
            }
            img.setImageDrawable(ic);
            titulo = hashdata.get("name");
            mnu_titulo.setText(titulo);
        }
        return vi;
    }
}
