/*
 * Tests library helpers directly, without any screen. It covers 12/24-hour clock conversion,
 * adding and subtracting months, turning a Caracas date and time into epoch milliseconds and
 * device-zone text, and counting days. It also covers the streaming player's state changes, the
 * forecasts request URL built from an empty game list, and the user cache before and after logout.
 * The date test changes the JVM default time zone and restores it in a finally block, so later
 * tests see the zone they started with.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import s42.proyectos.mundialfutbolfree.lib.LibFechas;
import s42.proyectos.mundialfutbolfree.lib.MediaPlayerStreaming;
import s42.proyectos.mundialfutbolfree.lib.URLs;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

/** Library calls no screen uses yet, called directly. */
@RunWith(RobolectricTestRunner.class)
public class LibreriasTest {

    @Test
    public void fechasHorasYMesesAlCambiarDeAno() {
        assertEquals("20:30:00", LibFechas.convert12to24("08:30", "p.m."));
        assertEquals("08:05:00", LibFechas.convert12to24("8:05", "a.m."));
        // Noon and midnight are the edge cases: 12 p.m. keeps hour 12, while 12 a.m. becomes hour
        // 00.
        assertEquals("12:30:00", LibFechas.convert12to24("12:30", "p.m."));
        assertEquals("00:30:00", LibFechas.convert12to24("12:30", "a.m."));
        // The 12-hour output marks the half of the day with one letter, "p" or "a", not "p.m.".
        assertEquals("08:30 p", LibFechas.convert24to12("20:30"));
        // A one-digit hour such as 9 comes back padded to two digits, "09".
        assertEquals("09:15 a", LibFechas.convert24to12("9:15"));
        assertEquals("12:30 p", LibFechas.convert24to12("12:30"));
        // Two months after 31 December 2026 is February 2027, which has only 28 days, so day 31 is
        // clamped to 28 and the time text is kept.
        assertEquals("28/02/2027 08:30 p.m.", LibFechas.addmonth("31/12/2026 08:30 p.m.", 2));
        // Two months before 31 January 2027 is November 2026, which has 30 days, so the day
        // becomes 30.
        assertEquals("30/11/2026 08:30 p.m.", LibFechas.restmonth("31/01/2027 08:30 p.m.", 2));

        // The previous default zone is kept here so the finally block can put it back.
        TimeZone antes = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Caracas time (UTC-4) 20:30 is 00:30 UTC the next day; seconds are left as they were
            long ms = LibFechas.ConvertirFechaToLong("14/06/2026", "08:30 p.m.") - 1781483400000L;
            // The window 0 to 59,999 ms accepts any seconds value while still requiring the exact
            // minute.
            assertTrue(ms >= 0 && ms < 60000);

            // With the same input and expected millis under a second default zone, the result is
            // shown not to depend on the device's zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // the same June game, with Berlin on summer time
            ms = LibFechas.ConvertirFechaToLong("14/06/2026", "08:30 p.m.") - 1781483400000L;
            assertTrue(ms >= 0 && ms < 60000);
            // 00:30 UTC on 15 June is 02:30 in Berlin, which is UTC+2 in summer, so the text moves
            // to the next day in the device's zone.
            assertEquals("15/06/2026 02:30 a.m.", String.join(" ", LibFechas.ConvertirFecha("14/06/2026", "08:30 p.m.")));
            // 12:30 p.m. in Caracas (UTC-4) is 16:30 UTC the same day
            ms = LibFechas.ConvertirFechaToLong("17/12/2026", "12:30 p.m.") - 1797525000000L;
            assertTrue(ms >= 0 && ms < 60000);
            // From 1 to 17 December is 16 days, since the start day is not counted.
            assertEquals(16, LibFechas.dias_entre_fechas("01/12/2026", "17/12/2026"));
            // Berlin's clocks move on 29 March: that day has 23 hours
            assertEquals(31, LibFechas.dias_entre_fechas("01/03/2026", "01/04/2026"));
        } finally {
            // Restored even if an assertion above fails.
            TimeZone.setDefault(antes);
        }
    }

    @Test
    public void reproductorSePreparaYSeDetiene() {
        String url = "http://radio.example/vivo";
        // Gives the shadow player a known 60,000 ms source for this URL to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerStreaming radio = new MediaPlayerStreaming();
        radio.initializeMediaPlayer(url);
        radio.startPlaying();
        // Runs queued main-looper work, such as the preparation callback, before the player state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The player is read through a static field of MediaPlayerStreaming, not through the
        // instance.
        ShadowMediaPlayer sombra = shadowOf(MediaPlayerStreaming.player);
        assertEquals(State.STARTED, sombra.getState());

        radio.stopPlaying();
        assertEquals(State.STOPPED, sombra.getState());
        // After a pause and Destroy, the shadow reaches END, the state after release.
        radio.onPause();
        radio.Destroy();
        assertEquals(State.END, sombra.getState());
    }

    @Test
    public void pedidoDePronosticosSinJuegos() {
        String url = URLs.getUrlPronosticosUsuarios("7", "1", new ArrayList<>());
        // With no games, the request still carries an id_calendario field whose value is empty.
        assertTrue(Servidor.info(url).contains("\"id_calendario\":\"\""));
    }

    @Test
    public void usuarioSeGuardaYCerrarSesionLoBorra() {
        UsuarioCache u = new UsuarioCache(RuntimeEnvironment.getApplication());
        // A fresh cache with nothing stored reports id "0".
        assertEquals("0", u.getId());
        u.setId("7");
        u.setNombre("Ana");
        u.setEmail("ana@example.com");
        u.setFavoritos("1,2");
        u.setPuntostotales("9");
        u.setFuente("grande");
        assertEquals("7 Ana ana@example.com 1,2 9", u.getId() + " " + u.getNombre() + " " + u.getEmail() + " "
                + u.getFavoritos() + " " + u.getPuntostotales());

        u.cerrarSession();
        // Logout resets id and total points to "0", but resets name, email and favourites to null.
        assertEquals("0 0", u.getId() + " " + u.getPuntostotales());
        assertNull(u.getNombre());
        assertNull(u.getEmail());
        assertNull(u.getFavoritos());
        // The font setting survives logout.
        assertEquals("grande", u.getFuente());
    }
}
