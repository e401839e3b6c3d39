/*
 * Runs a WebRTC video call screen between doctor and patient, with an optional third participant
 * shown in its own view. onCreate reads the launch extras and puts audio into communication mode.
 * It then wires up the shared VideoChatManager signaling session and the VideoCallManager media
 * singleton, sets up three renderers and the buttons, and starts the local preview. An outgoing
 * call goes straight to startCall; an incoming one waits for Accept, which runs
 * VideoAuthorizationTask to fetch a token and ICE servers first. startCall either builds both peer
 * connections and sends a register signal, or, if the session is already ACTIVE, reattaches the
 * existing tracks. Listener callbacks post their UI work with runOnUiThread, and closeCall
 * detaches sinks, releases renderers and returns isVideoHangUp to the starting activity.
 */
package com.velrilin.docvilla.common.video;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.velrilin.docvilla.doctor.R;
import app.api.ApiConstants;
import app.api.CommonUtils;
import app.api.DownloadConfig;
import app.user.UserType;
import app.video.VideoChatManager;
import app.video.VideoResultCode;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.request.GetVideoAuthorizationRequest;
import com.velrilin.docvilla.common.response.GetVideoAuthorizationResponse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class VideoCallActivity extends BaseActivity implements VideoCallListener, PropertyChangeListener {

    /**
     * Signaling session singleton; its connectionState decides whether startCall registers anew,
     * and its videoStarted flag decides whether propertyChange sends an offer to the other party.
     */
    private VideoChatManager videoSession;

    /**
     * True when the isd extra is 1; it picks whose events onConferenceStatus reports, the service
     * URL, the notification icon, the register flag and the offer's target type.
     */
    private boolean isDoctor = false;

    /**
     * True for a call the user must accept first: Accept and Decline are shown and a ringtone
     * plays instead of calling startCall at once.
     */
    private boolean isIncomingVideo = false;

    private ImageButton disconnectButton, muteButton, switchCameraButton, hideCameraButton,
            acceptButton, declineButton, backButton;

    private TextView statusText;

    private TextView recordingIndicatorLabel;

    /**
     * pipVideoView shows the local camera, fullscreenVideoView the main remote party and
     * thirdUserVideoView the third participant; closeCall releases all three and sets them to
     * null.
     */
    private SurfaceViewRenderer pipVideoView, fullscreenVideoView, thirdUserVideoView;

    private RelativeLayout localOverlayContainer;

    private ImageView localOverlayMuteView;

    private ImageView localOverlayVideoHiddenView;

    private RelativeLayout reconnectingVideoContainer;

    /**
     * Shared media manager holding the peer connections, tracks, mute flags, ICE servers and
     * ringtone; this screen reads and writes its fields directly.
     */
    private VideoCallManager callManager;

    /**
     * Credentials from the launch extras, sent in the authorization request; it stays
     * default-constructed when the intent has no extras.
     */
    private DownloadConfig authInfo = new DownloadConfig();

    @Override
    public void onError(String message) {
        // Dialogs must be shown on the UI thread, so the message is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(VideoCallActivity.this, message, null);
            }
        });
    }

    /**
     * Each event object holds per-side flags, and only the other side's key is read: pa when the
     * user is the doctor, doc otherwise. Missing keys count as 0. Example for a doctor:
     * {"mutedBy":{"pa":1},"videoHiddenBy":{"doc":1}} yields only "Patient muted this call. ",
     * because the doctor's own hidden camera is ignored.
     */
    @Override
    public void onConferenceStatus(JSONObject conferenceObject) {
        // Updates the status text (e.g., "audio muted").  Doctor shows patient mute events.  Patient shows doctor mute events.
        final StringBuilder statusBuilder = new StringBuilder();

        // If a mutedBy event is in the conference status, act on it
        final JSONObject mutedByObj = conferenceObject.optJSONObject("mutedBy");
        // optJSONObject returns null when the key is absent or not an object, so an event that is
        // absent is simply skipped.
        if (mutedByObj != null) {
            if (isDoctor) {
                if (mutedByObj.optInt("pa", 0) == 1)
                    statusBuilder.append("Patient muted this call. ");
            } else {
                if (mutedByObj.optInt("doc", 0) == 1)
                    statusBuilder.append("Doctor muted this call. ");
            }
        }

        // If a videoHiddenBy event is in the conference status, act on it
        final JSONObject videoHiddenObj = conferenceObject.optJSONObject("videoHiddenBy");
        if (videoHiddenObj != null) {
            if (isDoctor) {
                if (videoHiddenObj.optInt("pa", 0) == 1)
                    statusBuilder.append("Patient's camera off. ");
            } else {
                if (videoHiddenObj.optInt("doc", 0) == 1)
                    statusBuilder.append("Doctor's camera off. ");
            }
        }

        // If a videoPausedBy event is in the conference status, act on it
        final JSONObject videoPausedObj = conferenceObject.optJSONObject("videoPausedBy");
        if (videoPausedObj != null) {
            if (isDoctor) {
                if (videoPausedObj.optInt("pa", 0) == 1)
                    statusBuilder.append("Patient's video paused. ");
            } else {
                if (videoPausedObj.optInt("doc", 0) == 1)
                    statusBuilder.append("Doctor's video paused. ");
            }
        }

        // Check current recording status and show/hide the 'Recording' text
        final int isRecording = conferenceObject.optInt("isRecording", 0);

        // An isRecording of 1 shows the Recording label and any other value hides it. Every
        // appended message is longer than five characters, so the status label shows exactly when
        // at least one event matched and is hidden when none did.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Display / hide the recording indicator
                if (isRecording == 1)
                    recordingIndicatorLabel.setVisibility(View.VISIBLE);
                else
                    recordingIndicatorLabel.setVisibility(View.GONE);

                // Set and show the 'status' label
                if (statusBuilder.length() > 5) {
                    statusText.setText(statusBuilder);
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * For the third user only the sink is attached. For the main party the fullscreen sink is
     * attached, and the UI post also reveals the back button, posts the ongoing-call notification
     * and clears the reconnecting overlay. Both branches take the track from callManager's fields.
     */
    @Override
    public void onRemoteVideo(VideoTrack remoteTrack, boolean isThirdUser) {
        if (isThirdUser) {
            if (callManager.thirdUserVideoTrack != null) {
                callManager.thirdUserVideoTrack.addSink(thirdUserVideoView);
            }
        } else {
            if (callManager.remoteVideoTrack != null) {
                callManager.remoteVideoTrack.addSink(fullscreenVideoView);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update statusText label
                    statusText.setVisibility(View.INVISIBLE);
                    // Show the backButton
                    backButton.setVisibility(View.VISIBLE);
                    showOngoingCallNotification();
                    reconnectingVideoContainer.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Shows or hides the third-user renderer. On disconnect the sink is removed before the view is
     * hidden, and the null check covers calls that arrive after closeCall has released and nulled
     * the renderer.
     */
    @Override
    public void onConnectionState(final boolean isThirdUserConnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thirdUserVideoView != null) {
                    if (!isThirdUserConnected && callManager.thirdUserVideoTrack != null) {
                        callManager.thirdUserVideoTrack.removeSink(thirdUserVideoView);
                    }
                    thirdUserVideoView.setVisibility(isThirdUserConnected ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Shows the reconnecting overlay; onRemoteVideo hides it again when the main remote track
     * arrives.
     */
    @Override
    public void onReconnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reconnectingVideoContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Full hang-up, used by both Disconnect and Decline. It detaches the local preview, releases
     * the call manager, sends a bye signal with hangUp 1, drops the status listener and cancels
     * the ongoing-call notification, then finishes through closeCall(true).
     */
    @Override
    public void onCallEnded() {
        if (callManager != null) {
            if (callManager.localVideoTrack != null) {
                callManager.localVideoTrack.removeSink(pipVideoView);
            }
            callManager.release();
        }
        if (videoSession != null) {
            // Hang up on call
            JSONObject jsonSignal = new JSONObject();
            // If put throws, the bye is not sent, but the listener is still removed below.
            try {
                jsonSignal.put("hangUp", 1);
                videoSession.sendVideoBye(jsonSignal);
            } catch (JSONException ex) {
            }
            videoSession.removeVideoStatusListener(this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelOngoingCallNotification();
            }
        });
        closeCall(true);  // true hangup
    }

    /**
     * Shared teardown: stops the ringtone, removes every track's sink, releases and nulls the
     * renderers, and finishes with RESULT_OK. With false it neither sends a bye nor releases
     * callManager, so the session can stay ACTIVE and a later startCall reattaches the tracks.
     * Sinks are removed before the renderers are released, so no track is left pointing at a
     * released view.
     */
    private void closeCall(boolean isVideoHangUp) {
        callManager.stopRingtone();
        if (videoSession != null)
            videoSession.removeVideoStatusListener(this);
        if (callManager.remoteVideoTrack != null) {
            callManager.remoteVideoTrack.removeSink(fullscreenVideoView);
        }
        if (callManager.localVideoTrack != null) {
            callManager.localVideoTrack.removeSink(pipVideoView);
        }
        if (callManager.thirdUserVideoTrack != null) {
            callManager.thirdUserVideoTrack.removeSink(thirdUserVideoView);
        }
        if (fullscreenVideoView != null) {
            fullscreenVideoView.release();
            fullscreenVideoView = null;
        }
        if (pipVideoView != null) {
            pipVideoView.release();
            pipVideoView = null;
        }
        if (thirdUserVideoView != null) {
            thirdUserVideoView.release();
            thirdUserVideoView = null;
        }

        Intent intent = new Intent();
        // The extra tells the starting activity whether this was a hang-up (true) or just leaving
        // the screen (false).
        intent.putExtra("isVideoHangUp", isVideoHangUp);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen without hanging up. It does nothing while the activity is
        // finishing or once the signaling state is CLOSED, and it does not call super, so this is
        // the only handling of back.
        if (!isFinishing() && videoSession.connectionState != VideoState.CLOSED) {
            closeCall(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_video_chat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        String sessionId = null;
        String videoAuthToken = null;
        if (bundle != null) {
            // isd of 1 marks the doctor side, and incoming-video selects the accept flow; the
            // session ID and video token are handed to the call manager below.
            isDoctor = bundle.getInt("isd") == 1;
            isIncomingVideo = bundle.getBoolean("incoming-video");
            authInfo = new DownloadConfig(bundle.getString("username"),
                    bundle.getString("authToken"), bundle.getString("profileAccountID"));
            sessionId = bundle.getString("sessionID");
            videoAuthToken = bundle.getString("videoAuthToken");
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Put the audio into "in call" mode
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Enable the mic by default.  This will make sure if VoIP was still muted, the SDK turns the mic back on.
            WebRtcAudioRecord.setMicrophoneMute(false);
            // This will set the speaker as default.
            audioManager.setSpeakerphoneOn(true);
        }
        // Both managers are singletons, so a reopened screen finds the same session and peer
        // connections; the ACTIVE branch of startCall relies on this.
        videoSession = VideoChatManager.getInstance();
        callManager = VideoCallManager.getInstance(getApplicationContext(), isDoctor);
        // These are overwritten on every launch; for incoming calls VideoAuthorizationTask later
        // replaces authToken with the fetched token.
        callManager.sessionId = sessionId;
        callManager.authToken = videoAuthToken;

        // Initiate user interface items
        fullscreenVideoView = findViewById(R.id.fullscreen_video_view);
        pipVideoView = findViewById(R.id.pip_video_view);
        thirdUserVideoView = findViewById(R.id.third_user_video_view);
        backButton = findViewById(R.id.video_call_back_btn);
        recordingIndicatorLabel = findViewById(R.id.recordingIndicatorLabel);
        disconnectButton = findViewById(R.id.button_call_disconnect);
        switchCameraButton = findViewById(R.id.button_call_switch_camera);
        muteButton = findViewById(R.id.button_call_toggle_mic);
        hideCameraButton = findViewById(R.id.button_hide_camera);
        statusText = findViewById(R.id.txtVideoStatus);
        acceptButton = findViewById(R.id.btnCallAccept);
        declineButton = findViewById(R.id.btnCallDecline);

        localOverlayContainer = findViewById(R.id.localOverlayContainer);
        localOverlayMuteView = findViewById(R.id.localOverlayMuteView);
        localOverlayVideoHiddenView = findViewById(R.id.localOverlayVideoHiddenView);
        reconnectingVideoContainer = findViewById(R.id.reconnectingVideoContainer);

        // Each bringToFront moves a view to the top of its parent's drawing order. The last one
        // raised, the reconnecting overlay, therefore ends up above the others that share its
        // parent.
        pipVideoView.bringToFront();
        thirdUserVideoView.bringToFront();
        backButton.bringToFront();
        recordingIndicatorLabel.bringToFront();
        disconnectButton.bringToFront();
        switchCameraButton.bringToFront();
        muteButton.bringToFront();
        hideCameraButton.bringToFront();
        statusText.bringToFront();
        acceptButton.bringToFront();
        declineButton.bringToFront();
        localOverlayContainer.bringToFront();
        reconnectingVideoContainer.bringToFront();


        reconnectingVideoContainer.setVisibility(View.GONE);

        // Video views
        pipVideoView.init(callManager.getEglBase().getEglBaseContext(), null);
        pipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        pipVideoView.setZOrderMediaOverlay(true);
        pipVideoView.setEnableHardwareScaler(true /* enabled */);
        fullscreenVideoView.init(callManager.getEglBase().getEglBaseContext(), null);
        fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        fullscreenVideoView.setEnableHardwareScaler(false /* enabled */);
        thirdUserVideoView.init(callManager.getEglBase().getEglBaseContext(), null);
        thirdUserVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        thirdUserVideoView.setZOrderMediaOverlay(true);

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallEnded();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callManager.switchCamera();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCall(false);
            }
        });

        // toggleAudio runs first, so audioMuted already holds the new state; the button image, the
        // overlay and the mute signal (1 muted, 0 unmuted) all follow it.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonSignal = new JSONObject();

                try {
                    callManager.toggleAudio();

                    if (callManager.audioMuted) {
                        muteButton.setBackground(getDrawable(R.drawable.mute));
                        jsonSignal.put("mute", 1);
                    } else {
                        muteButton.setBackground(getDrawable(R.drawable.unmute));
                        jsonSignal.put("mute", 0);
                    }
                    updateLocalOverlay();
                    videoSession.sendVideoMute(jsonSignal);
                } catch (JSONException ex) {
                }
            }
        });

        // Follows the same pattern as mute, but the new state goes to the session through
        // setVideoHidden instead of a JSON signal.
        hideCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callManager.toggleVideo();
                if (callManager.isVideoMuted()) {
                    hideCameraButton.setBackground(getDrawable(R.drawable.video_call_mute));
                } else {
                    hideCameraButton.setBackground(getDrawable(R.drawable.video_call_unmute));
                }
                videoSession.setVideoHidden(callManager.isVideoMuted());
                updateLocalOverlay();
            }
        });

        // Accepting fetches authorization in the background, and startCall runs only when that
        // returns status 0.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAuthorizationTask task = new VideoAuthorizationTask();
                task.execute(null, null, null);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallEnded();
            }
        });

        // Initially hide the back button.  This will be visible after remote video reaches Full Screen
        backButton.setVisibility(View.GONE);

        // Hide the recording indicator
        recordingIndicatorLabel.setVisibility(View.GONE);

        // Hide the local overlay
        localOverlayContainer.setVisibility(View.GONE);

        // Listen for video status changes and call events
        videoSession.addVideoStatusListener(this);
        // Both listeners are registered before startCall, so registration replies and remote-track
        // callbacks from the call it starts reach this screen.
        callManager.setListener(this);

        // Set Capturer
        callManager.initCapturer(new Camera1Enumerator(true));

        // Local Camera Preview
        callManager.startLocalPreview(pipVideoView);

        // Outgoing calls start now. Incoming calls swap the in-call buttons for Accept and
        // Decline, call the session's cancelRinging, then play this screen's own ringtone.
        if (!isIncomingVideo) {
            // Outgoing call: start right away
            startCall();
        } else {
            // Show accept/decline, hide the in-call buttons
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            hideCameraButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);

            // Cancel ringing
            videoSession.cancelRinging();
            // Play the ringtone while the incoming video call is displayed.
            callManager.startRingtone();
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(isDoctor ? R.string.the_patient_has_joined_the_video_appointment :
                    R.string.the_doctor_has_joined_the_video_appointment);
        }
    }

    /**
     * Stops the ringtone, clears the call notification and switches to the in-call buttons, then
     * takes one of two paths by signaling state. When not ACTIVE it starts a fresh call. When
     * already ACTIVE, as when the screen is reopened mid-call after back, it reattaches the
     * existing tracks, restores the reconnecting overlay and replays the stored conference status.
     */
    private void startCall() {
        // Stop ringing
        callManager.stopRingtone();

        // Clear the call notification if it is on-screen.
        cancelCallNotification();

        // Show / hide buttons
        acceptButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        hideCameraButton.setVisibility(View.VISIBLE);
        disconnectButton.setVisibility(View.VISIBLE);

        if (videoSession.connectionState != VideoState.ACTIVE) {
            // Both peer connections are created before the register signal, so the offers that
            // propertyChange sends on the registered reply have connections to use.
            videoSession.connectionState = VideoState.STARTED;
            //  Create peer Connection for patient/doctor.
            callManager.peerConnection = callManager.createPeerConnection(callManager.iceServers, false);
            //create Third user peer connection
            callManager.thirdUserConnection = callManager.createPeerConnection(callManager.iceServers, true);
            // Sending Register to signaling server
            JSONObject jsonSignal = new JSONObject();
            try {
                jsonSignal.put("sessionid", callManager.sessionId);
                jsonSignal.put("token", callManager.authToken);
                jsonSignal.put("isd", isDoctor ? 1 : 0);
                jsonSignal.put("isw", 0);

                videoSession.sendVideoRegister(jsonSignal);
                // ACTIVE is set only after sendVideoRegister returns. If a put throws, the
                // register, the ACTIVE state and the waiting text are all skipped, and the state
                // stays STARTED.
                videoSession.connectionState = VideoState.ACTIVE;

                // Show the 'Waiting for the patient/doctor to join' message after registering.
                statusText.setText(getText(isDoctor ? R.string.waiting_for_the_patient_to_join :
                        R.string.waiting_for_the_doctor_to_join));
                statusText.setVisibility(View.VISIBLE);

            } catch (JSONException ex) {

            }
        } else {
            if (callManager.remoteVideoTrack != null)
                callManager.remoteVideoTrack.addSink(fullscreenVideoView);

            if (callManager.thirdUserVideoTrack != null) {
                callManager.thirdUserVideoTrack.addSink(thirdUserVideoView);
                onConnectionState(true);
            }
            if (callManager.networkReconnecting)
                reconnectingVideoContainer.setVisibility(View.VISIBLE);
            // Replaying the stored status brings back the recording and status labels on this new
            // screen instance.
            onConferenceStatus(callManager.conferenceStatus);
        }
    }

    /**
     * The container shows while audio or video is muted locally. Both icons are first set
     * INVISIBLE, then each muted one is shown. Example: audio muted and video on gives a visible
     * container with only the mute icon. It returns early if the container was never bound.
     */
    private void updateLocalOverlay() {
        if (localOverlayContainer == null)
            return;

        if (callManager.audioMuted || callManager.isVideoMuted()) {
            localOverlayContainer.setVisibility(View.VISIBLE);
            localOverlayMuteView.setVisibility(View.INVISIBLE);
            localOverlayVideoHiddenView.setVisibility(View.INVISIBLE);

            if (callManager.audioMuted)
                localOverlayMuteView.setVisibility(View.VISIBLE);
            if (callManager.isVideoMuted())
                localOverlayVideoHiddenView.setVisibility(View.VISIBLE);
        } else {
            localOverlayContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
          // When the screen comes back during a call, the back button and overlay are restored if
          // the main remote track exists, and the third-user view is shown again if its track
          // exists.
          if(!isFinishing() && videoSession!=null){
              if (callManager.remoteVideoTrack != null) {
                  // Show the backButton
                  backButton.setVisibility(View.VISIBLE);
                  updateLocalOverlay();
              }
              if (callManager.thirdUserVideoTrack != null) {
                  onConnectionState(true);
              }
          }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only videoStatusCode changes are handled. Their new value is parsed as an integer, so a
        // non-numeric value makes parseInt throw NumberFormatException.
        if ((evt != null && evt.getPropertyName().equals("videoStatusCode"))) {
            String videoStatus = evt.getNewValue().toString();

            // On either registered code, the offer to the other party (patient for a doctor,
            // provider otherwise) goes out only while videoStarted is set, but the third-user
            // offer is sent every time.
            if (Integer.parseInt(videoStatus) == VideoResultCode.VIDEO_INITIATOR_REGISTERED.getCode()
                    || Integer.parseInt(videoStatus) == VideoResultCode.VIDEO_SECOND_PEER_REGISTERED.getCode()) {
                // Send offer to the patient/doctor.
                if (videoSession.videoStarted) {
                    callManager.sendOffer(callManager.peerConnection, isDoctor ? UserType.PATIENT : UserType.PROVIDER);
                }
                // Send Third user offer
                callManager.sendOffer(callManager.thirdUserConnection, UserType.THIRD_USER);
            }
        }
    }

    /**
     * Fetches the video authorization for the session, then starts the call.
     */
    private class VideoAuthorizationTask extends BaseActivity.BackgroundTask {

        /**
         * Sampled in onPreExecute and read in doInBackground. It stays false if the activity was
         * already finishing, so the task then reports the connection error.
         */
        private boolean hasNetwork;

        private VideoAuthorizationTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(VideoCallActivity.this);

                super.onPreExecute();

                hasNetwork = CommonUtils.isNetworkAvailable(VideoCallActivity.this);
            }
        }

        /**
         * Returns a pair of status and message. Offline gives -1 with a connection message. A
         * non-zero scode gives that code with the server's description or the fallback message.
         * Code 0 gives (0, "Success") after storing the video token and, if present, the ICE
         * servers in the call manager.
         */
        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            if (!hasNetwork) {
                return new Pair<Integer, String>(-1, "Please check your internet connection!");
            }
            HttpClient httpClient = new DefaultHttpClient();
            // The endpoint name is appended to the doctor or patient base URL, chosen by isDoctor.
            String serviceUrl = isDoctor ? ApiConstants.getDoctorServiceUrl() : ApiConstants.getPatientServiceUrl();
            HttpPost request = new HttpPost(serviceUrl + "getSessionVideoAuthorization");

            try {
                request.setHeader("Content-Type", "application/json");
                GetVideoAuthorizationRequest requestObj = new GetVideoAuthorizationRequest
                        (21, "YOUR_APP_ID", authInfo, callManager.sessionId);

                String jsonString = jsonParser.toJson(requestObj);
                StringEntity se = new StringEntity(jsonString, "UTF8");

                request.setEntity(se);
                HttpResponse response = httpClient.execute(request);
                HttpEntity mHttpEntity = response.getEntity();
                if (mHttpEntity != null) {
                    InputStream mInputStream = mHttpEntity.getContent();
                    String responseJson = readStream(mInputStream);
                    mInputStream.close();

                    // convert the string into the object
                    GetVideoAuthorizationResponse resp = jsonParser.fromJson(responseJson,
                            GetVideoAuthorizationResponse.class);

                    if (resp != null) {
                        if (resp.getScode() == 0) {
                            // The fetched token replaces the one from the launch extras, so the
                            // register signal sent by startCall carries it.
                            callManager.authToken = resp.videoToken;
                            if (resp.videoICEServerList != null) {
                                callManager.setIceServers(resp.videoICEServerList);
                            }
                            return new Pair<Integer, String>(resp.getScode(), "Success");

                        } else {
                            return new Pair<Integer, String>(resp.getScode(),
                                    resp.getSdesc());
                        }
                    }
                }
            } catch (IOException e) {

            }

            // Reached after an IOException, a null entity or a null parsed response.
            return new Pair<Integer, String>(-1,
                    ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> result) {
            super.onPostExecute(result);

            // Status 0 starts the call. Any other status, including -1, shows the message in a
            // dialog and leaves the Accept and Decline buttons up.
            if (result.first == 0) {
                startCall();

            } else {
                showDialog(VideoCallActivity.this, result.second, null);
            }

        }
    }

    void cancelCallNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels whatever notification is posted under ID 1999.
            notificationManager.cancel(1999);
        }
    }

    void cancelOngoingCallNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Uses ID 1900, the same ID showOngoingCallNotification posts under, so the two values
            // must stay equal.
            notificationManager.cancel(1900);
        }
    }

    /**
     * Posts an ongoing notification whose tap reopens this activity with its own launch intent,
     * extras included. SINGLE_TOP together with CLEAR_TOP reuses the existing instance when it is
     * on top instead of creating another. It does nothing if the notification service is
     * unavailable.
     */
    void showOngoingCallNotification() {
        // Get an instance of the NotificationManager Service
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        Intent intent = getIntent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, intent, 0);
        // On Android 8 and later a notification only appears if a channel with this ID exists.
        String channelId = "Docvilla Video Call";

        NotificationCompat.Builder mBuilder;
        // The icon colour is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(isDoctor ? R.drawable.ic_noti_doc : R.drawable.ic_noti_pat)
                    .setColor(getResources().getColor(R.color.theme_color_blue));
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(isDoctor ? R.drawable.ic_noti_doc : R.drawable.ic_noti_pat);
        }
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle("DocVilla");
        mBuilder.setContentText("Ongoing video call");
        // Makes the notification persist for the duration of the call
        mBuilder.setOngoing(true);

        // Before Oreo there are no channels, so set defaults, priority and visibility on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        // Build the notification and issue it with the notification manager.
        notificationManager.notify(1900, mBuilder.build());
    }

}
