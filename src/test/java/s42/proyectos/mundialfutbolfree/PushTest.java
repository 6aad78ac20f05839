/*
 * Checks the app's push flow under Robolectric, using the Servidor replies registered in servir.
 * The first test launches MainActivity and expects exactly one sign-up request, whose p1 parameter
 * carries the stored registration id. It then expects a second launch not to sign up again. It
 * then sends a push broadcast, follows it to GcmIntentService, and reads the notification text
 * through avisar for each message type. The second test checks that a stored id reads as empty
 * once the app's version code changes or its expiry time has passed.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import s42.proyectos.mundialfutbolfree.GCM.GCMUtils;
import s42.proyectos.mundialfutbolfree.GCM.GcmIntentService;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ConApp {
    static final String REGISTRO = "deportes.example/api/v1/registro.php";
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servir() {
        // The league list is answered so MainActivity can start, and the push sign-up answers "1";
        // any other request gets Servidor's empty 404.
        servidor.responder("liga.deportes.example/api/json", "[" + MainActivityTest.liga("1", "Copa de Junio") + "]");
        servidor.responder(REGISTRO, "1");
    }

    /** Runs GcmIntentService's own code on the intent and returns the posted notification's text. */
    String avisar(Intent intent) {
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        // Clearing first matters because avisar runs several times per test and each notification
        // has the same id; without it, the previous notification would satisfy the wait below at
        // once.
        nm.cancelAll();
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
        // The service may post from another thread, so the main looper is idled until the
        // notification exists, failing after ten seconds.
        Servidor.esperar(() -> shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
        Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("JuneCup", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void registraUnaVezYMuestraLosAvisos() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Servidor.esperar(() -> servidor.consultas(REGISTRO).size() == 1);
        String id = GCMUtils.getRegistrationId(app);
        assertNotEquals("", id);
        // Pulls the p1 value out of the raw query, so "q=RegistroPush&p1=aWQ%3D&p2=" gives
        // "aWQ%3D"; it is then URL-decoded and Base64-decoded to compare with the stored id.
        String p1 = servidor.consultas(REGISTRO).get(0).replaceAll(".*\\bp1=([^&]*).*", "$1");
        assertEquals(id, new String(Base64.decode(URLDecoder.decode(p1, "UTF-8"), 0), "UTF-8"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch counts as done once the league list has been asked for twice; the
        // sleep then leaves time for any late sign-up request before checking there is still only
        // one.
        Servidor.esperar(() -> servidor.consultas("liga.deportes.example/api/json").size() == 2);
        Thread.sleep(300);
        assertEquals(1, servidor.consultas(REGISTRO).size());
        assertEquals(id, GCMUtils.getRegistrationId(app));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message", "Gol de Chile");
        app.sendBroadcast(push);
        // A condition that is already true idles the main looper once, for 20 ms, which delivers
        // the broadcast.
        Servidor.esperar(() -> true);
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
        assertEquals("Gol de Chile", avisar(servicio));

        // The copy keeps push's extras; the added message_type is what getMessageType reads, so
        // each copy is expected to give a different notification text.
        assertEquals("Error al enviar el mensaje", avisar(new Intent(push).putExtra("message_type", "send_error")));
        assertEquals("Se borraron mensajes en el servidor",
                avisar(new Intent(push).putExtra("message_type", "deleted_messages")));
    }

    @Test
    public void otraVersionOUnRegistroVencidoPidenRegistrarDeNuevo() {
        assertEquals("", GCMUtils.getRegistrationId(app));
        GCMUtils.setRegistrationId(app, "id-1");
        assertEquals("id-1", GCMUtils.getRegistrationId(app));

        // Raising the installed package's version code must make the stored id read as empty, as
        // after an app update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode += 1;
        assertEquals("", GCMUtils.getRegistrationId(app));

        GCMUtils.setRegistrationId(app, "id-2");
        assertEquals("id-2", GCMUtils.getRegistrationId(app));
        // An expiry one millisecond in the past must make the otherwise current "id-2" read as
        // empty.
        new AlmacenamientoLocal(app).setVariablePermanente("onServerExpirationTimeMs",
                String.valueOf(System.currentTimeMillis() - 1));
        assertEquals("", GCMUtils.getRegistrationId(app));
    }
}
