/*
 * Exercises video calls over the test server's socket.io endpoint, with the doctor's app on one
 * side and a scripted patient socket on the other. joinAsPatient opens a patient socket that
 * registers, joins a session's call, offers or answers, and records every "msg" payload in
 * patientInbox. received and doctorSide search that inbox, and doctorSocket builds extra
 * VideoChatManager objects for checks on the protocol itself. Every socket opened goes into
 * sockets and is disconnected after each test, so no connection outlives its test.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.common.video.VideoCallActivity;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.session.patient.PatientDetailsFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.video.VideoChatManager;
import io.socket.client.IO;
import io.socket.client.Socket;

public class VideoCallTest extends AppTestCase {
    /**
     * Every socket opened in a test, kept so closeSockets can disconnect them all.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /** The "msg" payloads the patient received, in order. */
    private final List<JSONObject> patientInbox = new CopyOnWriteArrayList<>();

    @After
    public void closeSockets() {
        for (Socket socket : sockets) socket.disconnect();
    }

    /** Job 13: the doctor calls from the patient's details; the patient joins, offers, and sees mute, camera and hang-up. */
    @Test
    public void callsPatientFromDetailsMutesHidesSwitchesAndHangsUp() throws Exception {
        HomeActivity home = signInAndOpenHome().get();
        // Signing in connects the app's shared VideoChatManager. Its private registered flag is
        // polled until the server accepts the doctor.
        waitFor("socket registration", () -> registered(VideoChatManager.getInstance()));
        ListView rows = home.findViewById(R.id.encounters_list_view);
        waitFor("appointments", () -> rows.getCount() > 0);
        // S103 is picked by its ID rather than its row position.
        for (int i = 0; i < rows.getCount(); i++) // S103, an accepted video session
            if ("S103".equals(((SessionSummary) rows.getAdapter().getItem(i)).id)) rows.performItemClick(null, i, i);
        waitFor("patient details", () -> shownFragment(home, PatientDetailsFragment.class) != null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Clearing earlier started activities makes the next started activity the call screen.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(visible(home.findViewById(R.id.btnStartVideo)));
        home.findViewById(R.id.btnStartVideo).performClick();
        waitFor("call screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent call = nextStarted(home);
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen must receive a video token as an extra.
        assertNotNull(call.getStringExtra("videoAuthToken"));

        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
        // Before the patient joins, the status line shows the waiting text.
        assertEquals(screen.getString(R.string.waiting_for_the_patient_to_join),
                ((TextView) screen.findViewById(R.id.txtVideoStatus)).getText().toString());
        waitFor("doctor in the call", () -> VideoChatManager.getInstance().videoStarted);
        // The doctor joined first, so the patient is told 1008, and the doctor is told 1008 once
        // the patient joins (see videoStatusCodesDecideWhoOffers).
        joinAsPatient("P1001", "S103");
        waitFor("remote video", () -> visible(screen.findViewById(R.id.video_call_back_btn)));
        // The patient offers on 1007 and the doctor answers; an answer in the patient's inbox
        // shows the offer went through.
        waitFor("answer", () -> received("answer") != null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 1900 is posted during the call and must be gone after hang-up, as checked
        // at the end.
        assertNotNull(shadowOf(notifications).getNotification(1900));

        screen.findViewById(R.id.button_call_toggle_mic).performClick();
        // doctorSide reads the doctor's mutedBy value from the latest conference status, which
        // turns 1 once the mute reaches the patient.
        waitFor("mute told", () -> doctorSide("mutedBy") == 1);
        assertTrue(visible(screen.findViewById(R.id.localOverlayMuteView)));
        screen.findViewById(R.id.button_hide_camera).performClick();
        waitFor("camera hidden told", () -> doctorSide("videoHiddenBy") == 1);
        assertTrue(visible(screen.findViewById(R.id.localOverlayVideoHiddenView)));
        // Switching the camera has no outcome visible here; the click only has to run without
        // failing.
        screen.findViewById(R.id.button_call_switch_camera).performClick();

        screen.findViewById(R.id.button_call_disconnect).performClick();
        waitFor("hang-up told", () -> received("teledoc-video-ended") != null);
        // Hanging up must also close the call screen.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(1900));
    }

    /** Job 14: incoming calls accepted while the patient waits connect, the second one too. */
    @Test
    public void acceptedIncomingCallsConnectOneAfterAnother() {
        HomeActivity home = signInAndOpenHome().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Robolectric's MediaPlayer refuses a data source that has no registered MediaInfo. This
        // registers the ringing sound with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.phone_ringing), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Two rounds show that accepting a second call still connects after the first one has
        // ended.
        for (int call = 1; call <= 2; call++) {
            // Emptying the inbox makes the hang-up check below find this round's message, not the
            // previous call's.
            patientInbox.clear();
            Socket patient = joinAsPatient("P1001", "S103");
            waitFor("the patient waiting", () -> patient.connected());
            home.handleIncomingCall("S103"); // as the push does in the foreground
            // The push handling starts the call screen; Robolectric records the intent but does
            // not launch it, so the screen is built from that intent.
            VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, nextStarted(home)).setup().get();
            screen.findViewById(R.id.btnCallAccept).performClick();
            waitFor("remote video of call " + call, () -> visible(screen.findViewById(R.id.video_call_back_btn)));
            screen.findViewById(R.id.button_call_disconnect).performClick();
            waitFor("hang-up told", () -> received("teledoc-video-ended") != null);
            // The next round opens a new patient socket (forceNew), so this one is closed first.
            patient.disconnect();
        }
    }

    /** Registration counts only after a "registered" reply with scode 0. */
    @Test
    public void registersOnlyWhenTheServerAcceptsTheToken() {
        signIn();
        List<Object> replies = new CopyOnWriteArrayList<>();
        VideoChatManager refused = doctorSocket("unknown-token", replies);
        waitFor("refusal", () -> replies.size() == 1);
        // The server refuses an unknown token with scode 1002.
        assertEquals(1002, ((JSONObject) replies.get(0)).optInt("scode"));
        // A refusal must leave the registered flag false.
        assertFalse(registered(refused));

        // The same replies list is passed, but this time the wait is on the registered flag
        // itself.
        VideoChatManager accepted = doctorSocket(session.authToken, replies);
        waitFor("registration", () -> registered(accepted));
    }

    /** 1007 makes this side the one that offers, 1008 makes it wait; other codes leave that as it was. */
    @Test
    public void videoStatusCodesDecideWhoOffers() throws Exception {
        signIn();
        VideoChatManager doctor = doctorSocket(session.authToken, null);
        waitFor("registration", () -> registered(doctor));
        List<Object> codes = new CopyOnWriteArrayList<>();
        // Each video-status code arrives as the new value of a property change, in the order
        // received.
        doctor.addVideoStatusListener(event -> codes.add(event.getNewValue()));

        doctor.sendVideoRegister(new JSONObject().put("sessionid", "S203").put("isd", 1));
        // Joining S203 first brings 0 and then 1007, so this side is the one that offers.
        waitFor("first party told", () -> codes.size() == 2);
        assertTrue(doctor.videoStarted);
        doctor.sendVideoRegister(new JSONObject().put("sessionid", "S999").put("isd", 1));
        // The unknown session brings 1003, and videoStarted stays true.
        waitFor("unknown session refused", () -> codes.size() == 3);
        assertTrue(doctor.videoStarted);
        joinAsPatient("P1002", "S203");
        // The patient's join brings 1008, and videoStarted drops to false.
        waitFor("second party joined", () -> codes.size() == 4);
        assertFalse(doctor.videoStarted);
        assertEquals(Arrays.asList(0, 1007, 1003, 1008), codes);
        // Hanging up ends the call opened on S203.
        doctor.sendVideoBye(new JSONObject().put("hangUp", 1));
    }

    private static boolean registered(VideoChatManager manager) {
        // The flag is private, so it is read by reflection.
        return ReflectionHelpers.getField(manager, "registered");
    }

    /** A doctor's VideoChatManager of its own, connected with the token; replies collects "registered". */
    private VideoChatManager doctorSocket(String token, List<Object> replies) {
        // A new manager, separate from the app's shared VideoChatManager instance, so its
        // registration can be watched on its own. session.doctorInfo must already be set, so
        // signIn has to run first.
        VideoChatManager manager = new VideoChatManager();
        manager.setUserId(session.doctorInfo.id);
        manager.setAuthToken(token);
        manager.setProvider(true);
        manager.connect("https://localhost", USER);
        // The socket is taken from the manager so that closeSockets can disconnect it and the
        // registered replies can be heard.
        Socket socket = ReflectionHelpers.getField(manager, "socket");
        sockets.add(socket);
        if (replies != null) socket.on("registered", args -> replies.add(args[0]));
        return manager;
    }

    /** The doctor's side of the latest conference status the patient got, or -1. */
    private int doctorSide(String key) {
        JSONObject last = null;
        for (JSONObject m : patientInbox) if ("conference-status".equals(m.optString("type"))) last = m;
        // Only the last conference-status message counts. With none received yet the result is -1,
        // and a status lacking "doc" also gives -1.
        return last == null ? -1 : last.optJSONObject(key).optInt("doc", -1);
    }

    private JSONObject received(String type) {
        // Returns the earliest message of that type, or null if there is none.
        for (JSONObject m : patientInbox) if (type.equals(m.optString("type"))) return m;
        return null;
    }

    /** Plays the patient's app: registers its device, joins the session's call, offers when told 1007 and answers an offer. */
    private Socket joinAsPatient(String patientId, String sessionId) {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        // forceNew gives the patient its own connection. Without it, socket.io reuses one manager
        // for the same address, the one the doctor's socket already uses.
        options.forceNew = true;
        Socket patient = IO.socket(URI.create("https://localhost"), options);
        sockets.add(patient);
        // The patient registers with isd 0, while the doctor's video-register in this file uses 1.
        patient.on("connect", args -> emit(patient, "device-register", "id", patientId, "auth", "patient-token-" + patientId, "isd", 0));
        // The patient joins the session's call only after the server accepts its device.
        patient.on("registered", args -> emit(patient, "video-register", "sessionid", sessionId, "isd", 0));
        patient.on("video-status", args -> {
            // Only a 1007 status makes the patient offer; any other code leaves it waiting for the
            // doctor's offer.
            if (((JSONObject) args[0]).optInt("scode") == 1007)
                emit(patient, "video-message", "type", "offer", "sdp", "v=0\r\n", "dst", "doc", "sessionid", sessionId);
        });
        patient.on("message", args -> {
            // The payload sits under "msg". It is recorded before any reply, so the inbox holds
            // offers as well as answers.
            JSONObject msg = ((JSONObject) args[0]).optJSONObject("msg");
            patientInbox.add(msg);
            // Only offers addressed to "pa" are answered.
            if ("offer".equals(msg.optString("type")) && "pa".equals(msg.optString("dst")))
                emit(patient, "video-message", "type", "answer", "sdp", "v=0\r\n", "dst", "doc", "sessionid", sessionId);
        });
        patient.connect();
        return patient;
    }

    private static void emit(Socket socket, String event, Object... keyValues) {
        try {
            JSONObject data = new JSONObject();
            // Arguments are read as key/value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
            socket.emit(event, data);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so the socket listeners can call
            // emit directly.
            throw new RuntimeException(e);
        }
    }
}
