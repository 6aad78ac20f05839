package s42.proyectos.mundialfutbolfree.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept across runs, in the app's private SharedPreferences.
 */
public class AlmacenamientoLocal {

    private static final String PREFERENCIAS = "AlmacenamientoLocal";
    private SharedPreferences prefs;

    public AlmacenamientoLocal(Context context) {
        prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /** Returns null when the key was never set. */
    public String getVariablePermanente(String key) {
        return prefs.getString(key, null);
    }

    public void setVariablePermanente(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void deleteKeyCache(String key) {
        prefs.edit().remove(key).apply();
    }
}
