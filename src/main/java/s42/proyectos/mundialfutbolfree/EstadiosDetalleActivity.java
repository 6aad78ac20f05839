/*
 * Shows one stadium's name, description, city and capacity, and animates its image from the tapped
 * list row. launch is the entry point: it copies the row's map values into intent extras, stores
 * the tapped view's drawable in the static IMG_Drawable and starts this activity with a scene
 * transition keyed by EXTRA_IMAGE. onCreate reads the extras back under the same keys, gives the
 * image the same transition name and chooses where the image comes from. onStart and onStop tie
 * the analytics session to the time the screen is visible.
 */
package s42.proyectos.mundialfutbolfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import s42.proyectos.mundialfutbolfree.lib.ImageLoader;

/**
 * Detail screen for one stadium. The text comes from intent extras and the image comes from the
 * static IMG_Drawable that launch sets, or from the image URL extra when there is none.
 */
public class EstadiosDetalleActivity extends AppCompatActivity {

    // Extras passed into the activity
    public static final String EXTRA_IMAGE = "DetailActivity:image";
    public static final String EXTRA_TITULO = "DetailActivity:nombre";
    public static final String EXTRA_DESCRIPCION = "DetailActivity:descripcion";
    public static final String EXTRA_CAPACIDAD = "DetailActivity:capacidad";
    public static final String EXTRA_CIUDAD = "DetailActivity:ciudad";
    /**
     * Static state handed from launch to onCreate; it keeps the last drawable set until the next
     * launch overwrites it.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadios_detalle);
        Analytics.LogEvent(this, "EstadiosDetalleActivity");

        // Set the transition name shared with the launching view on the image
        ImageView img = (ImageView) findViewById(R.id.img);
        // This name must match the one passed to makeSceneTransitionAnimation in launch, or the
        // image will not animate from the list row.
        ViewCompat.setTransitionName(img, EXTRA_IMAGE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("Estadios JuneCup");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The font is loaded from assets on every create and applied to all four text views below.
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        Intent in = getIntent();
        String titulo = in.getStringExtra(EXTRA_TITULO);
        String descripcion = in.getStringExtra(EXTRA_DESCRIPCION);
        String urlImagen = in.getStringExtra(EXTRA_IMAGE);
        String capacidad = in.getStringExtra(EXTRA_CAPACIDAD);
        String ciudad = in.getStringExtra(EXTRA_CIUDAD);

        TextView txtTitulo = (TextView) findViewById(R.id.nombre);
        txtTitulo.setText(titulo);
        txtTitulo.setTypeface(roboto);

        TextView txtDetalle = (TextView) findViewById(R.id.descripcion);
        // The description is parsed as HTML, so tags in the stadium text render as formatting and
        // are not shown literally.
        txtDetalle.setText(Html.fromHtml(descripcion));
        txtDetalle.setTypeface(roboto);

        TextView txtCiudad = (TextView) findViewById(R.id.ciudad);
        txtCiudad.setText(ciudad);
        txtCiudad.setTypeface(roboto);

        TextView txtCapacidad = (TextView) findViewById(R.id.capacidad);
        txtCapacidad.setText(capacidad);
        txtCapacidad.setTypeface(roboto);

        // Without a drawable from launch (a restored or otherwise started screen), the image is
        // loaded from its URL.
        if (IMG_Drawable == null) {
            new ImageLoader(this).DisplayImage(urlImagen, img);
        } else {
            img.setImageDrawable(IMG_Drawable);
        }
    }

    /**
     * transitionView must be an ImageView, because its drawable is read through a cast. map should
     * hold the keys img, nombre, descripcion, capacidad and ciudad; a missing key makes that extra
     * null.
     */
    public static void launch(Activity activity, View transitionView, HashMap<String, String> map) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE);
        Intent intent = new Intent(activity, EstadiosDetalleActivity.class);

        // Reusing the drawable already on screen lets the detail image appear during the
        // transition without waiting for a download.
        IMG_Drawable = ((ImageView) transitionView).getDrawable();

        intent.putExtra(EXTRA_IMAGE, map.get("img"));
        intent.putExtra(EXTRA_TITULO, map.get("nombre"));
        intent.putExtra(EXTRA_DESCRIPCION, map.get("descripcion"));
        intent.putExtra(EXTRA_CAPACIDAD, map.get("capacidad"));
        intent.putExtra(EXTRA_CIUDAD, map.get("ciudad"));

        // The options bundle carries the shared-element animation; the extras carry the text and
        // the image URL.
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
