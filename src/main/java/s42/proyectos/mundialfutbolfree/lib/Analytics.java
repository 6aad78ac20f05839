/*
 * Sends Google Analytics hits through the app's shared tracker. Each method casts the Activity's
 * application to JuneCupApp to fetch the APP_TRACKER tracker, so the caller's application must be
 * that class or a ClassCastException follows. Hits are screen views, events and exceptions built
 * with HitBuilders.
 */
package s42.proyectos.mundialfutbolfree.lib;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import s42.proyectos.mundialfutbolfree.JuneCupApp;

public class Analytics {

	/**
	 * Sends a screen view named after the Activity's simple class name, such as "MainActivity".
	 * The screen name stays set on the shared tracker, so later hits carry it until it is changed.
	 */
	public static void iniciarSesion(Activity c) {
		// Obtener tracker
	    Tracker t = ((JuneCupApp) c.getApplication()).getTracker(JuneCupApp.TrackerName.APP_TRACKER);
	    // Establecer el nombre de la pantalla
	    t.setScreenName(c.getClass().getSimpleName());
	    // Enviar un mensaje al servidor de Google Analytics.
	    t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static void cerrarSesion(Activity c) {
		
	}
	
	public static void LogEvent(Activity c, String category, String action, String label) {
		// Obtener tracker
	    Tracker t = ((JuneCupApp) c.getApplication()).getTracker(JuneCupApp.TrackerName.APP_TRACKER);
	    // The category gets an "Android-" prefix, so category "Menu" is sent as "Android-Menu".
	    t.send(new HitBuilders.EventBuilder()
        .setCategory("Android-" + category)
        .setAction(action)
        .setLabel(label)
        .build());
	}
	
	/**
	 * This overload sets the screen name on the tracker, then sends an event with no category,
	 * action or label.
	 */
	public static void LogEvent(Activity c, String screen) {
		// Obtener tracker
	    Tracker t = ((JuneCupApp) c.getApplication()).getTracker(JuneCupApp.TrackerName.APP_TRACKER);
	    // Establecer el nombre de la pantalla
	    t.setScreenName(screen);
	    t.send(new HitBuilders.EventBuilder().build());
	}
	
	public static void logError(Activity c, String error, String mensaje) {
		// Obtener tracker
	    Tracker t = ((JuneCupApp) c.getApplication()).getTracker(JuneCupApp.TrackerName.APP_TRACKER);
	    // Error and message are joined with a colon, so "IO" and "timeout" become "IO:timeout".
	    t.send(new HitBuilders.ExceptionBuilder()
        .setDescription(error + ":" + mensaje)
        .build());
	}
	
}
