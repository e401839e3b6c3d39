/*
 * Base activity with helpers its subclasses share: reading a stream as text, alert dialogs that
 * are skipped while the activity is finishing, a status label, and a progress dialog tied to
 * background tasks. onCreate creates the single progressDialog. Each BackgroundTask shows it in
 * onPreExecute and hides it when the task finishes or is cancelled, and onDestroy hides it if it
 * is still showing. BackgroundTask is an inner class, so its callbacks read and write this
 * activity's isOnline and progressDialog directly, and subclasses override doInBackground to do
 * the work.
 */
package com.velrilin.docvilla.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.api.BaseApiClient;
import app.api.CommonUtils;
import app.api.DownloadConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaseActivity extends AppCompatActivity {
    /**
     * One default Gson instance from a plain builder, kept for subclasses to parse or produce
     * JSON.
     */
    protected Gson jsonParser = new GsonBuilder().create();

    /**
     * Set on the UI thread in BackgroundTask.onPreExecute before the background work starts, so it
     * reflects connectivity at task start.
     */
    protected boolean isOnline;
    /**
     * Nothing in this class assigns it, so getRepository returns null until a subclass sets it.
     */
    protected BaseApiClient repository;
    public BaseApiClient getRepository() {
        return repository;
    }

    /**
     * Only read here, so like repository it stays null unless a subclass assigns it.
     */
    protected DownloadConfig config;
    public DownloadConfig getConfig() {
        return config;
    }

    /**
     * One dialog shared by every BackgroundTask of this activity. It is null before onCreate, and
     * the first task to finish or be cancelled hides it even if another task is still running.
     */
    protected ProgressDialog progressDialog;
    protected TextView statusView;

    /**
     * Reads the whole stream as text and always closes it in the finally block. A read error
     * reaches the caller.
     */
    protected String readStream(InputStream is) throws IOException {
        // Uses the platform default charset. readLine drops each line ending and the loop appends
        // \n, so "a\r\nb" becomes "a\nb\n" and an empty stream gives an empty string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                // A failure while closing is ignored, so it cannot replace an exception from the
                // read or lose the text already read.
                is.close();
            } catch (IOException ex) {
            }
        }

        return sb.toString();
    }

    protected void showAlert(Context ctx, String message, DialogInterface.OnClickListener listener) {
        // Skips the dialog while the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(message);
            // The same listener handles both buttons, so it must tell OK from Cancel by its which
            // argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
            builder.setPositiveButton("OK", listener);
            builder.setNegativeButton("Cancel", listener);
            builder.create().show();
        }
    }

    /**
     * Does nothing until statusView is set. iconResId is a drawable resource id placed at the start
     * edge, and 0 shows no drawable.
     */
    public void setStatus(String text, int iconResId) {
        if (statusView != null) {
            statusView.setText(text);
            statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
    }

    protected void showSettingsDialog(String message, Context ctx) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(message);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system app-details settings page for this app's own package.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    protected void showDialog(Context ctx, String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(message);
            // A null listener gets a button that only dismisses, so callers can pass null when
            // they need no callback.
            if (listener != null) {
                builder.setNeutralButton("OK", listener);
            } else {
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        }
    }

    protected boolean isValidInput(String text) {
        // Delegates the check to CommonUtils.isNonEmpty and adds no rule of its own.
        return CommonUtils.isNonEmpty(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate so the activity context is ready; the BackgroundTask
        // callbacks show and hide this instance.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Each task is bound to the activity that created it and uses that activity's isFinishing,
     * isOnline and progressDialog. The result pair reaches onPostExecute unchanged, and subclasses
     * decide what it means.
     */
    public class BackgroundTask extends AsyncTask<String, String, Pair<Integer, String>> {
        /**
         * Protected, so code outside this package gets tasks only through subclasses that override
         * doInBackground.
         */
        protected BackgroundTask() {
        }

        // Subclasses supply the background work.
        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            // Running a task whose class does not override this fails on the worker thread with
            // AbstractMethodError.
            throw new AbstractMethodError();
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> integerStringPair) {
            super.onPostExecute(integerStringPair);

            // Subclasses that override this should call super so the shared dialog is hidden;
            // nothing is touched once the activity is finishing.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isFinishing()) {
                // Runs on the UI thread before doInBackground, so the background work can read a
                // fresh isOnline value.
                isOnline = CommonUtils.isNetworkAvailable(getApplicationContext());
                // If another task already shows the dialog, it is left as it is rather than set up
                // again.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage("Processing...\nPlease wait...");
                    progressDialog.setIndeterminate(false);
                    // Not cancelable, so the user cannot hide it; only the task callbacks or
                    // onDestroy dismiss it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }
}
