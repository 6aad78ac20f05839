/*
 * Drives MainActivity's calendar screen against replies set on the server: one league, then per
 * test a list of games dated relative to today. The tests check how games group into date tabs and
 * which tab opens, how stored predictions show and which edits are sent, sign-out and refresh, and
 * each row's share, calendar and live-game actions. Helpers build game JSON, open the calendar,
 * wait for the current tab's list and reach row inputs by child position.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import s42.proyectos.mundialfutbolfree.adapters.FU_PronosticosJuegosAdapter;
import s42.proyectos.mundialfutbolfree.callback.FU_PronosticosCallBack;
import s42.proyectos.mundialfutbolfree.lib.LibFechas;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

@RunWith(RobolectricTestRunner.class)
public class CalendarioTest extends ConApp {

    @Before
    public void servir() {
        servidor.responder("liga.deportes.example/api/json", "[" + MainActivityTest.liga("1", "Copa de Junio") + "]");
    }

    /**
     * Today plus dias days as dd/MM/yyyy, the date form the games carry; fecha(-1) is yesterday.
     */
    static String fecha(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Builds one game's JSON; in these tests status_id 0 is not started, 1 live and 4 finished,
     * the fixed hora is what the calendar event's start is checked against, and json becomes the
     * live page URL.
     */
    static String partido(String id, String fecha, String statusId, String crono, String home, String golHome, String visi, String golVisi) {
        return "{\"id\":\"" + id + "\",\"date\":\"" + fecha + "\",\"hora\":\"03:00 p.m.\",\"stadium\":\"Estadio Uno\",\"crono\":\"" + crono
                + "\",\"status\":\"st" + statusId + "\",\"status_id\":\"" + statusId + "\",\"fase\":\"Grupo A\",\"json\":\"http://liga.deportes.example/minuto/" + id
                + "\",\"homeTeam\":{\"id\":\"1\",\"name\":\"" + home + "\",\"sname\":\"H\",\"imagen\":\"\",\"goles\":\"" + golHome
                + "\"},\"visitorTeam\":{\"id\":\"2\",\"name\":\"" + visi + "\",\"sname\":\"V\",\"imagen\":\"\",\"goles\":\"" + golVisi + "\"}}";
    }

    /** Starts the app and waits for the first league's calendar and the open date tab's games. */
    static FU_PronosticosFechasFragment abrirCalendario(MainActivity[] main) {
        // main[0] hands the activity back to the caller, since the method's result is the
        // fragment; setup() runs create, start, resume and makes it visible.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the open tab has laid out at least one row, not merely until it exists.
        Servidor.esperar(() -> fechaAbierta(main[0]) != null && fechaAbierta(main[0]).lst.getChildCount() > 0);
        return fechaAbierta(main[0]);
    }

    static FU_PronosticosFechasFragment fechaAbierta(MainActivity main) {
        Fragment cal = main.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // Null until the container holds the calendar and its pager has an adapter, so callers can
        // poll.
        if (!(cal instanceof FU_PronosticosCalendarioFragment) || ((FU_PronosticosCalendarioFragment) cal).viewPager.getAdapter() == null) {
            return null;
        }
        int pos = ((FU_PronosticosCalendarioFragment) cal).viewPager.getCurrentItem();
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // the item id, which by default is the position.
        return (FU_PronosticosFechasFragment) cal.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pos);
    }

    @Test
    public void unaPestanaPorFechaYSeAbreLaMasCercanaAHoy() {
        // Games on days -5, -1, -1, +1 and +3 give four distinct dates, so four tabs: 0 is -5, 1
        // is -1 with games 2 and 3, 2 is +1, 3 is +3; today has none.
        servidor.responder("liga.deportes.example/1/matchs", "[" + partido("1", fecha(-5), "4", "90", "A", "1", "B", "0") + ","
                + partido("2", fecha(-1), "4", "90", "C", "2", "D", "2") + "," + partido("3", fecha(-1), "4", "90", "E", "0", "F", "1") + ","
                + partido("4", fecha(1), "0", "0", "G", "0", "H", "0") + "," + partido("5", fecha(3), "0", "0", "I", "0", "J", "0") + "]");
        MainActivity[] main = new MainActivity[1];
        FU_PronosticosFechasFragment abierta = abrirCalendario(main);

        FU_PronosticosCalendarioFragment calendario = (FU_PronosticosCalendarioFragment) MainActivityTest.pantalla(main[0]);
        TabLayout tabs = calendario.tabLayout;
        assertEquals(4, tabs.getTabCount());
        SimpleDateFormat titulo = new SimpleDateFormat("E d MMM", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        assertEquals(titulo.format(c.getTime()), tabs.getTabAt(1).getText().toString());
        // yesterday and tomorrow are as near: the earlier tab wins
        assertEquals(1, tabs.getSelectedTabPosition());
        // Yesterday's tab lists both of its games.
        assertEquals(2, abierta.lst.getAdapter().getCount());

        // the tab's view is made again two tabs away and back; its progress bar stays hidden
        View vista = abierta.getView();
        // Two pages away is past ViewPager's default of one page kept on each side, so page 1's
        // view is destroyed; the waits see it go and a new one made.
        calendario.viewPager.setCurrentItem(3, false);
        Servidor.esperar(() -> abierta.getView() == null);
        calendario.viewPager.setCurrentItem(1, false);
        Servidor.esperar(() -> abierta.getView() != null && abierta.getView() != vista);
        assertEquals(View.GONE, abierta.pb.getVisibility());

        // the predictions reply reaches the tab after the calendar is left for the news
        ListView menu = main[0].findViewById(R.id.lstNV);
        // Drawer row 2 opens the news screen, so the calendar fragment is no longer shown.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Servidor.esperar(() -> MainActivityTest.pantalla(main[0]) instanceof NoticiasFragment);
        // No assertion follows: the step passes if delivering a reply to a tab whose screen was
        // left does not throw.
        new FU_PronosticosCallBack(abierta).callback("{\"data\":[]}");
    }

    /** The EditTexts of a list row: home prediction, visitor prediction. */
    static EditText[] pronosticos(View fila) {
        // The row's first child holds the score line, whose children 3 and 5 are the two inputs; a
        // layout change there breaks these casts.
        ViewGroup marcador = (ViewGroup) ((ViewGroup) fila).getChildAt(0);
        return new EditText[] {(EditText) marcador.getChildAt(3), (EditText) marcador.getChildAt(5)};
    }

    /** Pulls a SwipeRefreshLayout down: its listener is private, so it is reached by reflection. */
    static void deslizar(View swipe) throws Exception {
        // Relies on the support library's field name mListener; if it is absent, getDeclaredField
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void losPronosticosSeMuestranYSeGuardanSoloLosCambiados() throws Exception {
        // Stores participant 7 in UsuarioCache before the activity starts, so predictions are
        // loaded for that id.
        UsuarioCache usuario = new UsuarioCache(RuntimeEnvironment.getApplication());
        usuario.setId("7");
        usuario.setNombre("Ana");
        // Today holds 201 (not started), 202 (finished, 2-1) and 204 (not started) in that row
        // order; 203 lies four days on, in its own tab.
        servidor.responder("liga.deportes.example/1/matchs", "[" + partido("201", fecha(0), "0", "0", "A", "0", "B", "0") + ","
                + partido("202", fecha(0), "4", "90", "C", "2", "D", "1") + ","
                + partido("204", fecha(0), "0", "0", "G", "0", "H", "0") + "," + partido("203", fecha(4), "0", "0", "E", "0", "F", "0") + "]");
        // Only 202 has a stored prediction, 2-0 for participant 7.
        servidor.responder("liga.deportes.example/api/pronosticos", "{\"data\":[{\"id\":\"9\",\"id_participante\":\"7\",\"id_liga\":\"1\","
                + "\"id_calendario\":\"202\",\"pronostico_casa\":\"2\",\"pronostico_visitante\":\"0\"}]}");
        // This reply's mensaje is the toast awaited after the real save.
        servidor.responder("liga.deportes.example/api/pronosticos/guardar", "{\"mensaje\":\"Pronósticos guardados: 1\"}");
        MainActivity[] main = new MainActivity[1];
        FU_PronosticosFechasFragment fecha = abrirCalendario(main);
        // The first predictions request carries participant id 7.
        assertTrue(Servidor.info(servidor.consultas("liga.deportes.example/api/pronosticos").get(0))
                .contains("\"id_participante\":\"7\""));

        EditText[] noIniciado = pronosticos(fecha.lst.getChildAt(0));
        EditText[] finalizado = pronosticos(fecha.lst.getChildAt(1));
        // Row 1 (202) shows its stored 2-0 and, being finished, cannot be edited: no key listener,
        // not focusable; row 0 (201) can.
        assertEquals("2", finalizado[0].getText().toString());
        assertEquals("0", finalizado[1].getText().toString());
        assertNull(finalizado[0].getKeyListener());
        assertFalse(finalizado[0].isFocusable());
        assertTrue(noIniciado[0].isFocusable());

        View guardar = fecha.getView().findViewById(R.id.btn_guardar);
        guardar.performClick();
        // With nothing typed, saving shows guardar_msg and sends nothing: the first save request
        // recorded is the one made after typing.
        assertEquals(main[0].getString(R.string.guardar_msg), ShadowToast.getTextOfLatestToast());

        // Row 0 gets a full 3-1; row 2 (204) gets only a home score.
        noIniciado[0].setText("3");
        noIniciado[1].setText("1");
        pronosticos(fecha.lst.getChildAt(2))[0].setText("5");
        guardar.performClick();
        Servidor.esperar(() -> "Pronósticos guardados: 1".equals(ShadowToast.getTextOfLatestToast()));
        String enviado = Servidor.info(servidor.consultas("liga.deportes.example/api/pronosticos/guardar").get(0));
        // Only 201 is sent: a row with one side typed is left out, and the finished 202 with its
        // loaded prediction is not resent.
        assertEquals("[{\"id_participante\":\"7\",\"id_calendario\":\"201\",\"id_liga\":\"1\",\"pronostico_casa\":\"3\","
                + "\"pronostico_visitante\":\"1\"}]", enviado);

        // a row view used again: the old row keeps its typed scores, a finished game's icon opens
        // nothing, and a view locked for it is not reused for a game not started
        FU_PronosticosJuegosAdapter juegos = fecha.mAdapter;
        // Row 0's view is built fresh, then passed back as convertView for row 1, the finished
        // game.
        View reusada = juegos.getView(1, juegos.getView(0, null, fecha.lst), fecha.lst);
        // Row 0's data still reads p1 3, p 1 and modificado 1 after its view was taken for another
        // row.
        assertEquals("3 1 1", juegos._data.get(0).get("p1") + " " + juegos._data.get(0).get("p") + " " + juegos._data.get(0).get("modificado"));
        // performClick returns false when no click listener is set, so the finished game's icon
        // has none.
        assertFalse(reusada.findViewById(R.id.envivo).performClick());
        // That view, now locked for 202, is passed for row 2 (204, not started) and comes back
        // focusable.
        assertTrue(pronosticos(juegos.getView(2, reusada, fecha.lst))[0].isFocusable());

        // Once signed out, saving starts LoginActivity instead.
        usuario.cerrarSession();
        guardar.performClick();
        Intent login = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the refresh shows the predictions saved since, not the ones first loaded
        servidor.responder("liga.deportes.example/api/pronosticos", "{\"data\":[{\"id\":\"10\",\"id_participante\":\"7\",\"id_liga\":\"1\","
                + "\"id_calendario\":\"201\",\"pronostico_casa\":\"3\",\"pronostico_visitante\":\"1\"}]}");
        // The refresh must issue exactly one more games request, hide the bar, and leave row 0
        // with the newly served 3-1 and modificado back to 0.
        int antes = servidor.consultas("liga.deportes.example/1/matchs").size();
        deslizar(fecha.getView().findViewById(R.id.activity_main_swipe_refresh_layout));
        Servidor.esperar(() -> servidor.consultas("liga.deportes.example/1/matchs").size() == antes + 1 && fecha.pb.getVisibility() == View.GONE
                && "3 1 0".equals(fecha.mAdapter._data.get(0).get("p1") + " " + fecha.mAdapter._data.get(0).get("p") + " " + fecha.mAdapter._data.get(0).get("modificado")));
        assertEquals(3, fecha.lst.getAdapter().getCount());
    }

    @Test
    public void compartirAgendarYAbrirElPartido() {
        String hoy = fecha(0);
        // Today: 301 not started, 302 live at minute 67 leading 1-0, 303 finished 2-3; each state
        // has its own share text.
        servidor.responder("liga.deportes.example/1/matchs", "[" + partido("301", hoy, "0", "0", "A", "0", "B", "0") + ","
                + partido("302", hoy, "1", "67", "C", "1", "D", "0") + "," + partido("303", hoy, "4", "90", "E", "2", "F", "3") + "]");
        MainActivity[] main = new MainActivity[1];
        FU_PronosticosFechasFragment fecha = abrirCalendario(main);
        String[] textos = {"A vs B, el " + hoy + " a las 03:00 p.m. ¡Haz tu pronóstico!",
                main[0].getString(R.string.juego_envivo, "C", "1", "D", "0", "67"),
                main[0].getString(R.string.juego_finalizado, "E", "2", "F", "3")};
        // Each share opens a chooser wrapping an ACTION_SEND whose text matches the row's state.
        for (int i = 0; i < 3; i++) {
            fecha.lst.getChildAt(i).findViewById(R.id.btn_compartir).performClick();
            Intent chooser = shadowOf(main[0]).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(textos[i], share.getStringExtra(Intent.EXTRA_TEXT));
        }

        fecha.lst.getChildAt(0).findViewById(R.id.btn_agendar).performClick();
        Intent evento = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, evento.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, evento.getData());
        assertEquals("A B", evento.getStringExtra(CalendarContract.Events.TITLE));
        // the start keeps the current seconds (LibFechas.setCal sets hours and minutes only)
        assertEquals(LibFechas.ConvertirFechaToLong(hoy, "03:00 p.m."), evento.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), 60000);
        // A live game is refused: no activity starts and a toast explains why.
        fecha.lst.getChildAt(1).findViewById(R.id.btn_agendar).performClick();
        assertNull(shadowOf(main[0]).getNextStartedActivity());
        assertEquals("El juego ya inicio y no puede ser agendado", ShadowToast.getTextOfLatestToast());

        // Tapping the live row opens MinutoMinutoActivity with the home name, the minute and the
        // game's json URL as extras.
        fecha.lst.performItemClick(fecha.lst.getChildAt(1), 1, 1);
        Intent partido = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(MinutoMinutoActivity.class.getName(), partido.getComponent().getClassName());
        assertEquals("C", partido.getStringExtra("nombre_1"));
        assertEquals("67", partido.getStringExtra("crono"));
        assertEquals("http://liga.deportes.example/minuto/302", partido.getStringExtra("url_json"));
    }
}
