/*
 * Feeds data-only messages to MyFirebaseMessagingService and follows what each push leads to. A
 * call push with the app in front opens VideoCallActivity and posts no notification 1999. A call
 * push with the app in the background posts notification 1999 on the incoming-call channel. Other
 * pushes post notification 1 on the channel named in the payload or the general one. Taps are
 * simulated by sending each notification's contentIntent, and the started intents are replayed
 * into real activities to follow the chain through MainActivity or HomeActivity to the call
 * screen. The @Before method registers the ringtone with ShadowMediaPlayer for the call paths.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velrilin.docvilla.common.video.VideoCallActivity;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.app.MyFirebaseMessagingService;
import com.velrilin.docvilla.doctor.login.MainActivity;

import app.video.VideoChatManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTestCase {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void ringtone() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // ShadowMediaPlayer needs media info for each data source it plays; here the raw ringing
        // tone gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.phone_ringing), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Job 14, foreground: the push reaches HomeActivity, whose call screen rings with accept / decline. */
    @Test
    public void incomingCallInForegroundOpensCallScreenWhereAcceptStartsTheCall() {
        HomeActivity home = signInAndOpenHome().get();
        // Intents started while signing in are cleared, so the next started activity can only come
        // from the push.
        shadowOf(app).clearNextStartedActivities();
        push("notifType", "incoming-video", "sessionID", "S103", "title", "Video call", "body", "Your patient is waiting");
        waitFor("call screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, nextStarted(home)).setup().get();
        // No notification 1999 was posted: in the foreground the push goes straight to the screen.
        assertNull(shadowOf(notifications).getNotification(1999));
        assertTrue(visible(call.findViewById(R.id.btnCallAccept)) && visible(call.findViewById(R.id.btnCallDecline)));
        assertFalse(visible(call.findViewById(R.id.button_call_toggle_mic)));
        assertEquals(call.getString(R.string.the_patient_has_joined_the_video_appointment),
                ((TextView) call.findViewById(R.id.txtVideoStatus)).getText().toString());

        call.findViewById(R.id.btnCallAccept).performClick();
        // Accept swaps accept/decline for the in-call controls, and the mic toggle showing up
        // marks the switch.
        waitFor("call started", () -> visible(call.findViewById(R.id.button_call_toggle_mic)));
        assertFalse(visible(call.findViewById(R.id.btnCallAccept)));
        waitFor("doctor in the call", () -> VideoChatManager.getInstance().videoStarted); // told 1007: hang up after it
        call.findViewById(R.id.button_call_disconnect).performClick();
        assertTrue(call.isFinishing());
    }

    /** Job 14, background: the push posts the call notification; its tap opens home, which opens the call. */
    @Test
    public void incomingCallInBackgroundPostsNotificationWhoseTapOpensTheCall() throws Exception {
        signInAndLeave();
        push("notifType", "incoming-video", "sessionID", "S103", "title", "Video call", "body", "Your patient is waiting");
        // With the only activity stopped, the same push posts notification 1999 instead, titled
        // from the payload.
        Notification notification = shadowOf(notifications).getNotification(1999);
        assertEquals("Docvilla Incoming Video Call", notification.getChannelId());
        assertEquals("Video call", shadowOf(notification).getContentTitle());
        // A general push posted in between, and its tap, show that notification 1 does not carry
        // the call's sessionID.
        push("title", "New appointment", "body", "A patient booked a video visit");
        shadowOf(notifications).getNotification(1).contentIntent.send();
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("sessionID")); // the general tap carries no call

        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // HomeActivity, built from the tapped intent, starts the call screen itself with the
        // sessionID and the incoming-video flag as extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        Intent call = nextStarted(home);
        assertEquals("S103", call.getStringExtra("sessionID"));
        assertTrue(call.getBooleanExtra("incoming-video", false));
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
        screen.findViewById(R.id.btnCallDecline).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A call notification posted while signed out and tapped after signing in opens the call through the splash. */
    @Test
    public void callNotificationFromBeforeSignInOpensTheCallThroughTheSplash() throws Exception {
        // The push arrives before any sign-in, so its tap goes to MainActivity. That activity
        // finishes and starts HomeActivity, which still passes S103 on to the call.
        push("notifType", "incoming-video", "sessionID", "S103", "title", "Video call", "body", "Your patient is waiting");
        signInAndLeave();
        shadowOf(notifications).getNotification(1999).contentIntent.send();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), splash.getComponent().getClassName());
        MainActivity start = Robolectric.buildActivity(MainActivity.class, splash).setup().get();
        waitFor("home", start::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(start)).setup().get();
        assertEquals("S103", nextStarted(home).getStringExtra("sessionID"));
    }

    /** Job 15: channels exist from the start; another push is a notification whose tap opens the app. */
    @Test
    public void otherPushBecomesNotificationOnItsChannel() throws Exception {
        // All three channels exist before any push in this test.
        assertEquals(3, notifications.getNotificationChannels().size());
        push("title", "New appointment", "body", "A patient booked a video visit");
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Docvilla General", notification.getChannelId());
        assertEquals("New appointment", shadowOf(notification).getContentTitle());
        assertEquals("A patient booked a video visit", shadowOf(notification).getContentText());
        notification.contentIntent.send();
        // No one is signed in here, so the tap opens MainActivity; the next test shows that, when
        // signed in, it opens HomeActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The payload may name the channel; signed in, the tap opens home. */
    @Test
    public void pushPicksItsChannelAndTheTapFollowsTheSignIn() throws Exception {
        signInAndLeave();
        // android_channel_id in the data selects the channel used instead of the general one.
        push("title", "Call ended", "body", "The patient left", "android_channel_id", "Docvilla Video Call");
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Docvilla Video Call", notification.getChannelId());
        notification.contentIntent.send();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 15: a new push token goes out with the next heartbeat. */
    @Test
    public void newTokenGoesOutWithTheNextHeartbeat() throws Exception {
        signInAndOpenHome();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("rotated-token");
        // Sending the next scheduled alarm's operation fires the heartbeat now; the server is then
        // polled until it holds the rotated token.
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        waitFor("the heartbeat with the new token", () -> "rotated-token".equals(server.deviceToken(USER)));
    }

    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs, so an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // Each push goes to a freshly created service instance. The message carries data only, and
        // the builder's argument is its destination.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    /** Signs in, then leaves the app: its only activity stops. */
    private void signInAndLeave() {
        signIn().pause().stop();
        // Clearing started activities drops the sign-in's navigation, so later checks see only
        // what a tap starts.
        shadowOf(app).clearNextStartedActivities();
    }
}
