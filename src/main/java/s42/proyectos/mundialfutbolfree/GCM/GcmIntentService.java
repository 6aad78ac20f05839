/*
 * Turns each intent this IntentService is started with into one status-bar notification that opens
 * MainActivity. onHandleIntent asks GoogleCloudMessaging for the intent's message type and maps it
 * to one of three int codes, and sendNotification picks the text from that code and the extras.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the builder and
 * mNotificationManager fields are only written from there.
 */
package s42.proyectos.mundialfutbolfree.GCM;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import s42.proyectos.mundialfutbolfree.MainActivity;
import s42.proyectos.mundialfutbolfree.R;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new message replaces the one still
	 * shown instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
    
    NotificationCompat.Builder builder;
	public static final String TAG = "GCM Intent";
	
	public GcmIntentService() 
	{
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

		// Intents with no extras, and message types other than the three checked, post nothing.
		if (extras != null && !extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification(SEND_ERROR, extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification(DELETE_ERROR, extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(RECEIVED, extras);
			}
		}
	}
	
	/**
	 * Posts the notification that opens MainActivity: the message text, or a short error text.
	 */
	private void sendNotification(int type, Bundle extra) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		String canal = getString(R.string.gcm_canal);
		// Channels exist only from Android O on; creating a channel whose id already exists does
		// not add a second one, so repeating this for every message keeps a single channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(canal, canal, NotificationManager.IMPORTANCE_DEFAULT));
		}

		// Received messages show the extras' "message" value; both error types replace it with a
		// string resource.
		String mensaje = extra.getString("message");
		if (type == SEND_ERROR) {
			mensaje = getString(R.string.gcm_error_envio);
		} else if (type == DELETE_ERROR) {
			mensaje = getString(R.string.gcm_error_borrado);
		}

		// Android 12 and later require a mutability flag on PendingIntents; FLAG_UPDATE_CURRENT
		// reuses the one pending intent kept for request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder = new NotificationCompat.Builder(this, canal)
				.setSmallIcon(R.drawable.junecup)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(mensaje)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	private NotificationManager mNotificationManager;

	private int SEND_ERROR = 0;
	private int DELETE_ERROR = 1;
	private int RECEIVED = 2;
}
