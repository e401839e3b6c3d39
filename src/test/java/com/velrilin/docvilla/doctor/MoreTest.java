/*
 * Checks the More tab of the home screen: the version and build labels, the terms and privacy
 * pages, logout, password change, and the refusals shown while a video call is active. openMore
 * signs in and taps the tab. changePassword and signInWith drive the password form and a fresh
 * login screen, then return whatever alert answers, so each test asserts on its message. Tests
 * that change shared state, namely the server-side password or the singleton call state, restore
 * it in a finally block so later tests still sign in with PASSWORD and start with the call closed.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.common.video.VideoState;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.LoginActivity;
import com.velrilin.docvilla.doctor.login.MainActivity;
import com.velrilin.docvilla.doctor.login.MoreFragment;
import com.velrilin.docvilla.doctor.login.RoleSelectionFragment;
import com.velrilin.docvilla.doctor.login.WebActivity;
import com.velrilin.docvilla.doctor.request.ChangePasswordRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.video.VideoChatManager;

public class MoreTest extends AppTestCase {
    /**
     * Both refusals are compared against this exact text, including the double dots and the line
     * break.
     */
    private static final String CALL_ACTIVE = "Currently video call is active..\nPlease disconnect the call first..";

    private HomeActivity openMore() {
        HomeActivity home = signInAndOpenHome().get();
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Clicking tab index 2 queues a fragment transaction, so the looper is idled before
        // checking that MoreFragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownFragment(home, MoreFragment.class));
        return home;
    }

    /** Opens the password dialog, fills it, presses Update and returns the alert that follows. */
    private AlertDialog changePassword(HomeActivity home, String password, String confirm) {
        home.findViewById(R.id.rlUpdatePassword).performClick();
        AlertDialog form = waitForDialog("password dialog");
        ((EditText) form.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) form.findViewById(R.id.edtConfirmPassword)).setText(confirm);
        click(form, AlertDialog.BUTTON_POSITIVE);
        // The form stays the latest dialog until the reply replaces it, so waiting for a different
        // latest dialog keeps waitForDialog from handing back the form itself.
        waitFor("password reply", () -> ShadowAlertDialog.getLatestAlertDialog() != form);
        return waitForDialog("password reply");
    }

    private AlertDialog signInWith(String password) {
        // A fresh LoginActivity is built on each call, so this works while HomeActivity is still
        // open. The returned alert is either an error, read by its message, or the security-code
        // dialog, detected by finding edtSecurityCode.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return waitForDialog("sign-in reply");
    }

    @Test
    public void showsVersionOpensPagesAndLogsOut() {
        HomeActivity home = openMore();
        assertEquals("Version 1", ((TextView) home.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Build 1.0", ((TextView) home.findViewById(R.id.txtBuild)).getText().toString());

        // pages[i] belongs to rows[i]: the toolbar title and the page file name that tapping that
        // row must produce.
        String[][] pages = {{"Terms and Conditions", "terms"}, {"Privacy Policy", "privacy"}};
        int[] rows = {R.id.rlTermsConditions, R.id.rlPrivacyPolicy};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent page = nextStarted(home);
            // performClick only records the started Intent, so it is replayed into a real
            // WebActivity to read its title and the URL its WebView loaded.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            assertEquals(pages[i][0], ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals("http://localhost:8089/pages/" + pages[i][1] + ".html",
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        home.findViewById(R.id.txtLogOut).performClick();
        // Logout asks first. Only after the positive button does home start MainActivity, finish,
        // and drop the session token.
        click(waitForDialog("logout question"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(session.hasSessionToken());
    }

    @Test
    public void refusesEmptyMismatchedOrRefusedNewPassword() {
        HomeActivity home = openMore();
        // Each changePassword call reopens the form. The first two attempts are refused on their
        // input. The third has matching fields and is refused with the expired-session message
        // once the user's tokens are expired on the server.
        assertEquals("Please enter a new password", messageOf(changePassword(home, "", "")));
        assertEquals("Passwords do not match", messageOf(changePassword(home, "NewSecret1", "NewSecret2")));
        server.expireTokens(USER);
        assertEquals("Your session has expired. Please sign in again.",
                messageOf(changePassword(home, "NewSecret1", "NewSecret1")));
        // none of them was stored: the old password still signs in
        assertNotNull(signInWith(PASSWORD).findViewById(R.id.edtSecurityCode));
    }

    @Test
    public void newPasswordIsRequiredAtNextSignIn() throws Exception {
        HomeActivity home = openMore();
        try {
            // After a successful change the old password is refused and the new one reaches the
            // security-code step.
            assertEquals("Success", messageOf(changePassword(home, "NewSecret1", "NewSecret1")));
            assertEquals("Invalid user name or password.", messageOf(signInWith(PASSWORD)));
            assertNotNull(signInWith("NewSecret1").findViewById(R.id.edtSecurityCode));
        } finally {
            // The password is set back to PASSWORD straight through ApiClient in finally, so other
            // tests can still sign in even if an assertion above fails.
            ApiClient.getInstance().sendRequest("changePassword",
                    new ChangePasswordRequest(21, "k", session, PASSWORD), BaseResponse.class);
        }
    }

    @Test
    public void logoutAndRoleChangeRefusedDuringCall() {
        HomeActivity home = openMore();
        // VideoChatManager is a shared singleton. Setting its state to ACTIVE makes the app treat
        // a call as running, and the finally block must reset it to CLOSED or every later test
        // would see the call too.
        VideoChatManager.getInstance().connectionState = VideoState.ACTIVE;
        try {
            home.findViewById(R.id.txtLogOut).performClick();
            assertEquals(CALL_ACTIVE, messageOf(waitForDialog("logout refusal")));
            // The refusal leaves everything as it was: the token is kept and home is not
            // finishing.
            assertTrue(session.hasSessionToken());
            assertFalse(home.isFinishing());

            home.findViewById(R.id.rlChangeRole).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The role refusal is read as the latest alert after idling the looper.
            // RoleSelectionFragment must not have been shown.
            assertEquals(CALL_ACTIVE, messageOf(ShadowAlertDialog.getLatestAlertDialog()));
            assertNull(shownFragment(home, RoleSelectionFragment.class));
        } finally {
            VideoChatManager.getInstance().connectionState = VideoState.CLOSED;
        }
    }
}
