package s42.proyectos.mundialfutbolfree.GCM;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, and stops itself
 * when no intents remain.
 */
public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
    
    NotificationCompat.Builder builder;
	public static final String TAG = "GCM Intent";
	
	public GcmIntentService() 
	{
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {}
	
	private void sendNotification(int type, Bundle extra) {}
	
	private NotificationManager mNotificationManager;

	private int SEND_ERROR = 0;
	private int DELETE_ERROR = 1;
	private int RECEIVED = 2;
}
