/*
 * Tracks whether the app is in the foreground and which activity is current, and runs the session
 * heartbeat while the app is visible. On foreground it registers three in-app receivers and a
 * repeating "startHeartbeat" alarm; on background it removes them. heartbeatReceiver hands each
 * alarm to HeartbeatRequestService. That service may broadcast "logout", which this class answers
 * with a dialog, a cleared session and a return to login. "incomingVideo" broadcasts from
 * MyFirebaseMessagingService are passed to HomeActivity. At startup it also fetches the push token
 * into DoctorSession.
 */
package com.velrilin.docvilla.doctor.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velrilin.docvilla.common.video.VideoCallActivity;
import com.velrilin.docvilla.common.video.VideoCallManager;
import com.velrilin.docvilla.common.video.VideoState;
import com.velrilin.docvilla.doctor.login.MainActivity;
import app.video.VideoChatManager;

public class DoctorApplication extends Application {
	/**
	 * Static so MyFirebaseMessagingService can read it through isInForeground without an instance.
	 * Only ApplicationObserver writes it.
	 */
	private static boolean inForeground;
	private DoctorSession session;
	/**
	 * The last activity that was started or resumed. It is never cleared when an activity stops or
	 * is destroyed, so the receivers check isFinishing before using it.
	 */
	private Activity currentActivity;
	private AlarmManager alarmManager;
	
	public static boolean isInForeground() {
		return inForeground;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		session=DoctorSession.getInstance();
		alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
        //Just to ensure notification channels are created
        new MyFirebaseMessagingService(getApplicationContext());
        
        //Get default push notification token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				// A failed fetch or a null result stores null, replacing any token that onNewToken
				// stored earlier.
				String deviceToken=null;
				
				if(task.isSuccessful()) {
					InstanceIdResult result=task.getResult();
					if(result!=null) deviceToken=result.getToken();
				}
				
				session.deviceToken=deviceToken;
			}
		});
        
		// Only the started and resumed callbacks update currentActivity; the other callbacks do
		// nothing.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivityStarted(Activity activity) {currentActivity=activity;}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			@Override public void onActivityResumed(Activity activity) {currentActivity=activity;}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityDestroyed(Activity activity) {}
			@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		});
		
		// The process lifecycle reports ON_START and ON_STOP for the app as a whole, not for each
		// activity. Foreground work therefore runs once per visible period.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
	}
	
	public class ApplicationObserver implements LifecycleObserver {
		/**
		 * Kept so that onBackground cancels the same alarm that onForeground set.
		 */
		private PendingIntent heartbeatIntent;
		
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		public void onForeground() {
			inForeground=true;
			
			// Registered as not exported, so other apps cannot send these actions. Senders in this
			// app set the package on their intents.
			registerActionReceiver(logoutReceiver,"logout");
			registerActionReceiver(incomingVideoReceiver,"incomingVideo");
			registerActionReceiver(heartbeatReceiver,"startHeartbeat");
			//Repeating alarm that triggers a heartbeat every five minutes
            Intent intent=new Intent("startHeartbeat").setPackage(getPackageName());
            // The same request code and action with FLAG_UPDATE_CURRENT give back the same
            // PendingIntent. Repeated foregrounds therefore replace the alarm instead of adding
            // another.
            heartbeatIntent=PendingIntent.getBroadcast(DoctorApplication.this,2010,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            // The first trigger is now, so a heartbeat goes out at once, and then every 5*60*1000
            // = 300000 ms. RTC alarms do not wake the device.
            alarmManager.setRepeating(AlarmManager.RTC,System.currentTimeMillis(),5L*60*1000,heartbeatIntent);
			
			VideoChatManager.getInstance().resumeVideo();
		}
		
		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		public void onBackground() {
			inForeground=false;
			
			// Undoes exactly the three registrations made in onForeground.
			if(logoutReceiver!=null) unregisterReceiver(logoutReceiver);
			if(incomingVideoReceiver!=null) unregisterReceiver(incomingVideoReceiver);
			if(heartbeatReceiver!=null) unregisterReceiver(heartbeatReceiver);
			// Nulling the field lets the next onForeground build a fresh PendingIntent.
			if(heartbeatIntent!=null && alarmManager!=null) {alarmManager.cancel(heartbeatIntent);heartbeatIntent=null;}
			
			VideoChatManager.getInstance().pauseVideo();
		}
	}
	
	private BroadcastReceiver incomingVideoReceiver=new BroadcastReceiver() {
		public void onReceive(Context context,Intent intent) {
			// Only HomeActivity can take a call. When any other activity is current, the broadcast
			// is dropped.
			if(currentActivity==null || currentActivity.isFinishing() || !(currentActivity instanceof HomeActivity)) return;
			
			if(intent.hasExtra("notifType") && intent.getStringExtra("notifType").equals("incoming-video")) {
				String sessionId=intent.getStringExtra("sessionID");
				// Removes the extra from this intent object only.
				intent.removeExtra("notifType");
				
				((HomeActivity)currentActivity).handleIncomingCall(sessionId);
			}
		}
	};
	
    private BroadcastReceiver logoutReceiver=new BroadcastReceiver() {
		public void onReceive(final Context context,Intent intent) {
			if(currentActivity==null || currentActivity.isFinishing()) return;
			
			// The dialog needs an activity context, which is why it is shown on currentActivity.
			showMessageDialog(currentActivity,"Your session has timed out. Please login again.",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
		            dialog.cancel();
		            
		            session.clearSession();
		            // startActivity runs on the Application context here, which requires
		            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes any activities above MainActivity.
		            startActivity(new Intent(currentActivity,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		    
		            VideoChatManager videoChatManager=VideoChatManager.getInstance();
		    		VideoCallManager videoCallManager=VideoCallManager.getInstance(context,true);
		    		// The call is ended if the video screen is showing or the chat connection is
		    		// in any state other than CLOSED.
		    		if(currentActivity instanceof VideoCallActivity || videoChatManager.connectionState!=VideoState.CLOSED) videoCallManager.endCall();
		            
		            if(!currentActivity.isFinishing()) currentActivity.finish();
				}
			});
		}
	};
	
	//Responding to heartbeat alarms which are set in onForeground
	private BroadcastReceiver heartbeatReceiver=new BroadcastReceiver() {
		public void onReceive(final Context context,Intent intent) {
			// The receiver only enqueues work; the network call runs in HeartbeatRequestService.
			HeartbeatRequestService.enqueueHeartbeat(DoctorApplication.this);
		}
	};
	
	private void registerActionReceiver(BroadcastReceiver receiver,String filterString) {
        // ContextCompat passes the not-exported flag in a form that works across API levels. A
        // null receiver is skipped.
        if(receiver!=null) ContextCompat.registerReceiver(this,receiver,new IntentFilter(filterString),ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	private void showMessageDialog(Context context,String message,DialogInterface.OnClickListener listener) {
		Builder dialogBuilder=new Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNeutralButton("OK",listener);
        AlertDialog dialog=dialogBuilder.create();
        dialog.show();
	}
}
