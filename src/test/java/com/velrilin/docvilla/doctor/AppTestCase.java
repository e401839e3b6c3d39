/*
 * Base for Robolectric tests that drive the real activities against StubServer. Before each test
 * it calls StubServer.start and resets the DoctorSession singleton, which otherwise keeps its
 * values from one test to the next. waitFor alternates idling the main looper with short real
 * sleeps, so results from background work get delivered. waitForDialog, signIn and
 * signInAndOpenHome all build on it. signIn goes through both login steps in the UI, reading the
 * code from the server.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrilin.docvilla.common.models.doctor.DoctorInfo;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.LoginActivity;

import app.video.VideoChatManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server once, resets the process-wide session and offers the waits the
 * app's background work needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Credentials that signIn types, and whose code it asks the server for.
     */
    public static final String USER = "doctor@example.com";
    public static final String PASSWORD = "Secret123";

    protected StubServer server;
    protected DoctorSession session;

    @Before
    public void startServerAndResetSession() throws Exception {
        server = StubServer.start();
        session = DoctorSession.getInstance();
        // userName and doctorInfo are reset explicitly after clearSession. HomeActivity.onStart
        // reads doctorInfo.id, and a fresh DoctorInfo keeps doctorInfo from being null.
        session.clearSession();
        session.userName = "";
        session.doctorInfo = new DoctorInfo();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 20000 ms of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances the main looper by 20 ms of scheduled time, so posted results
            // such as onPostExecute run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that already holds
            // returns even after 20 s have passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The real sleep lets background threads, such as network calls, make progress
                // between looper rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static AlertDialog waitForDialog(String what) {
        // ProgressDialogs are skipped, so a progress dialog shown during a background task does
        // not count as the awaited dialog.
        waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        // Idling after the click runs any work the click posted.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in through LoginActivity as the user would, with the code the server sent. */
    protected ActivityController<LoginActivity> signIn() {
        // setup takes the activity through create, start and resume.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnSignIn).performClick();
        AlertDialog prompt = waitForDialog("security code prompt");
        ((EditText) prompt.findViewById(R.id.edtSecurityCode)).setText(server.securityCode(USER));
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        // Waits for both the token and the login screen finishing; SecondFactorTask does both in
        // its onPostExecute.
        waitFor("sign-in", () -> session.hasSessionToken() && login.isFinishing());
        return controller;
    }

    /** Signs in and opens the home screen with its first tab, once its socket is registered. */
    protected ActivityController<HomeActivity> signInAndOpenHome() {
        signIn();
        // Builds a fresh HomeActivity. The intent LoginActivity started is not used.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Reads VideoChatManager's private registered field by reflection, so tests continue only
        // after the connect from onStart has finished registering.
        waitFor("the socket registration", () -> (boolean) ReflectionHelpers.getField(VideoChatManager.getInstance(), "registered"));
        return home;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        // Returns the first match in the manager's order. Hidden fragments are included.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    public static boolean visible(View view) {
        // A null view counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
