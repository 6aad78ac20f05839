/*
 * Feeds a list of date headers and match rows built from string maps, and lets the user type a
 * score prediction for each match that has not started. getView picks the header or match layout
 * from each map's "header" value. Match rows reuse a ViewHolder stored in the view's tag. For
 * editable games it attaches TextWatchers that write the typed values back into the same maps
 * under "p1" and "p", along with a "modificado" flag. Rows of started games get locked input
 * fields and lose their tag, so they are never recycled as match rows; the caller reads the
 * predictions from the list it passed in.
 */
package s42.proyectos.mundialfutbolfree.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import s42.proyectos.mundialfutbolfree.MinutoMinutoActivity;
import s42.proyectos.mundialfutbolfree.R;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;
import s42.proyectos.mundialfutbolfree.lib.LibFechas;
import s42.proyectos.mundialfutbolfree.lib.Utils;

public class FU_PronosticosJuegosAdapter extends BaseAdapter {
    private Activity _activity;
    private LayoutInflater inflater = null;
    /**
     * This is the caller's own list, kept by reference. The watchers set in getView write "p1",
     * "p" and "modificado" into these maps, so the caller sees each prediction in its list without
     * any copying back.
     */
    public ArrayList<HashMap<String, String>> _data;
    public ImageLoader imageLoader;
    private static final int DEFAULT_ID_VALUE_HOME = -1;
    private static final int DEFAULT_ID_VALUE_VISITOR = -1;
    private List<String> items = new ArrayList<String>();
    private int mHomeId = DEFAULT_ID_VALUE_HOME;
    private int mVisitorId = DEFAULT_ID_VALUE_VISITOR;

