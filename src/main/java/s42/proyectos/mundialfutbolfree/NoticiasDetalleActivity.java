/*
 * Shows one news post full screen: title, HTML body and date from intent extras, and the image
 * handed over through a static drawable, with a button to share title and link. launch builds the
 * intent from a post map, stores the tapped image's drawable, and starts this activity with a
 * shared-element transition on that image. Analytics sessions open in onStart and close in onStop.
 */
package s42.proyectos.mundialfutbolfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.Utils;

public class NoticiasDetalleActivity extends AppCompatActivity {

    /**
     * Extra keys filled by launch and read in onCreate; EXTRA_IMAGE also serves as the transition
     * name on both sides so the image animates between screens.
     */
    public static final String EXTRA_TITULO = "DetailActivity:title";
    public static final String EXTRA_IMAGE = "DetailActivity:image";
    public static final String EXTRA_DESCRIPCION = "DetailActivity:description";
    public static final String EXTRA_LINK = "DetailActivity:link";
    public static final String EXTRA_FECHA = "DetailActivity:fecha";
    /**
     * Static handoff of the tapped image: written by launch before the activity starts and read in
     * onCreate; it keeps the last drawable until the next launch overwrites it.
     */
    public static Drawable IMG_Drawable = null;

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.iniciarSesion(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.cerrarSesion(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticiasdetalle);
        Analytics.LogEvent(this, "NoticiasDetalleActivity");

        final ImageView image = (ImageView) findViewById(R.id.img);
        // Must equal the name given to makeSceneTransitionAnimation in launch, or the shared image
        // does not animate.
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("Noticias June");
        // The up arrow runs the same path as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loaded from assets on each creation and applied to title, body and date.
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Intent in = getIntent();
        final String titulo = in.getStringExtra(EXTRA_TITULO);
        final String descripcion = in.getStringExtra(EXTRA_DESCRIPCION);
        final String imagen= in.getStringExtra(EXTRA_IMAGE);
        final String link= in.getStringExtra(EXTRA_LINK);
        final String f_publicada = in.getStringExtra(EXTRA_FECHA);

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(titulo);

        txtTitulo.setTypeface(roboto);

        TextView txtDetalle = (TextView) findViewById(R.id.descripcion);
        // The body is post HTML, so it is rendered as styled text rather than shown with raw tags.
        txtDetalle.setText(Html.fromHtml(descripcion));
        txtDetalle.setTypeface(roboto);

        TextView fecha = (TextView) findViewById(R.id.fecha);
        fecha.setTypeface(roboto);
        fecha.setText(f_publicada);

        ImageView logo = (ImageView) findViewById(R.id.junecup_logo);
        logo.setAlpha(0.5f);

        final FloatingActionButton btn_compartir = (FloatingActionButton) findViewById(R.id.btn_compartir);
        btn_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the title and link joined by one space.
                Utils.compartir(NoticiasDetalleActivity.this, titulo +" "+link);
            }
        });

        ImageView img = (ImageView)findViewById(R.id.img);
        // The image is shown from the handed-over drawable rather than loaded again from the
        // EXTRA_IMAGE value.
        img.setImageDrawable(IMG_Drawable);
    }

    /**
     * Copies the post map's "smartphone_promoted", "title", "content", "link_url" and
     * "date_published" values into extras; a key absent from the map gives a null extra.
     * transitionView is cast to ImageView, so it must be one.
     */
    public static void launch(Activity activity, View transitionView, HashMap<String, String> map) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                transitionView, NoticiasDetalleActivity.EXTRA_IMAGE);

        Intent intent = new Intent(activity, NoticiasDetalleActivity.class);
        IMG_Drawable = ((ImageView)transitionView).getDrawable();
        intent.putExtra(EXTRA_IMAGE, map.get("smartphone_promoted"));
        intent.putExtra(EXTRA_TITULO, map.get("title"));
        intent.putExtra(EXTRA_DESCRIPCION, map.get("content"));
        intent.putExtra(EXTRA_LINK, map.get("link_url"));
        intent.putExtra(EXTRA_FECHA, map.get("date_published"));

        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

}
