/*
 * Tests the live-match screen. It is reached from the calendar's single game 302, or built
 * directly from intent extras, and fed a JSON feed from the test server. It checks the header, the
 * play list and statistics pages, pull-to-refresh, sharing, refused scheduling and the clock
 * images for given minutes. Each test starts with the menu and calendar replies set in servir.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinutoMinutoTest extends ConApp {
    /**
     * Path of the live feed for game 302.
     */
    static final String FEED = "liga.deportes.example/minuto/302";

    @Before
    public void servir() {
        servidor.responder("liga.deportes.example/api/json", "[" + MainActivityTest.liga("1", "Copa de Junio") + "]");
        // One game with id 302, so the first calendar row opens this feed.
        servidor.responder("liga.deportes.example/1/matchs", "[" + CalendarioTest.partido("302", CalendarioTest.fecha(0), "1", "60", "C", "1", "D", "0") + "]");
    }

    /**
     * Builds a feed with the given plays: C beats D 2–0 at minute 67 with status_id 1. The
     * visitor's stats reuse the team template, and replace swaps "7" for "4"; only the shots value
     * is "7", so visitor shots are 4.
     */
    static String feed(String acts) {
        String equipo = "{\"goles\":\"%s\",\"remates\":\"7\",\"tiro_esquina\":\"3\",\"fuera_juego\":\"1\",\"tarjetas_a\":\"2\",\"tarjetas_r\":\"0\",\"penales_fallados\":\"0\"}";
        return "{\"nombre_home\":\"C\",\"nombre_visitante\":\"D\",\"gol_home\":\"2\",\"gol_visitante\":\"0\",\"image_home\":\"\",\"image_visitante\":\"\","
                + "\"estadio\":\"Estadio Uno\",\"hora\":\"03:00 p.m.\",\"tiempo\":\"67\",\"status_id\":\"1\",\"acts\":[" + acts + "],"
                + "\"estadisticas\":{\"home\":" + String.format(equipo, "2") + ",\"visitante\":" + String.format(equipo, "0").replace("\"7\"", "\"4\"") + "}}";
    }

    /**
     * A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Until that
     * page and its view exist this returns null, which the waits below rely on.
     */
    static ListView lista(MinutoMinutoActivity partido, int pestana) {
        Fragment f = partido.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_minuto + ":" + pestana);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lstminuto);
    }

    @Test
    public void elPartidoEnVivoMuestraJugadasYEstadisticas() throws Exception {
        servidor.responder(FEED, feed("{\"comentario\":\"Gol de C\",\"imagen_jugada\":\"ic_soccer.png\",\"minuto\":\"67'\"},"
                + "{\"comentario\":\"Comienza el partido\",\"imagen_jugada\":\"aros.png\",\"minuto\":\"1'\"}"));
        MainActivity[] main = new MainActivity[1];
        // The array receives the main activity built by the helper, for reading its started
        // intents afterwards.
        FU_PronosticosFechasFragment fecha = CalendarioTest.abrirCalendario(main);
        fecha.lst.performItemClick(fecha.lst.getChildAt(0), 0, 0);
        MinutoMinutoActivity partido = Robolectric.buildActivity(MinutoMinutoActivity.class, shadowOf(main[0]).getNextStartedActivity()).setup().get();
        TextView golHome = partido.findViewById(R.id.golHome);
        assertEquals("C", ((TextView) partido.findViewById(R.id.equipoHome)).getText().toString());
        assertEquals("Estadio Uno", ((TextView) partido.findViewById(R.id.estadio)).getText().toString());

        // The header score only counts once the feed is loaded, so the wait is on the play list.
        Servidor.esperar(() -> lista(partido, 0) != null && lista(partido, 0).getChildCount() == 2);
        assertEquals("2", golHome.getText().toString());
        // The centre label shows the minute from the feed, 67, instead of a vs marker.
        assertEquals("67", ((TextView) partido.findViewById(R.id.vs)).getText().toString());
        TabLayout tabs = partido.findViewById(R.id.tabs);
        assertEquals("Minuto a minuto", tabs.getTabAt(0).getText().toString());
        assertEquals("Estadísticas", tabs.getTabAt(1).getText().toString());

        ListView jugadas = lista(partido, 0);
        View gol = jugadas.getChildAt(0);
        assertEquals("67'", ((TextView) gol.findViewById(R.id.minuto)).getText().toString());
        assertEquals("Gol de C", ((TextView) gol.findViewById(R.id.accion)).getText().toString());
        // The play's image name "ic_soccer.png" maps to the drawable of the same name without its
        // extension.
        assertEquals(R.drawable.ic_soccer, shadowOf(((ImageView) gol.findViewById(R.id.imgstatus)).getDrawable()).getCreatedFromResId());
        // Tapping a play shares the minutoshare text made of its comment and minute.
        jugadas.performItemClick(gol, 0, 0);
        Intent compartir = shadowOf(partido).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(partido.getString(R.string.minutoshare, "Gol de C", "67'"), compartir.getStringExtra(Intent.EXTRA_TEXT));

        Servidor.esperar(() -> lista(partido, 1) != null && lista(partido, 1).getChildCount() == 1);
        View estadisticas = lista(partido, 1).getChildAt(0);
        assertEquals("7", ((TextView) estadisticas.findViewById(R.id.remateshome)).getText().toString());
        assertEquals("4", ((TextView) estadisticas.findViewById(R.id.rematesvisi)).getText().toString());
        assertEquals("2", ((TextView) estadisticas.findViewById(R.id.golhome)).getText().toString());

        // pull-to-refresh reloads the feed: now without plays; the buttons use the feed's score
        servidor.responder(FEED, feed(""));
        // The swipe is done on the list's parent, the refresh container.
        CalendarioTest.deslizar(((View) jugadas.getParent()));
        // A second request, and a single row left once the play list is empty.
        Servidor.esperar(() -> servidor.consultas(FEED).size() == 2 && jugadas.getAdapter().getCount() == 1);
        // An empty play list shows one sincomentarios message row.
        assertEquals(partido.getString(R.string.sincomentarios), ((TextView) jugadas.getAdapter().getView(0, null, jugadas).findViewById(R.id.accion)).getText().toString());

        partido.findViewById(R.id.btnCompartir).performClick();
        Intent envivo = shadowOf(partido).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text takes teams, score and minute from the feed (2–0 at 67), not from the
        // intent.
        assertEquals(partido.getString(R.string.juego_envivo, "C", "2", "D", "0", "67"), envivo.getStringExtra(Intent.EXTRA_TEXT));
        partido.findViewById(R.id.btnAgendar).performClick();
        // A game already started cannot be scheduled.
        assertEquals("El juego ya inicio y no puede ser agendado", ShadowToast.getTextOfLatestToast());

        // a feed that fails (a 404 here) still hides the progress bar
        MinutoMinutoActivity sinFeed = Robolectric.buildActivity(MinutoMinutoActivity.class,
                new Intent(partido.getIntent()).putExtra("url_json", "http://liga.deportes.example/minuto/999")).setup().get();
        // The 999 feed has no reply set, so the request fails.
        Servidor.esperar(() -> sinFeed.pb.getVisibility() == View.GONE);
    }

    @Test
    public void elCronoAvanzaDeCincoEnCincoMinutos() {
        servidor.responder(FEED, feed(""));
        // Builds the screen straight from extras, without the calendar, for a game at minute 0.
        Intent extras = new Intent().putExtra("status", "st1").putExtra("status_id", "1").putExtra("crono", "0").putExtra("url_json", "http://" + FEED);
        MinutoMinutoActivity partido = Robolectric.buildActivity(MinutoMinutoActivity.class, extras).setup().get();
        FU_PronosticosFechasFragment fecha = new FU_PronosticosFechasFragment();
        // A calendar fragment added without a view, just to call its getCronoImg.
        partido.getSupportFragmentManager().beginTransaction().add(fecha, "fecha").commitNow();

        // The images step by five minutes, rounding up: 1 to 5 give c5, 6 gives c10, 37 gives c40,
        // 85 stays c85. From 86 on the image stays c90, and -1 gives no image. At 0 the match
        // screen shows aros while the calendar row shows c5.
        int[] minutos = {-1, 0, 1, 5, 6, 37, 85, 86, 130};
        String[] partidoImg = {null, "aros", "c5", "c5", "c10", "c40", "c85", "c90", "c90"};
        String[] filaImg = {null, "c5", "c5", "c5", "c10", "c40", "c85", "c90", "c90"};
        for (int i = 0; i < minutos.length; i++) {
            assertEquals(nombre(partido, partidoImg[i]), partido.getCronoImg(minutos[i]));
            assertEquals(nombre(partido, filaImg[i]), fecha.getCronoImg(minutos[i]));
        }
    }

    /**
     * Resource id of the named drawable, or 0 when none is expected.
     */
    static int nombre(MinutoMinutoActivity a, String drawable) {
        return drawable == null ? 0 : a.getResources().getIdentifier(drawable, "drawable", a.getPackageName());
    }
}