    public FU_PronosticosJuegosAdapter(Activity activity, ArrayList<HashMap<String, String>> jData) {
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
        // Returns the position boxed as an Integer, not the map; code that needs the row's data
        // reads _data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Each map needs every key read below. A missing "header" or "status_id" makes equals
        // throw NullPointerException before anything is shown.
        final HashMap<String, String> hashdata = _data.get(position);
        Typeface roboto = Typeface.createFromAsset(_activity.getAssets(), "fonts/Roboto-Light.ttf");
        // Header rows are inflated fresh on each call and are never tagged, so a recycled header
        // view always takes the inflate path of the match branch.
        if (hashdata.get("header").equals("1")) {
            vi = inflater.inflate(R.layout.fu_list_item_pronosticos_juegos_header, null);
            TextView header = (TextView) vi.findViewById(R.id.lblheader);
            header.setTypeface(roboto);
            String fecha = hashdata.get("fecha");
            String dia = LibFechas.diasselect(fecha);
            // The heading is the text LibFechas.diasselect returns for the date, a space, then the
            // date itself.
            header.setText(dia + " " + fecha);
        } else {
            ViewHolder holder;
            // a recycled header row, or a row locked for a started game, carries no holder, so it
            // is inflated anew
            if (convertView == null || convertView.getTag() == null) {
                vi = inflater.inflate(R.layout.fu_list_item_pronosticos_juegos, null);
                holder = new ViewHolder();
                holder.equipohome = (TextView) vi.findViewById(R.id.equipoHome);
                holder.equipohome.setTypeface(roboto);
                holder.equipovisit = (TextView) vi.findViewById(R.id.equipoVisitor);
                holder.equipovisit.setTypeface(roboto);
                holder.score_home = (TextView) vi.findViewById(R.id.carrerasHome);
                holder.pronostico_home = (EditText) vi.findViewById(R.id.pronosticosHome);
                holder.score_visitor = (TextView) vi.findViewById(R.id.carrerasVisitor);
                holder.pronostico_visitor = (EditText) vi.findViewById(R.id.pronosticosVisitor);
                holder.estadio = (TextView) vi.findViewById(R.id.estadiotext);
                holder.estadio.setTypeface(roboto);
                holder.id_calendario = (TextView) vi.findViewById(R.id.id_calendario);
                holder.hora = (TextView) vi.findViewById(R.id.horagame);
                holder.hora.setTypeface(roboto);
                holder.estatus = (TextView) vi.findViewById(R.id.estatusgame);
                holder.estatus.setTypeface(roboto);
                holder.img_Home = (ImageView) vi.findViewById(R.id.imgHome);
                holder.img_Visitor = (ImageView) vi.findViewById(R.id.imgVisitor);
                holder.img_envivo = (ImageView) vi.findViewById(R.id.envivo);
                holder.linea_transparente = (ImageView) vi.findViewById(R.id.transparent_line);
                holder.linea_transparente.setAlpha(0.3f);
                holder.vs = (TextView) vi.findViewById(R.id.vs);
                holder.vs.setTypeface(roboto);
                holder.btnAgendar = (ImageView) vi.findViewById(R.id.btn_agendar);
                holder.btnCompartir = (ImageView) vi.findViewById(R.id.btn_compartir);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // An empty URL hides the crest. Otherwise Picasso loads it into the reused ImageView
            // with a placeholder until it arrives, and setting VISIBLE undoes a GONE left by an
            // earlier row.
            if (hashdata.get("homeimg").equals("")) {
                holder.img_Home.setVisibility(View.GONE);
            } else {
                holder.img_Home.setVisibility(View.VISIBLE);
                Picasso.with(_activity.getApplicationContext())
                        .load(hashdata.get("homeimg"))
                        .placeholder(R.drawable.junecup)
                        .into(holder.img_Home);
            }
            if (hashdata.get("visitorimg").equals("")) {
                holder.img_Visitor.setVisibility(View.GONE);
            } else {
                holder.img_Visitor.setVisibility(View.VISIBLE);
                Picasso.with(_activity.getApplicationContext())
                        .load(hashdata.get("visitorimg"))
                        .placeholder(R.drawable.junecup)
                        .into(holder.img_Visitor);
            }
            holder.equipohome.setText(hashdata.get("home"));
            holder.equipovisit.setText(hashdata.get("visitor"));
            // The watchers capture this position and look up _data.get(i) each time they fire, so
            // they always write into this row's map.
            final int i = position;
            holder.score_home.setText(hashdata.get("gol_home"));
            holder.score_visitor.setText(hashdata.get("gol_visitor"));
            holder.vs.setText(hashdata.get("minutogame"));

            // Both button listeners are replaced on every bind and capture this row's map, so a
            // recycled view never acts on the row it showed before.
            holder.btnAgendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.LogEvent(_activity,"JuneCup","PronosticosFechaFragment","button_agendar_click");
                    // Only a status_id of "0", after trimming and lower-casing, can be scheduled.
                    // The call gets the date and time joined by a space, the two team names joined
                    // by a space, the same names joined by " vs ", and the app label.
                    if(hashdata.get("status_id").trim().toLowerCase().equals("0") ){
                        Utils.agendarEvento(_activity, hashdata.get("fecha") + " " + hashdata.get("hora"), hashdata.get("home") +" "+ hashdata.get("visitor"),hashdata.get("home")+" vs "+hashdata.get("visitor"), "JuneCup app");
                    }else{
                        Toast.makeText(_activity,"El juego ya inicio y no puede ser agendado",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.btnCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases on the trimmed status pick the text and analytics tag: "0" uses
                    // the not-started text, "4" the finished text with the score, and any other
                    // value the live text with the score and "crono". Example: an empty status_id
                    // is neither "0" nor "4", so it is shared with the live text and tagged
                    // "en_vivo".
                    String texto_compartir = "";
                    String compartir_analitycs = "";

                    if(hashdata.get("status_id").trim().toLowerCase().equals("0") ){
                        compartir_analitycs = "aun_no_comienza";
                        texto_compartir = _activity.getResources().getString(R.string.juego_noiniciado,hashdata.get("home"), hashdata.get("visitor"), hashdata.get("fecha"),hashdata.get("hora"));
                    }
                    if(!hashdata.get("status_id").trim().toLowerCase().equals("0") && !hashdata.get("status_id").trim().toLowerCase().equals("4")) {
                        compartir_analitycs = "en_vivo";
                        texto_compartir = _activity.getResources().getString(R.string.juego_envivo,hashdata.get("home"),hashdata.get("gol_home"),hashdata.get("visitor"), hashdata.get("gol_visitor"),hashdata.get("crono"));
                    }
                    if(hashdata.get("status_id").trim().toLowerCase().equals("4")){
                        compartir_analitycs = "finalizado";
                        texto_compartir = _activity.getResources().getString(R.string.juego_finalizado, hashdata.get("home"), hashdata.get("gol_home"), hashdata.get("visitor"),hashdata.get("gol_visitor"));
                    }
                    Utils.compartir(_activity,texto_compartir);
                    Analytics.LogEvent(_activity,"JuneCup","PronosticosFechaFragment","button_compartir_click - "+compartir_analitycs);
                }
            });
            // The watchers of the row this view showed before are dropped, so they write into no
            // other row's map.
            holder.pronostico_home.removeTextChangedListener(holder.watcher_home);
            holder.pronostico_visitor.removeTextChangedListener(holder.watcher_visitor);
            // Only an empty or "0" status gets the live-view click, the watchers and editable
            // fields; every other status goes to the locking branch.
            if (hashdata.get("status_id").equals("") || hashdata.get("status_id").equals("0")) {
                holder.img_envivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every extra is copied from this row's map as a string. The map's
                        // "estatus", "stadium" and "json" are sent under the keys "status",
                        // "stadio" and "url_json".
                        Intent in = new Intent(_activity, MinutoMinutoActivity.class);
                        in.putExtra("image_1",        hashdata.get("homeimg"));
                        in.putExtra("image_2",        hashdata.get("visitorimg"));
                        in.putExtra("nombre_1",       hashdata.get("home"));
                        in.putExtra("nombre_2",       hashdata.get("visitor"));
                        in.putExtra("goles_1",        hashdata.get("gol_home"));
                        in.putExtra("goles_2",        hashdata.get("gol_visitor"));
                        in.putExtra("status",         hashdata.get("estatus"));
                        in.putExtra("status_id",      hashdata.get("status_id"));
                        in.putExtra("fecha",          hashdata.get("fecha"));
                        in.putExtra("hora",           hashdata.get("hora"));
                        in.putExtra("stadio",         hashdata.get("stadium"));
                        in.putExtra("crono",          hashdata.get("crono"));
                        in.putExtra("url_json",       hashdata.get("json"));
                        _activity.startActivity(in);
                    }
                });
                // This watcher is attached before the setText calls at the end of getView. Binding
                // the row therefore fires it with the stored value, which leaves "modificado" as
                // it was.
                holder.pronostico_home.addTextChangedListener(holder.watcher_home = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // "modificado" changes only when the new text differs from the stored
                        // "p1": it becomes "1", or "0" if the text is empty. Example: "p1" is "2"
                        // and the user types "3", so "modificado" is "1" and "p1" becomes "3".
                        // Clearing the field stores "" and sets "modificado" to "0". The stored
                        // text set again, as binding does, changes nothing.
                        if (!_data.get(i).get("p1").equals(s.toString())) {
                            _data.get(i).put("modificado", "0");
                            if (!s.toString().equals("")) _data.get(i).put("modificado", "1");
                        }
                        // The text is stored on every change, whether or not "modificado" moved,
                        // so "p1" always matches what the field shows.
                        _data.get(i).put("p1", s.toString());
                    }
                });
                // Editable rows need a non-null "p" here, and "p1" for the home field, because
                // each watcher calls equals on the stored value.
                holder.pronostico_visitor.addTextChangedListener(holder.watcher_visitor = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // This is the same rule as the home watcher, applied to "p". Both fields
                        // share one "modificado" flag, so the last change decides it. Example:
                        // typing "1" at home sets it to "1", and then clearing a filled visitor
                        // field sets it to "0".
                        if (!_data.get(i).get("p").equals(s.toString())) {
                            _data.get(i).put("modificado", "0");
                            if (!s.toString().equals("")) _data.get(i).put("modificado", "1");
                        }
                        _data.get(i).put("p", s.toString());
                    }
                });

            } else {
                // The icon opens nothing for a started game, whichever row this view showed before.
                holder.img_envivo.setOnClickListener(null);

                // "minutobackground" must hold a drawable resource id written in decimal;
                // Integer.parseInt throws NumberFormatException on any other text.
                holder.vs.setBackgroundResource(Integer.parseInt(hashdata.get("minutobackground")));

                holder.pronostico_home.setBackgroundResource(R.drawable.fondoscore);
                holder.pronostico_visitor.setBackgroundResource(R.drawable.fondoscore);

                holder.pronostico_home.setTextColor(_activity.getResources().getColor(R.color.white));
                holder.pronostico_visitor.setTextColor(_activity.getResources().getColor(R.color.white));

                // Dropping the key listener, cursor and focus stops typing into the field. No
                // watcher is attached in this branch, so the setText calls at the end leave the
                // map untouched.
                holder.pronostico_home.setKeyListener(null);
                holder.pronostico_home.setCursorVisible(false);
                holder.pronostico_home.setPressed(false);
                holder.pronostico_home.setFocusable(false);
                holder.pronostico_home.setOnTouchListener(null);

                holder.pronostico_visitor.setKeyListener(null);
                holder.pronostico_visitor.setCursorVisible(false);
                holder.pronostico_visitor.setPressed(false);
                holder.pronostico_visitor.setFocusable(false);
                holder.pronostico_visitor.setOnTouchListener(null);
                // The lock cannot be undone, so this view is not handed back as a match row.
                vi.setTag(null);
            }

            // The fields get ids derived from the position. Example: row 3 gets 3, 53 and 5003.
            // The holder keeps direct references, so a later bind still reaches these views after
            // their layout ids are replaced.
            holder.pronostico_home.setId(position);
            holder.pronostico_visitor.setId(position + 50);
            holder.id_calendario.setText(hashdata.get("codigo42"));
            holder.id_calendario.setId(position + 5000);
            holder.pronostico_home.setText(hashdata.get("p1"));
            holder.pronostico_visitor.setText(hashdata.get("p"));
            holder.estadio.setText(hashdata.get("stadium"));
            holder.hora.setText(hashdata.get("hora"));
            holder.estatus.setText(hashdata.get("estatus"));
        }
        return vi;
    }

    /**
     * Stored in the tag of match rows. Besides the child views, it keeps the two current watchers,
     * so the next bind can remove them before attaching new ones.
     */
    class ViewHolder {
        TextView equipohome, equipovisit;
        TextView score_home;
        EditText pronostico_home;
        TextView score_visitor;
        EditText pronostico_visitor;
        TextView estadio;
        TextView id_calendario;
        TextView hora;
        TextView estatus;
        ImageView img_Home, img_Visitor, img_envivo, linea_transparente;
        TextView vs;
        ImageView btnAgendar;
        ImageView btnCompartir;
        TextWatcher watcher_home, watcher_visitor;
    }
}
