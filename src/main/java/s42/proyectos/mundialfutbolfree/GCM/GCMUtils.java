package s42.proyectos.mundialfutbolfree.GCM;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;
import s42.proyectos.mundialfutbolfree.lib.URLs;

/**
 * Keeps the GCM registration id in permanent local storage together with the app version code and
 * an absolute expiry time, and reports the device's registration to the server.
 */
public class GCMUtils{

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static String TAG = "GCM";

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    private static final String PROPERTY_USER = "user";

    /**
     * Milisegundos de exiracion de un registro (Una semana)
     */
    private static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;

    /**
     * Verifica el estado del id de registro del dispositivo.
     * 
     * Si el id de registro no ha expirado se retorna el id de la cache de lo contrario se retorna una cadena vacia. 
     * 
     */
    public static String getRegistrationId(Context context) {
		
    	//Obtiene el almacenamiento local
    	AlmacenamientoLocal cache = new AlmacenamientoLocal(context);
    	
        // A missing id means the device was never registered here. The version and expiry are read
        // only after this check, because setRegistrationId writes all three values together.
        String registrationId = cache.getVariablePermanente(PROPERTY_REG_ID);
        
        if (registrationId == null) {
            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }
        
        String registeredUser = cache.getVariablePermanente(PROPERTY_USER);
        // Both values were stored as strings by setRegistrationId. A missing or non-numeric value
        // makes parseInt or parseLong throw NumberFormatException.
        int registeredVersion = Integer.parseInt(cache.getVariablePermanente(PROPERTY_APP_VERSION));
        long expirationTime = Long.parseLong(cache.getVariablePermanente(PROPERTY_EXPIRATION_TIME));
        
        // The date is formatted only for the log line, in the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String expirationDate = sdf.format(new Date(expirationTime));
        
        Log.d(TAG, "Registro GCM encontrado (usuario=" + registeredUser +
                ", version=" + registeredVersion +
                ", expira=" + expirationDate + ")");
        
        int currentVersion = getAppVersion(context);
        
        // An empty string tells the caller to register again. After an app update the stored
        // versionCode no longer matches, so the old id is dropped.
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "Nueva versión de la aplicación.");
            return "";
        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d(TAG, "Registro GCM expirado.");
            return "";
        }
        
        return registrationId;
        
    }

    /**
     * Obtiene la versión local de la aplicación.
     */
    private static int getAppVersion(Context context) {
        try {
            // Flags 0 ask for no extra package data. Only versionCode is read.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // No debe ocurrir
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    /**
     * Almacena el registro y la versión actual de la aplicación.
     */
    public static void setRegistrationId(Context context, String regId) {
    	
    	AlmacenamientoLocal cache = new AlmacenamientoLocal(context);
        
    	int appVersion = getAppVersion(context);
        
        // These three keys must always be written together, because getRegistrationId parses
        // version and expiry whenever an id is present.
        cache.setVariablePermanente(PROPERTY_REG_ID, regId);
        cache.setVariablePermanente(PROPERTY_APP_VERSION, String.valueOf(appVersion));
        // Expiry is absolute: now plus 604,800,000 ms (1000*3600*24*7, one week). A registration
        // at 1,000,000,000,000 expires at 1,000,604,800,000.
        cache.setVariablePermanente(PROPERTY_EXPIRATION_TIME,  String.valueOf(System.currentTimeMillis() + EXPIRATION_TIME_MS));
        
    }
	
    /**
     * 
     * Registra el dispositivo y sus favoritos en el servidor.
     * 
     * @param context objeto context.
     * @param deviceID id del dispositivo a registrar.
     * @param favoritos favoritos del usuario.
     * @return true si es exitoso registrar en el servidor.
     */
    public static boolean registroServidor(Context context, String deviceID, String favoritos)
    {      
        boolean estado = false;
        
        try
        {
        	
            String urlconsulta = URLs.getUrlRegistroGCM(deviceID,  favoritos);
            
            String respuesta = ConexionHTTP.getWebDataSync(context, urlconsulta);		
        	
            // Only a body of exactly "1" after trimming whitespace counts as success. Any other
            // body, or an IOException, returns false.
            if(respuesta.trim().equals("1"))
            {
                estado = true;
               
            }		
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }	
        
        return estado;
    }
    
}
