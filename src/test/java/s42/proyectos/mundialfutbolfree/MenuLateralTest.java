/*
 * Exercises the drawer's fixed rows. The news row lists posts with ad rows and opens a shareable
 * detail. The about row subscribes an email and opens the developer page. The user row registers
 * and logs out. A menu saved earlier is shown when the menu request fails or there is no network.
 * Tests depend on the shared fixture for starting the activity, clicking rows and waiting. The
 * main activity, its drawer list and its controller are fields reused across steps.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.UsuarioCache;

/** The drawer's fixed rows (news, about, user) and the stored menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest extends ConApp {

    /**
     * Base64 of the UTF-8 bytes, used to build the expected subscription body.
     */
    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Looks up an app string resource by id.
     */
    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void noticiasListaYCompartirDesdeElDetalle() {
        // The reply is script text ("var tumblr_api_read = …;") around the JSON, with one full
        // post plus eight blank ones, nine posts in all.
        servidor.responder("noticias-en.example/api/read/json", "var tumblr_api_read = {\"posts\":[{\"regular-title\":\"Gol\","
                + "\"regular-body\":\"<p><img src='http://img.example/a.jpg'><img src='http://img.example/b.jpg'>Texto</p>\","
                + "\"url\":\"http://noticias.example/1\",\"unix-timestamp\":\"1781438400\"}"
                + ",{\"regular-title\":\"Nota\",\"regular-body\":\"\",\"url\":\"\",\"unix-timestamp\":\"1781438400\"}".repeat(8) + "]};\n");
        arrancar();
        NoticiasFragment f = clic(2, NoticiasFragment.class);
        Servidor.esperar(() -> adaptador(f) != null);
        // nine news: an ad row before the first and before the ninth, each its own view
        RecyclerView rv = disponer(f.lst);
        // Nine posts plus two ad rows make 11: the ad at index 0, posts at 1 to 8, the ad at 9,
        // then the ninth post at 10.
        assertEquals(11, rv.getChildCount());
        assertTrue(rv.getChildAt(0) instanceof AdView);
        assertTrue(rv.getChildAt(9) instanceof AdView);
        View fila = rv.getChildAt(1);
        assertEquals("Gol", texto(fila, R.id.titulo));
        // The expected date text, trailing space included, comes from the post's unix timestamp.
        assertEquals("14/06/2026 ", texto(fila, R.id.fecha));
        // Only the first image in the post body needs to be requested.
        Servidor.esperar(() -> !servidor.consultas("img.example/a.jpg").isEmpty());
        assertTrue(registrado("Analytics", "NoticiasFragment"));
        assertTrue(registrado("AdView", "banner_junecup"));

        fila.performClick();
        // The detail screen is built from the intent the main activity started, so it gets the
        // same extras.
        NoticiasDetalleActivity detalle = Robolectric.buildActivity(NoticiasDetalleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Gol", texto(detalle.findViewById(android.R.id.content), R.id.titulo));
        detalle.findViewById(R.id.btn_compartir).performClick();
        // Share goes through a chooser that wraps an ACTION_SEND intent.
        Intent selector = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The shared text is the title, a space and the post URL.
        assertEquals("Gol http://noticias.example/1", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void acercaDeSuscribeElCorreoYAbreLaPaginaDelDesarrollador() throws Exception {
        servidor.responder("empresa.example/registro/ws_registro.php", "ok");
        arrancar();
        View v = clic(3, AcercaDeFragment.class).getView();
        v.findViewById(R.id.btnRegistrar).performClick();
        // An empty email field is refused with a toast and no request.
        assertEquals(texto(R.string.acercaNoEmail), ShadowToast.getTextOfLatestToast());

        ((EditText) v.findViewById(R.id.txtEmailRegistro)).setText("  Ana@Example.COM ");
        v.findViewById(R.id.btnRegistrar).performClick();
        Servidor.esperar(() -> texto(R.string.acercaRegistro).equals(ShadowToast.getTextOfLatestToast()));
        // The form body holds three Base64 fields: the email, the platform and the app name.
        assertEquals(java.util.List.of("e=" + b64("ana@example.com") + "&p1=" + b64("android") + "&p2=" + b64("JuneCup")),
                servidor.consultas("empresa.example/registro/ws_registro.php"));

        v.findViewById(R.id.logos42).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://developer.example", web.getDataString());

        // a reply that arrives after the about screen is left is dropped
        lst.performItemClick(lst.getAdapter().getView(2, null, lst), 2, 2);
        ((EditText) v.findViewById(R.id.txtEmailRegistro)).setText("ana@example.com");
        v.findViewById(R.id.btnRegistrar).performClick();
        // Row 2 opens the news while the old about view's button is used; the waits and the 300 ms
        // sleep let that second reply come back. The test passes only if handling it after the
        // screen was left throws nothing.
        esperar(NoticiasFragment.class);
        Servidor.esperar(() -> servidor.consultas("empresa.example/registro/ws_registro.php").size() == 2);
        Thread.sleep(300);
        Servidor.esperar(() -> true);
    }

    @Test
    public void registroGuardaElUsuarioYCerrarSesionLoBorra() throws Exception {
        servidor.responder("liga.deportes.example/api/participantes",
                "{\"id_participante\":\"7\",\"nombre_participante\":\"Ana\",\"correo\":\"ana@example.com\"}");
        arrancar();
        // Row 0, with no user stored, opens the login form.
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.btnRegistrar).performClick();
        // Empty name and email fields are refused with a toast before any request.
        assertEquals(texto(R.string.login_campos_vacios), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.txtNombre)).setText("Ana");
        ((EditText) login.findViewById(R.id.txtEmail)).setText("Ana@Example.com");
        login.findViewById(R.id.btnRegistrar).performClick();
        // The form closes itself once the reply is handled.
        Servidor.esperar(login::isFinishing);
        assertEquals(1, servidor.consultas("liga.deportes.example/api/participantes").size());
        // The request body is a JSON array; its first object holds the name and the lower-cased
        // email.
        JSONObject enviado = new org.json.JSONArray(Servidor.info(servidor.consultas("liga.deportes.example/api/participantes").get(0))).getJSONObject(0);
        assertEquals("Ana ana@example.com", enviado.getString("nombre_participante") + " " + enviado.getString("correo"));
        UsuarioCache usuario = new UsuarioCache(main);
        // The id 7 comes from the server reply, not from the form.
        assertEquals("7 Ana ana@example.com", usuario.getId() + " " + usuario.getNombre() + " " + usuario.getEmail());
        // A pause and resume rebuilds the drawer, so row 0 now shows the user's name.
        control.pause().resume();
        assertEquals("Ana", fila(0));

        // the user row opens the form again, and the league row showing stays the chosen one
        Fragment calendario = fragmento();
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        Intent formulario = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), formulario.getComponent().getClassName());
        // Row 5 is the league already showing, so clicking it must not replace the calendar
        // fragment.
        lst.performItemClick(lst.getAdapter().getView(5, null, lst), 5, 5);
        Servidor.esperar(() -> true);
        assertSame(calendario, fragmento());
        // Opened with a stored user, the form shows the name and hides the register button.
        LoginActivity conUsuario = Robolectric.buildActivity(LoginActivity.class, formulario).setup().get();
        assertEquals("Ana", texto(conUsuario.findViewById(android.R.id.content), R.id.lblUsuario));
        assertEquals(View.GONE, conUsuario.findViewById(R.id.btnRegistrar).getVisibility());
        conUsuario.findViewById(R.id.btnCerrarSesion).performClick();
        assertTrue(conUsuario.isFinishing());
        assertNull(usuario.getNombre());
        control.pause().resume();
        // After logout and a resume, row 0 shows the invitation again.
        assertEquals("Regístrate para jugar", fila(0));
        assertTrue(registrado("Analytics", "LoginActivity"));
    }

    @Test
    public void elMenuGuardadoSeMuestraSiElPedidoFallaOSinRed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The saved menu lives under the key "menu_principal" and holds a single league.
        new AlmacenamientoLocal(app).setVariablePermanente("menu_principal", "[" + MainActivityTest.liga("1", "Copa de Junio") + "]");
        // Pass 0 has a network but the menu request gets a 404; pass 1 has no active network at
        // all.
        for (int intento = 0; intento < 2; intento++) {
            if (intento == 1) {
                // A null active network reads as no connection.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            control = Robolectric.buildActivity(MainActivity.class).setup();
            main = control.get();
            lst = main.findViewById(R.id.lstNV);
            esperar(FU_PronosticosCalendarioFragment.class);
            ListAdapter menu = lst.getAdapter();
            // Row 5 is the first league row, filled from the saved menu.
            assertEquals("Copa de Junio", fila(5));
            // the failed menu reply (a 404 here) arrives and changes nothing
            Servidor.esperar(() -> servidor.consultas("liga.deportes.example/api/json").size() == 1);
            Thread.sleep(300);
            Servidor.esperar(() -> true);
            assertSame(menu, lst.getAdapter());
            // Each activity is torn down before the next pass builds a fresh one.
            control.pause().stop().destroy();
        }
        // Only pass 0 sent a request, so with no network the menu is not requested.
        assertEquals(1, servidor.consultas("liga.deportes.example/api/json").size());
    }
}
