/*
 * Starts MainActivity under Robolectric with a two-league menu served by the test server. It
 * checks the drawer rows, the default calendar screen, and the requests each spinner screen makes.
 * It also checks that choosing another league from the drawer keeps the current screen but reloads
 * it for that league. The liga builder writes the menu entries, whose URLs decide which paths the
 * screens request.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConApp {

    static String liga(String id, String nombre) {
        String base = "http://liga.deportes.example/" + id;
        return "{\"id\":\"" + id + "\",\"name\":\"" + nombre + "\",\"matchs\":\"" + base + "/matchs\",\"tables\":\""
                + base + "/tables\",\"estadios\":\"" + base + "/estadios\",\"goleadores\":\"" + base + "/goleadores\"}";
    }

    @Test
    public void elMenuMuestraLasLigasYAbreElCalendarioDeLaPrimera() {
        servidor.responder("liga.deportes.example/api/json", "[" + liga("1", "Copa de Junio") + "," + liga("2", "Liga B") + "]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getApplication() instanceof JuneCupApp);

        ListView lst = main.findViewById(R.id.lstNV);
        Servidor.esperar(() -> lst.getAdapter() != null
                && main.getSupportFragmentManager().findFragmentById(R.id.containerView) != null);

        // Seven rows: five fixed entries (the two null titles are rows without an mnu_titulo view)
        // followed by one row per league.
        assertEquals(7, lst.getAdapter().getCount());
        String[] filas = {"Regístrate para jugar", null, "Noticias", "Acerca de", null, "Copa de Junio", "Liga B"};
        for (int i = 0; i < filas.length; i++) {
            TextView titulo = lst.getAdapter().getView(i, null, lst).findViewById(R.id.mnu_titulo);
            // A row without a title view is compared as null.
            assertEquals(filas[i], titulo == null ? null : titulo.getText().toString());
        }
        // With no choice made, the first league's calendar is what opens.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof FU_PronosticosCalendarioFragment);
        // Exactly one calendar request shows the screen loaded once, not again after the menu
        // arrived.
        assertTrue(servidor.consultas("liga.deportes.example/1/matchs").size() == 1);
        // the calendar's failed request (a 404 here) still hides its progress bar
        FU_PronosticosCalendarioFragment calendario = (FU_PronosticosCalendarioFragment) pantalla(main);
        Servidor.esperar(() -> calendario.pb.getVisibility() == View.GONE);
    }

    @Test
    public void elSpinnerCambiaDePantallaYOtraLigaConservaLaPantalla() {
        servidor.responder("liga.deportes.example/api/json", "[" + liga("1", "Copa de Junio") + "," + liga("2", "Liga B") + "]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Servidor.esperar(() -> pantalla(main) instanceof FU_PronosticosCalendarioFragment);

        Spinner spinner = main.findViewById(R.id.spinner_nav);
        Class<?>[] pantallas = {FU_PronosticosCalendarioFragment.class, FU_PosicionesFragment.class, FU_RankingFragment.class,
                FU_EstadiosFragment.class, FU_GoleadoresFragment.class};
        String[] pedidos = {"1/matchs", "1/tables", "api/ranking", "1/estadios", "1/goleadores"};
        // Runs from the last spinner position down to 0, so each selection differs from the one
        // showing; a forward run would start by selecting the calendar that already shows.
        for (int i = pantallas.length - 1; i >= 0; i--) {
            // Effectively final copy for use inside the lambda.
            int p = i;
            spinner.setSelection(p);
            // Each screen must both show and have reached its own path; the ranking path is shared
            // by all leagues and not under the league's base.
            Servidor.esperar(() -> pantallas[p].isInstance(pantalla(main)) && !servidor.consultas("liga.deportes.example/" + pedidos[p]).isEmpty());
        }

        spinner.setSelection(2);
        ListView lst = main.findViewById(R.id.lstNV);
        // Drawer row 6 is the second league, Liga B.
        lst.performItemClick(lst.getAdapter().getView(6, null, lst), 6, 6);
        // The ranking request now carries id_liga=2 with the first page (20 rows, skip 0), so the
        // screen was reloaded for the new league.
        Servidor.esperar(() -> servidor.consultas("liga.deportes.example/api/ranking").contains("id_liga=2&cantidad=20&skip=0")
                && spinner.getSelectedView() != null);
        assertTrue(pantalla(main) instanceof FU_RankingFragment);
        // The spinner's selected view has two text lines: the league name and the screen name.
        assertEquals("Liga B", ((TextView) spinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Ranking", ((TextView) spinner.getSelectedView().findViewById(android.R.id.text2)).getText().toString());
    }

    /**
     * The fragment currently in the main container.
     */
    static Fragment pantalla(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }
}
