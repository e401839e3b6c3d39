package com.velrilin.docvilla.doctor.login;

import android.content.DialogInterface;

class LoginActivity$SecurityCodeDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;
    final String securityCode;

    LoginActivity$SecurityCodeDialogListener(LoginActivity activity, String securityCode) {
        this.loginActivity = activity;
        this.securityCode = securityCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginActivity activity = this.loginActivity;
        // A click does not retry directly. It opens another prompt whose button dismisses itself
        // and then retries with this same code.
        activity.showDialog(activity, "Please enter the security code", new LoginActivity$SecurityCodeDialogListener$DismissAndRetryListener(this));
    }
}
