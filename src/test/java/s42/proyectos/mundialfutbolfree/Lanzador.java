package s42.proyectos.mundialfutbolfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as its users meet it, on the stand-in server (README: "Run the app"): the server
 * listens at the setting http.proxyPort, MainActivity starts, and once the menu and the first
 * screen have loaded the drawer's rows and the open screen's rows are printed and the window is
 * drawn to target/junecup.png (and, with the drawer open, target/junecup-menu.png).
 * Not part of the tests: surefire runs it only when asked for with -Dtest=Lanzador.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rES-w360dp-h640dp-xhdpi")
public class Lanzador {

    @Test
    public void iniciar() throws Exception {
        StubServer servidor = StubServer.start(Integer.getInteger("http.proxyPort", 8089), Paths.get("stubs", "data"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView menu = main.findViewById(R.id.lstNV);
            ViewGroup pantalla = main.findViewById(R.id.containerView);
            Servidor.esperar(() -> menu.getAdapter() != null && !filas(pantalla).isEmpty());
            // scrolling (the pager to the open tab) moves on as the window is drawn
            for (int i = 0; i < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                dibujar(main.getWindow().getDecorView(), "target/junecup.png");
            }
            System.out.println("== Menú");
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                System.out.println(String.join(" | ", textos(menu.getAdapter().getView(i, null, menu))));
            }
            System.out.println("== " + main.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass().getSimpleName());
            for (String fila : filas(pantalla)) {
                System.out.println(fila);
            }
            ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
            Servidor.esperar(() -> true);
            dibujar(main.getWindow().getDecorView(), "target/junecup-menu.png");
            System.out.println("== target/junecup.png, target/junecup-menu.png");
        } finally {
            servidor.stop();
        }
    }

    /** The rows of the lists shown in v, one line each. */
    static List<String> filas(View v) {
        List<String> filas = new ArrayList<>();
        if (v instanceof ListView && v.isShown() && enPantalla(v)) {
            for (int i = 0; i < ((ListView) v).getChildCount(); i++) {
                filas.add(String.join(" | ", textos(((ListView) v).getChildAt(i))));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                filas.addAll(filas(((ViewGroup) v).getChildAt(i)));
            }
        }
        return filas;
    }

    /** Pages of a ViewPager other than the current one lie beside the screen. */
    static boolean enPantalla(View v) {
        int x = 0;
        for (View h = v; h.getParent() instanceof View; h = (View) h.getParent()) {
            x += h.getLeft() - ((View) h.getParent()).getScrollX();
        }
        return x >= 0 && x < v.getRootView().getWidth();
    }

    static List<String> textos(View v) {
        List<String> textos = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            textos.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return textos;
    }

    static void dibujar(View ventana, String archivo) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
