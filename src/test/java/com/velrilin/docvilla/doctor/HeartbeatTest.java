/*
 * Robolectric tests of the repeating heartbeat alarm. They check its five-minute interval, that it
 * is scheduled only while a screen is in the foreground, and what a refused heartbeat does. The
 * refusal test fires the alarm's PendingIntent after expiring the tokens. It then follows sign-out
 * from the timeout dialog to MainActivity and on to LoginActivity.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.LoginActivity;
import com.velrilin.docvilla.doctor.login.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class HeartbeatTest extends AppTestCase {

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager lists the alarms scheduled so far.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void refusedHeartbeatFromAlarmReturnsToSignIn() throws Exception {
        HomeActivity home = signInAndOpenHome().get();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());

        server.expireTokens(USER);
        // Sending the PendingIntent runs the heartbeat as the alarm would.
        alarm.operation.send();
        AlertDialog timedOut = waitForDialog("session timeout");
        assertEquals("Your session has timed out. Please login again.", messageOf(timedOut));

        click(timedOut, AlertDialog.BUTTON_NEUTRAL);
        // Confirming signs out: home finishes and the session token is cleared.
        assertTrue(home.isFinishing());
        assertFalse(session.hasSessionToken());
        Application app = RuntimeEnvironment.getApplication();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the old screens go
        MainActivity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity finishes once it has sent the user on, here to the sign-in screen.
        waitFor("sign-in screen", start::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void alarmRunsOnlyInTheForeground() {
        ActivityController<LoginActivity> app = Robolectric.buildActivity(LoginActivity.class).setup();
        // One alarm while resumed, none once stopped, and again exactly one after resuming, so a
        // restart does not add a second.
        assertEquals(1, alarms().getScheduledAlarms().size());
        app.pause().stop();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        app.restart().resume();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
