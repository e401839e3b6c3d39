package com.velrilin.docvilla.doctor.login;

import android.content.DialogInterface;

class LoginActivity$SecurityCodeDialogListener$DismissAndRetryListener implements DialogInterface.OnClickListener {
    final LoginActivity$SecurityCodeDialogListener listener;

    LoginActivity$SecurityCodeDialogListener$DismissAndRetryListener(LoginActivity$SecurityCodeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The prompt is dismissed before retrying, and the retry reuses the security code captured
        // when the outer listener was created.
        dialog.dismiss();
        LoginActivity$SecurityCodeDialogListener securityCodeListener = this.listener;
        securityCodeListener.loginActivity.retryLogin(securityCodeListener.securityCode, true);
    }
}
