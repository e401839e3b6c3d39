/*
 * Carries out one heartbeat per enqueued job. It records whether notifications are allowed and, if
 * the doctor is logged in, posts performHeartBeat on an AsyncTask with the device token and that
 * flag. A non-zero status or a failed call broadcasts "logout". DoctorApplication answers that
 * broadcast only while it is in the foreground.
 */
package com.velrilin.docvilla.doctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import app.api.ApiConstants;

import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.doctor.request.PerformHeartBeatRequest;

public class HeartbeatRequestService extends JobIntentService {
    public static final String HeartbeatRequestActionString="sendHeartbeatRequestDoctor";
    /**
     * 1 if notifications are enabled, 0 otherwise. It is written in onHandleWork before the task
     * starts, and the task reads it.
     */
    private int notificationsEnabled=0;
    
    public static void enqueueHeartbeat(Context context) {
        // Every enqueue uses the same job id and the same action.
        JobIntentService.enqueueWork(context,HeartbeatRequestService.class,10080,new Intent(HeartbeatRequestActionString));
    }
    
    @Override
    protected void onHandleWork(Intent intent) {
        //Get status of push notifications permission
        notificationsEnabled=NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()?1:0;
        
        //Send heartbeat request
        DoctorSession session=DoctorSession.getInstance();
        // Without a session token no request is sent and no logout is broadcast.
        if(session.hasSessionToken()) new HeartbeatTask().execute(null,null,null);
    }
    
    private class HeartbeatTask extends AsyncTask<String,String,Pair<Integer,String>> {
        protected Pair<Integer,String> doInBackground(String... params) {
            DoctorSession session=DoctorSession.getInstance();
            Pair<Integer,String> result;
            
            try {
                PerformHeartBeatRequest request=new PerformHeartBeatRequest(21,"APP-KEY-PLACEHOLDER",session);
                request.deviceToken=session.deviceToken;
                request.areNotificationsEnabled=notificationsEnabled;
                
                BaseResponse response=ApiClient.getInstance().sendRequest("performHeartBeat",request,BaseResponse.class);
                // A null reply becomes -1, which makes onPostExecute broadcast a logout.
                if(response==null) result=new Pair<>(-1,ApiConstants.unexpectedErrorMessage);
                else result=new Pair<>(response.getScode(),response.getSdesc());
            } catch(Exception e) {result=new Pair<>(-1,ApiConstants.unexpectedErrorMessage);}
            
            return result;
        }
        
        protected void onPostExecute(Pair<Integer,String> result) {
            super.onPostExecute(result);
            
            // Only scode 0 counts as valid. For example, -1 from a failed call, or any non-zero
            // server code, logs the doctor out.
            if(result.first!=0) sendBroadcast(new Intent("logout").setPackage(getPackageName())); //Send broadcast for logout if status is not valid
        }
    }
}
