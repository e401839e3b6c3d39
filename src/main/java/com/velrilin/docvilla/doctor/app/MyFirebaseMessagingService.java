/*
 * Creates the app's three notification channels and turns data push messages into broadcasts or
 * notifications. An incoming video message goes straight to the running app when the doctor is
 * logged in and the app is in the foreground. Otherwise it becomes a high-priority notification
 * that opens HomeActivity, or the login screen, with the session id. Every other message becomes a
 * notification on the general channel. Refreshed push tokens are stored in DoctorSession for the
 * heartbeat to send.
 */
package com.velrilin.docvilla.doctor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.api.CommonUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.login.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * The id of the general channel created below.
	 */
	private static final String defaultChannelId="Docvilla General";
	/**
	 * Cached by whichever of the two getters runs first; later calls reuse that instance.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * No-argument constructor used when the platform creates the service.
	 */
	public MyFirebaseMessagingService() {
	}
	
	/**
	 * DoctorApplication calls this only to create the channels. An instance made with new has no
	 * context attached, so the given context is used for the system service.
	 */
	public MyFirebaseMessagingService(Context context) {
        createNotificationChannels(context);
    }
	
	private NotificationManager getNotificationManager() {
		if(notificationManager==null) notificationManager=(NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		
		return notificationManager;
	}
	
	private NotificationManager getNotificationManagerFor(Context context) {
        if(notificationManager==null) notificationManager=(NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        
        return notificationManager;
    }
    
	@Override
	public void onNewToken(String token) {
		handleNewToken(token);
	}

	private void handleNewToken(String token) {
		// Replaces whatever token the startup fetch stored. HeartbeatRequestService sends this
		// value to the server.
		DoctorSession.getInstance().deviceToken=token;
	}
	
	public void createNotificationChannels(Context context) {
        // Channels exist only on API 26 and later. On older versions nothing is created, and the
        // channel ids passed to the builders have no effect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // The channel id also serves as the name the user sees.
            NotificationChannel generalChannel=new NotificationChannel(defaultChannelId,defaultChannelId,NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.enableLights(true);
            generalChannel.enableVibration(false);
            generalChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            generalChannel.setShowBadge(true);
            getNotificationManagerFor(context).createNotificationChannel(generalChannel);
        }
        
        String videoCallChannelId="Docvilla Video Call";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // Minimum importance, so notifications posted here make no sound and stay low in the
            // shade.
            NotificationChannel videoCallChannel=new NotificationChannel(videoCallChannelId,videoCallChannelId,NotificationManager.IMPORTANCE_MIN);
            videoCallChannel.enableLights(true);
            videoCallChannel.enableVibration(false);
            videoCallChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            videoCallChannel.setShowBadge(true);
            getNotificationManagerFor(context).createNotificationChannel(videoCallChannel);
        }
        
        String incomingCallChannelId="Docvilla Incoming Video Call";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            AudioAttributes attributes=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_UNKNOWN).build();
            
            // Points at the bundled raw sound by its resource id.
            String path="android.resource://"+context.getPackageName()+"/"+R.raw.incoming_call;
            Uri sound=Uri.parse(path);
            
            // Once a channel exists, creating it again does not change its importance or sound.
            // Those values take effect only the first time the channel is created.
            NotificationChannel incomingCallChannel=new NotificationChannel(incomingCallChannelId,incomingCallChannelId,NotificationManager.IMPORTANCE_HIGH);
            incomingCallChannel.setSound(sound,attributes);
            incomingCallChannel.enableLights(true);
            incomingCallChannel.enableVibration(true);
            incomingCallChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            incomingCallChannel.setShowBadge(true);
            getNotificationManagerFor(context).createNotificationChannel(incomingCallChannel);
        }
	}
	
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String,String> dataPacket=message.getData();
		// Guards against a message that has no data map.
		if(dataPacket==null) return;
		
		String title=dataPacket.get("title");
		String body=dataPacket.get("body");
		String channelId=dataPacket.get("android_channel_id");
		String notifType=dataPacket.get("notifType");
		
		DoctorSession session=DoctorSession.getInstance();
		
		// The non-empty check comes first, so equals is never called on a missing type.
		if(CommonUtils.isNonEmpty(notifType) && notifType.equals("incoming-video")) {
			String sessionId=dataPacket.get("sessionID");
			
			// The "incomingVideo" receiver is registered only while the app is in the foreground,
			// so the broadcast is used only then. In every other case a notification is posted.
			if(session.hasSessionToken() && DoctorApplication.isInForeground()) {
		        Intent intent=new Intent("incomingVideo");
		        intent.setPackage(getPackageName());
		        intent.putExtra("notifType",notifType);
		        intent.putExtra("sessionID",sessionId);
		        sendBroadcast(intent);
			}
		    else {
		    	// A logged-in doctor goes to HomeActivity; otherwise the login screen opens. The
		    	// session id travels with the intent in both cases.
		    	Intent intent=new Intent(getApplicationContext(),session.hasSessionToken()?HomeActivity.class:MainActivity.class);
	            intent.putExtra("notifType",notifType);
	            intent.putExtra("sessionID",sessionId);
	            
	            TaskStackBuilder stackBuilder=TaskStackBuilder.create(getApplicationContext());
	            // Builds the back stack from the target activity's declared parent.
	            stackBuilder.addNextIntentWithParentStack(intent);
	            // Its own request code (the notification's id), so the general notifications'
	            // PendingIntent neither shares nor replaces the call's extras.
	            PendingIntent resultPendingIntent=stackBuilder.getPendingIntent(1999,PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            String sound="android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.incoming_call;
	            
	            // This id matches the incoming call channel created in createNotificationChannels.
	            NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(getApplicationContext(),"Docvilla Incoming Video Call");
	            // The builder's sound and stream apply only before API 26. From API 26 the
	            // channel's sound is used.
	            notificationBuilder.setSound(Uri.parse(sound),AudioManager.STREAM_VOICE_CALL);
	            notificationBuilder.setAutoCancel(true);
		    	
		    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) notificationBuilder.setSmallIcon(R.drawable.ic_noti);
	            else notificationBuilder.setSmallIcon(R.drawable.ic_noti);
	            
	            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) notificationBuilder.setColor(getResources().getColor(android.R.color.white));
	            
	            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.app_icon));
	            notificationBuilder.setContentIntent(resultPendingIntent);
	            
	            notificationBuilder.setContentTitle(title);
	            notificationBuilder.setContentText(body);
	            // Before API 26, priority and visibility come from the builder. From API 26 they
	            // come from the channel.
	            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
	                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
	                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
	            }
	            
	            // A fixed id, so each new call notification replaces the previous one.
	            getNotificationManager().notify(1999,notificationBuilder.build());
		    }
		}
		else {
			// General notifications carry no extras; they only open the right screen.
			Intent intent=new Intent(getApplicationContext(),session.hasSessionToken()?HomeActivity.class:MainActivity.class);
            TaskStackBuilder stackBuilder=TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntentWithParentStack(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent for all
            // general notifications.
            PendingIntent resultPendingIntent=stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
			
            // For example, a payload whose android_channel_id is "Docvilla Video Call" posts on
            // the minimum-importance channel. An empty or missing id falls back to the general
            // channel.
            NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(getApplicationContext(),CommonUtils.isNonEmpty(channelId)?channelId:defaultChannelId);
            notificationBuilder.setAutoCancel(true);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) notificationBuilder.setSmallIcon(R.drawable.ic_noti);
            else notificationBuilder.setSmallIcon(R.drawable.ic_noti);
            
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) notificationBuilder.setColor(getResources().getColor(android.R.color.white));
            
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.app_icon));
            notificationBuilder.setContentIntent(resultPendingIntent);
            
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                // Before API 26, DEFAULT_ALL turns on the default sound, vibration and lights.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            
            // Id 1 is reused, so each general notification replaces the one shown before it.
            getNotificationManager().notify(1,notificationBuilder.build());
		}
	}
}
