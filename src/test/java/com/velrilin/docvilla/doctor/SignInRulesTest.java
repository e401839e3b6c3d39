/*
 * Drives a real LoginActivity under Robolectric and checks what it tells the user for bad sign-in
 * input. enter fills the user-name and password fields and presses sign-in. Each case then waits
 * for the resulting dialog and closes it with the neutral button, so the next case can run on the
 * same activity. The second test gets past the password to the security-code prompt and tries an
 * empty code and then a wrong one.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.EditText;

import com.velrilin.docvilla.doctor.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInRulesTest extends AppTestCase {

    @Test
    public void emptyFieldsAndWrongPasswordAreTold() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertToldOnSignIn(login, "", PASSWORD, "Please enter your user name");
        assertToldOnSignIn(login, USER, "", "Please enter your password");
        assertToldOnSignIn(login, USER, "wrong", "Invalid user name or password.");
        // After all three refusals the activity must still be open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyCodeAsksAgainAndWrongCodeIsTold() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(login, USER, PASSWORD);
        AlertDialog prompt = waitForDialog("security code prompt");
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        AlertDialog told = waitForDialog("empty code told");
        assertEquals("Please enter the security code", messageOf(told));

        // Closing the empty-code notice must bring the code prompt back rather than end the
        // sign-in.
        click(told, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog again = waitForDialog("security code prompt again");
        assertEquals(login.getString(R.string.enter_security_code), messageOf(again));
        EditText code = again.findViewById(R.id.edtSecurityCode);
        assertNotNull(code);
        code.setText("wrong");
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid security code.", messageOf(waitForDialog("wrong code told")));
        // A rejected code must leave no session token behind.
        assertFalse(session.hasSessionToken());
    }

    private static void enter(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    private static void assertToldOnSignIn(LoginActivity login, String userName, String password, String message) {
        enter(login, userName, password);
        AlertDialog dialog = waitForDialog(message);
        assertEquals(message, messageOf(dialog));
        // The notice is closed before returning, so the caller's next sign-in starts with no
        // dialog open.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
    }
}
