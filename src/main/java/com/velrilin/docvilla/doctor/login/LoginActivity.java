/*
 * Sign-in runs in two background steps that share fields on the activity. LoginTask calls
 * validateLogin and keeps the returned loginToken; on success it opens the code prompt.
 * SecondFactorTask sends that token with the code to verifySecondFactorAuth, fills the session and
 * starts HomeActivity. retryLogin is the one switch between prompting again and sending a code. A
 * code that fails isValidInput goes through SecurityCodeDialogListener, whose message dialog
 * reopens the prompt with the same text.
 */
package com.velrilin.docvilla.doctor.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.request.SecondFactorAuthRequest;
import com.velrilin.docvilla.doctor.request.ValidateLoginRequest;
import com.velrilin.docvilla.doctor.response.LoginResponse;
import com.velrilin.docvilla.doctor.response.SecondFactorAuthResponse;
import app.api.ApiConstants;

/**
 * Sign in: user name and password first (validateLogin), then the security code the service sends
 * (verifySecondFactorAuth). Success fills DoctorSession and opens HomeActivity.
 */
public class LoginActivity extends BaseActivity {

    private DoctorSession session;
    private EditText edtUserName;
    private EditText edtPassword;
    /**
     * The trimmed name, saved at click time. It is copied into session.userName only after the
     * second step succeeds; LoginTask sets the separate session.username field.
     */
    private String userName;
    /**
     * Set by LoginTask on success and read by SecondFactorTask. It is null until the first step
     * has succeeded.
     */
    private String loginToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        config = session = DoctorSession.getInstance();
        repository = ApiClient.getInstance();

        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is sent exactly as typed.
                String name = edtUserName.getText().toString().trim();
                String password = edtPassword.getText().toString();

                // The name is checked first, so when both fields fail only the user name message
                // shows.
                if (!isValidInput(name)) {
                    showDialog(LoginActivity.this, "Please enter your user name", null);
                } else if (!isValidInput(password)) {
                    showDialog(LoginActivity.this, "Please enter your password", null);
                } else {
                    // Stored before the task starts, for SecondFactorTask to copy into the session
                    // later.
                    userName = name;
                    new LoginTask().execute(name, password);
                }
            }
        });
    }

    /**
     * With askForCode the security code prompt opens again, holding the given code; otherwise the
     * code is sent.
     */
    void retryLogin(String securityCode, boolean askForCode) {
        if (askForCode) {
            askSecurityCode(securityCode);
        } else {
            // Sends the code together with the loginToken from the last successful LoginTask.
            new SecondFactorTask().execute(securityCode);
        }
    }

    private void askSecurityCode(String securityCode) {
        // Skips the prompt while the activity is finishing, so no dialog is built for a closing
        // screen.
        if (isFinishing()) return;

        final EditText edtCode = new EditText(this);
        // The fixed id lets tests find the field; AppTestCase.signIn looks it up by
        // R.id.edtSecurityCode.
        edtCode.setId(R.id.edtSecurityCode);
        edtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills the previous attempt's text; after LoginTask it is "".
        edtCode.setText(securityCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.enter_security_code));
        builder.setView(edtCode);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = edtCode.getText().toString().trim();
                if (!isValidInput(code)) {
                    // For an invalid code the listener is called directly, which shows the
                    // reminder dialog. The prompt itself still closes, as AlertDialog buttons
                    // dismiss their dialog.
                    new SecurityCodeDialogListener(LoginActivity.this, code).onClick(dialog, which);
                } else {
                    retryLogin(code, false);
                }
            }
        });
        // Cancel only closes the prompt. Tapping Sign in again starts over from validateLogin.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    private class LoginTask extends BackgroundTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... credentials) {
            // Without a connection, neither request is sent.
            if (!isOnline) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            // Set before the request is built from the session, and it stays set even if the login
            // fails.
            session.username = credentials[0];
            ValidateLoginRequest request = new ValidateLoginRequest(21, "YOUR-CLIENT-KEY", session, credentials[1], "android");
            LoginResponse response = ApiClient.getInstance().sendRequest("validateLogin", request, LoginResponse.class);

            if (response == null) {
                return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
            }
            if (response.getScode() != 0) {
                return new Pair<>(response.getScode(), response.getSdesc());
            }

            // Kept for SecondFactorTask, along with the attachment size limit that goes into the
            // session.
            loginToken = response.loginToken;
            session.maxSize = response.maxAttachmentSize;
            return new Pair<>(0, "Success");
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);

            if (status.first != 0) {
                showDialog(LoginActivity.this, status.second, null);
            } else {
                // Success opens the code prompt with an empty field.
                retryLogin("", true);
            }
        }
    }

    private class SecondFactorTask extends BackgroundTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... codes) {
            if (!isOnline) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            SecondFactorAuthRequest request = new SecondFactorAuthRequest(21, "YOUR-CLIENT-KEY", session);
            // Links this code to the first step through the token from LoginTask.
            request.loginToken = loginToken;
            request.otp = codes[0];
            SecondFactorAuthResponse response = ApiClient.getInstance().sendRequest("verifySecondFactorAuth", request, SecondFactorAuthResponse.class);

            if (response == null) {
                return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
            }
            if (response.getScode() != 0) {
                return new Pair<>(response.getScode(), response.getSdesc());
            }

            // Only a verified second step fills the session's token, doctor info, socket URL and
            // user name. HomeActivity.onStart reads these fields.
            session.authToken = response.authToken;
            session.doctorInfo = response.info;
            session.webSocketUrl = response.webSocketURL;
            session.userName = userName;
            return new Pair<>(0, "Success");
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);

            if (status.first != 0) {
                showDialog(LoginActivity.this, status.second, null);
            } else if (!isFinishing()) {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Holds the activity and the rejected code, so the reminder dialog can reopen the prompt with
     * that same text.
     */
    static class SecurityCodeDialogListener implements DialogInterface.OnClickListener {
        final LoginActivity loginActivity;
        final String securityCode;

        SecurityCodeDialogListener(LoginActivity activity, String securityCode) {
            this.loginActivity = activity;
            this.securityCode = securityCode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A click does not retry directly. It opens another prompt whose button dismisses itself
            // and then retries with this same code.
            loginActivity.showDialog(loginActivity, "Please enter the security code", new DismissAndRetryListener(this));
        }

        /**
         * Second step of the reminder flow: its click dismisses the reminder dialog and reopens
         * the prompt.
         */
        static class DismissAndRetryListener implements DialogInterface.OnClickListener {
            final SecurityCodeDialogListener listener;

            DismissAndRetryListener(SecurityCodeDialogListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is dismissed before retrying, and the retry reuses the security code captured
                // when the outer listener was created.
                dialog.dismiss();
                // askForCode is true, so this reopens the prompt prefilled with the code instead
                // of sending it.
                listener.loginActivity.retryLogin(listener.securityCode, true);
            }
        }
    }
}
