/*
 * Checks MainActivity's start job. It fetches the state list into PreferenceStore, then opens
 * LoginActivity, or HomeActivity when the session holds a token. When offline, or when the reply
 * is bad, it stays put with a dialog instead. The docvilla.server system property redirects the
 * app to another server. The @Before clears PreferenceStore's singleton and the @After removes the
 * property, so each test starts with an empty store and the default server.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.LoginActivity;
import com.velrilin.docvilla.doctor.login.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiConstants;
import app.api.PreferenceStore;

public class StartJobTest extends AppTestCase {
    /** The stand-in server answers this path with a 404 "Not found" text, not JSON. */
    private static final String BAD_SERVER = "http://localhost:8089/missing/";

    /** PreferenceStore keeps the first test's store for the process; each test starts empty. */
    @Before
    public void forgetPreferenceStore() throws Exception {
        // The field is private and static, so it is opened by reflection and set with a null
        // target. The next getInstance then builds a fresh store.
        java.lang.reflect.Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreServer() {
        System.clearProperty("docvilla.server");
    }

    @Test
    public void fetchesStatesOnceAndOpensSignInWithoutToken() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes once it has started its next screen.
        waitFor("login to open", () -> main.isFinishing());
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The fetched states are stored under the key states-key-v2.
        assertTrue(PreferenceStore.getInstance(main).getObjectList("states-key-v2").size() > 0);

        // The second launch uses the stored list (a fetch would fail) and, with a token, opens home.
        System.setProperty("docvilla.server", BAD_SERVER);
        // A token in the session is what sends the second launch to home rather than to sign-in.
        session.authToken = "token";
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home to open", () -> again.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void staysWithDialogWhenOfflineOrReplyIsBad() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second case.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertStaysWith("Please check your internet connection!");

        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("docvilla.server", BAD_SERVER);
        // The server's 404 text is not JSON, so the reply cannot be read and the generic error
        // message is shown.
        assertStaysWith(ApiConstants.unexpectedErrorMessage);
    }

    private void assertStaysWith(String message) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = waitForDialog(message);
        assertEquals(message, messageOf(dialog));
        assertFalse(main.isFinishing());
        // No next screen may have been started.
        assertNull(nextStarted(main));
        // The dialog is closed so the next call waits for its own dialog.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
    }

    @Test
    public void signsInAndOpensHome() {
        LoginActivity login = signIn().get();
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(USER, session.userName);
        assertEquals("https://localhost", session.webSocketUrl);
    }
}
