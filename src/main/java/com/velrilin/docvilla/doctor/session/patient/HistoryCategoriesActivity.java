/*
 * Shows a screen with two choices for the current session: the health row fetches the health
 * history in a background task, and the clinical row opens ClinicInfoCategoriesActivity straight
 * away. The task sends the session id from the DoctorSession singleton and reads the response. On
 * success it stores the health info back on that singleton, then opens HealthInfoActivity from
 * onPostExecute. Every failure, including no network, a null response and any exception, ends as a
 * non-zero code whose message is shown in a dialog.
 */
package com.velrilin.docvilla.doctor.session.patient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.request.GetSessionHistoryHealthClinicRequest;
import com.velrilin.docvilla.doctor.response.GetSessionHistoryHealthInfoResponse;
import com.velrilin.docvilla.doctor.session.clinicalinfo.ClinicInfoCategoriesActivity;
import com.velrilin.docvilla.doctor.session.health.HealthInfoActivity;

import app.api.ApiConstants;

/**
 * Activity that lets the user open either the Health Information history or the Clinical Information history.
 */
public class HistoryCategoriesActivity extends BaseActivity {

    private DoctorSession doctorSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_categories);
        //Get the Doctor Session data
        this.progressDialog = new ProgressDialog(this);
        // config and doctorSession end up pointing at the same singleton instance, so the base
        // class and this activity share one session object.
        this.config = doctorSession = DoctorSession.getInstance();
        this.repository = ApiClient.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title view carries the screen title and icon, which is why the default
        // title is turned off below.
        statusView = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        this.statusView.setText(R.string.categories);
        this.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.view_history, 0, 0, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout rlHealthInfo = findViewById(R.id.rlHealthInfo);
        RelativeLayout rlClinicInfo = findViewById(R.id.rlClinicInfo);

        rlHealthInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The health screen is not opened here, because HealthHistoryTask opens it only
                // after the history has loaded.
                new HealthHistoryTask().execute(null, null, null);
            }
        });

        rlClinicInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryCategoriesActivity.this, ClinicInfoCategoriesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed only when the activity is pausing without finishing and the
        // dialog is actually showing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //This  class  for doing the Health Information data information related to API call and get the data information.
    private class HealthHistoryTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                // A new dialog bound to this activity is created before the base onPreExecute
                // runs. If the activity is finishing, neither step happens.
                progressDialog = new ProgressDialog(HistoryCategoriesActivity.this);

                super.onPreExecute();
            }
        }

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            // When offline, the task returns code -1 at once, before any request is built.
            if (!isOnline) {
                return new Pair<Integer, String>(-1, "Please check your internet connection!");
            }

            try {
                GetSessionHistoryHealthClinicRequest request = new GetSessionHistoryHealthClinicRequest(21, "APP_KEY_PLACEHOLDER", doctorSession);
                // The request takes its session id from the shared singleton. No paging state is
                // sent.
                request.sessionID = doctorSession.sessionId;
                request.pagingStateInfo = null;

                GetSessionHistoryHealthInfoResponse response = repository.sendRequest(
                        "getSessionHistoryHealthInfo", request,
                        GetSessionHistoryHealthInfoResponse.class);

                // A null response does not return here and falls through to the generic -1 result
                // at the end of the method.
                if (response != null) {
                    if (response.getScode() == 0) {
                        // The health info is stored on the shared session before success is
                        // returned, so it is already set when onPostExecute starts
                        // HealthInfoActivity.
                        doctorSession.healthInfo = response.info;

                        return new Pair<Integer, String>(response.getScode(), "Success");
                    } else {
                        // A non-zero server code is passed on with the server's own description,
                        // which onPostExecute then shows.
                        return new Pair<Integer, String>(response.getScode(), response.getSdesc());
                    }
                }
            } catch (Exception e) {
            }

            return new Pair<Integer, String>(-1, ApiConstants.unexpectedErrorMessage);
        }

        //This method  for checking the data information loaded successfully or else the alert dialog will raise as failed.
        @Override
        protected void onPostExecute(Pair<Integer, String> response) {
            super.onPostExecute(response);

            // Only code 0 leads to navigation. Any other code, such as the -1 from being offline
            // or failing, shows its message in a dialog instead.
            if (response.first != 0) {
                showDialog(HistoryCategoriesActivity.this, response.second, null);
            } else {
                Intent intent = new Intent(HistoryCategoriesActivity.this, HealthInfoActivity.class);

                startActivity(intent);
            }
        }
    }
}
