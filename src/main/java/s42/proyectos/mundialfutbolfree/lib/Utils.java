package s42.proyectos.mundialfutbolfree.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import s42.proyectos.mundialfutbolfree.R;

public class Utils {

    public static void abrirURL(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Rewrites a date text from formatoEntrada to formatoSalida, for example "14/06/2026" with
     * "dd/MM/yyyy" to "E d MMM". A text that does not parse is returned unchanged.
     */
    public static String formateaFecha(String fecha, String formatoSalida, String formatoEntrada) {
        try {
            SimpleDateFormat entrada = new SimpleDateFormat(formatoEntrada, Locale.getDefault());
            SimpleDateFormat salida = new SimpleDateFormat(formatoSalida, Locale.getDefault());
            return salida.format(entrada.parse(fecha));
        } catch (ParseException e) {
            return fecha;
        }
    }

    /** Base64 of the UTF-8 bytes, without line breaks. */
    public static String base64encode(String texto) {
        return Base64.encodeToString(texto.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /** The public profile picture of a Facebook user id. */
    public static String getURLImageFacebook(String id) {
        return "http://graph.facebook.com/" + id + "/picture?type=square";
    }

    public static void compartir(Activity activity, String texto) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, texto);
        share.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(share, "Compartir con"));
    }

    /**
     * Opens the device calendar with a new event. fechaHora is "dd/MM/yyyy hh:mm a.m.", the
     * calendar feed's fecha and hora joined by a space.
     */
    public static void agendarEvento(Activity activity, String fechaHora, String titulo, String descripcion, String lugar) {
        int espacio = fechaHora.indexOf(" ");
        long inicio = LibFechas.ConvertirFechaToLong(fechaHora.substring(0, espacio), fechaHora.substring(espacio + 1));
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inicio)
                .putExtra(CalendarContract.Events.TITLE, titulo)
                .putExtra(CalendarContract.Events.DESCRIPTION, descripcion)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, lugar);
        activity.startActivity(intent);
    }
}
