/*
 * Feeds the toolbar spinner from a list of labels: the closed spinner draws the league name over
 * the selected label, both in white, and the open list draws each label alone. Positions double as
 * item ids.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import s42.proyectos.mundialfutbolfree.R;

/**
 * Adapter of the toolbar spinner: the closed spinner shows the league name over the chosen screen's
 * label, the open list shows the labels.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as passed, not copied; getCount and getItem read it at each call.
     */
    private ArrayList<String> items;
    private String liga;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items, String liga) {
        this.context = context;
        this.items = items;
        this.liga = liga;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new two-line row is inflated on every call; convertView is not reused.
        View vi = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView titulo = (TextView) vi.findViewById(android.R.id.text1);
        TextView opcion = (TextView) vi.findViewById(android.R.id.text2);
        // text1 holds the league name whatever the position.
        titulo.setText(liga);
        titulo.setTextColor(context.getResources().getColor(R.color.white));
        opcion.setText(items.get(position));
        opcion.setTextColor(context.getResources().getColor(R.color.white));
        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Uses the platform dropdown row, whose single text1 gets the label.
        View vi = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(items.get(position));
        return vi;
    }
}
