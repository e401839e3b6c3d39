/*
 * Offers seven clinical-information categories as tappable rows and fetches the chosen category's
 * data before opening ClinicInfoTimelineActivity. A tap stores the row's index in categoryIndex
 * and runs FetchClinicInfoTask. The task builds the request from the DoctorSession singleton,
 * sends it through ApiClient and, on status 0, stores the returned data in the session's
 * clinicalInfo. Only after that does onPostExecute copy the index into clinicalCategory and start
 * the timeline screen, which reads both session fields. Any failure shows a dialog and leaves this
 * screen in place.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.request.GetSessionHistoryHealthClinicRequest;
import com.velrilin.docvilla.doctor.response.GetSessionHistoryClinicInfoResponse;

import app.api.ApiConstants;

public class ClinicInfoCategoriesActivity extends BaseActivity {

    /**
     * The shared DoctorSession singleton. It supplies the session ID for the request and receives
     * clinicalInfo and clinicalCategory for the next screen.
     */
    private DoctorSession sessionState;
    /**
     * Index of the last tapped category, 0 to 6. Each tap writes it, and FetchClinicInfoTask reads
     * it later, both when building the request and after the request returns.
     */
    private int categoryIndex;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clinic_info_categories);
        this.progressDialog = new ProgressDialog(this);
        this.sessionState = DoctorSession.getInstance();
        // repository and config are inherited fields and must be set before any
        // FetchClinicInfoTask runs, since the task sends through repository.
        this.repository = ApiClient.getInstance();
        this.config = this.sessionState;

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.statusView = toolbar.findViewById(R.id.toolbar_title);
        this.setSupportActionBar(toolbar);

        this.statusView.setText(R.string.clinical_information);
        this.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information, 0, 0, 0);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final RelativeLayout medicationsLayout = this.findViewById(R.id.lt_medications);
        final RelativeLayout allergiesLayout = this.findViewById(R.id.lt_allergies);
        final RelativeLayout conditionsLayout = this.findViewById(R.id.lt_conditions);
        final RelativeLayout immunizationsLayout = this.findViewById(R.id.lt_immunizations);
        final RelativeLayout proceduresLayout = this.findViewById(R.id.lt_procedures);
        final RelativeLayout labResultsLayout = this.findViewById(R.id.lt_lab_results);
        final RelativeLayout vitalSignsLayout = this.findViewById(R.id.lt_vital_signs);

        // Every row reuses a child TextView with id txtText, so each label is looked up inside its
        // own row.
        final TextView medicationsText = medicationsLayout.findViewById(R.id.txtText);
        final TextView allergiesText = allergiesLayout.findViewById(R.id.txtText);
        final TextView conditionsText = conditionsLayout.findViewById(R.id.txtText);
        final TextView immunizationsText = immunizationsLayout.findViewById(R.id.txtText);
        final TextView proceduresText = proceduresLayout.findViewById(R.id.txtText);
        final TextView labResultsText = labResultsLayout.findViewById(R.id.txtText);
        final TextView vitalSignsText = vitalSignsLayout.findViewById(R.id.txtText);

        medicationsText.setText(R.string.medications);
        allergiesText.setText(R.string.allergies);
        conditionsText.setText(R.string.conditions);
        immunizationsText.setText(R.string.immunizations);
        proceduresText.setText(R.string.procedures);
        labResultsText.setText(R.string.lab_results);
        vitalSignsText.setText(R.string.vital_signs);

        // The index is sent as the clinical type and selects the timeline's category
        this.bindCategoryClick(medicationsLayout, 0);
        this.bindCategoryClick(allergiesLayout, 1);
        this.bindCategoryClick(conditionsLayout, 2);
        this.bindCategoryClick(immunizationsLayout, 3);
        this.bindCategoryClick(proceduresLayout, 4);
        this.bindCategoryClick(labResultsLayout, 5);
        this.bindCategoryClick(vitalSignsLayout, 6);

    }

    /**
     * Each tap records the row's index and starts a new FetchClinicInfoTask. For example, tapping
     * lab results stores 5, sends clinicalType 5 and, on success, sets clinicalCategory to 5.
     */
    void bindCategoryClick(final RelativeLayout layout, final int index) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClinicInfoCategoriesActivity.this.categoryIndex = index;
                // doInBackground never reads these parameters; the task takes all its input from
                // the activity's fields.
                new FetchClinicInfoTask().execute(new String[]{null, null, null});
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // When the activity is paused but not finishing, for instance because another screen has
        // come to the front, a progress dialog still on screen is dismissed here.
        if (!this.isFinishing()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    /**
     * Reports its outcome as a pair of status code and message; 0 means the data was stored and
     * the timeline may open.
     */
    private class FetchClinicInfoTask extends BackgroundTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {

            // Offline, no request is sent and -1 comes back with a connection message for the
            // dialog.
            if (!isOnline) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            try {
                GetSessionHistoryHealthClinicRequest req = new GetSessionHistoryHealthClinicRequest(21, "<APP_ID>", sessionState);
                // sessionId and categoryIndex are read when the task runs, not when the row was
                // tapped.
                req.sessionID = ClinicInfoCategoriesActivity.this.sessionState.sessionId;
                req.clinicalType = ClinicInfoCategoriesActivity.this.categoryIndex;
                GetSessionHistoryClinicInfoResponse resp = repository.sendRequest("getSessionHistoryClinicInfo", req, GetSessionHistoryClinicInfoResponse.class);
                if (resp != null) {
                    // Status 0 replaces the session's clinicalInfo with this category's data. Any
                    // other status returns the server's own code and description to be shown.
                    if (resp.getScode() == 0) {
                        ClinicInfoCategoriesActivity.this.sessionState.clinicalInfo = resp.info;
                    } else {
                        return new Pair<>(resp.getScode(), resp.getSdesc());
                    }
                } else {
                    // A null response and any thrown exception both end as -1 with the generic
                    // unexpected-error message.
                    return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
                }
            } catch (Exception e) {
                return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
            }
            return new Pair<>(0, "Success");
        }

        @Override
        protected void onPostExecute(final Pair<Integer, String> resp) {

            super.onPostExecute(resp);
            // Only code 0 navigates; -1 and every non-zero server status open a dialog with the
            // message.
            if (resp.first == 0) {
                // clinicalCategory carries the category index to ClinicInfoTimelineActivity, which
                // reads it in onCreate. It must be set before startActivity.
                sessionState.clinicalCategory = categoryIndex;
                startActivity(new Intent(ClinicInfoCategoriesActivity.this, ClinicInfoTimelineActivity.class));
            } else {
                showDialog(ClinicInfoCategoriesActivity.this, resp.second, null);
            }
        }

        @Override
        protected void onPreExecute() {
            // When the activity is already finishing, no new dialog is made and the inherited
            // pre-execute step does not run.
            if (!ClinicInfoCategoriesActivity.this.isFinishing()) {
                ClinicInfoCategoriesActivity.this.progressDialog = new ProgressDialog(ClinicInfoCategoriesActivity.this);
                super.onPreExecute();
            }
        }
    }
}
