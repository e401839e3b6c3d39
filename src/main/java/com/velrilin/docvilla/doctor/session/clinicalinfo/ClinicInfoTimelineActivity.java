/*
 * Displays the clinical records of the category that ClinicInfoCategoriesActivity left in
 * DoctorSession, reading clinicalInfo and clinicalCategory from the singleton in onCreate. All
 * seven record lists are wrapped in adapters up front. About 100 ms later a handler attaches the
 * adapter matching categoryType and sets the toolbar title. A tap writes the row position to the
 * session's recordIndex and starts the detail screen for the same category. The list shown and the
 * screen opened are always chosen by one value.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.ClinicalInformation;
import com.velrilin.docvilla.common.models.clinical.HKClinicAllergyInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicConditionInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicImmunizationInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicLabResultInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicMedicationInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicProcedureInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicVitalSignsInfo;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.session.clinicalinfo.allergies.AllergyAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.allergies.AllergyDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.conditions.ConditionAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.conditions.ConditionDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.immunizations.ImmunizationDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.immunizations.ImmunizationsAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.labresults.LabResultsAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.labresults.LabResultsDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.medications.MedicationAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.medications.MedicationDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.procedures.ProcedureAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.procedures.ProcedureDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.vitalsigns.VitalSignsAdapter;
import com.velrilin.docvilla.doctor.session.clinicalinfo.vitalsigns.VitalSignsDetailsActivity;

import java.util.ArrayList;

/**
 * Shows one category of the clinical info stored in DoctorSession, chosen by clinicalCategory (0
 * medications, 1 allergies, 2 conditions, 3 immunizations, 4 procedures, 5 lab results, 6 vital
 * signs). A tapped row opens that category's detail screen.
 */
public class ClinicInfoTimelineActivity extends BaseActivity {

    /**
     * Category number for this screen; the delayed adapter choice and the tap handler both switch
     * on it, so they stay in step.
     */
    private int categoryType;

    /**
     * Back is left to the base class; nothing in the session is cleared on leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, toolbar_title and lstTimeline views, since they are
        // looked up and used below without null checks.
        this.setContentView(R.layout.activity_health_info_timeline);
        // Held in a final local so the click listener below can write recordIndex on it.
        final DoctorSession sessionState = DoctorSession.getInstance();
        this.config = sessionState;
        // repository and config are inherited fields, set here as in the categories screen, though
        // this screen sends no request itself.
        this.repository = ApiClient.getInstance();
        // Expects clinicalInfo from a successful fetch; if it were null, reading its first list
        // below would throw a NullPointerException and onCreate would fail.
        final ClinicalInformation clinicalInfo = sessionState.clinicalInfo;
        // Read once here, so a later change to clinicalCategory does not switch the category shown by
        // this screen.
        this.categoryType = sessionState.clinicalCategory;

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.statusView = toolbar.findViewById(R.id.toolbar_title);
        this.setSupportActionBar(toolbar);

        // Only the icon is set now; the title text follows in the delayed runnable, together with
        // the adapter.
        this.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information, 0, 0, 0);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Final so that both the listener and the delayed runnable can use it.
        final ListView timelineView = this.findViewById(R.id.lstTimeline);

        // All seven lists are read and all seven adapters built regardless of category; the
        // runnable later picks exactly one of them.
        final ArrayList<HKClinicMedicationInfo> medications = clinicalInfo.medications;
        final ArrayList<HKClinicAllergyInfo> allergies = clinicalInfo.allergies;
        final ArrayList<HKClinicConditionInfo> conditions = clinicalInfo.conditions;
        final ArrayList<HKClinicImmunizationInfo> immunizations = clinicalInfo.immunizations;
        final ArrayList<HKClinicProcedureInfo> procedures = clinicalInfo.procedures;
        final ArrayList<HKClinicLabResultInfo> labResults = clinicalInfo.labResults;
        final ArrayList<HKClinicVitalSignsInfo> vitalSigns = clinicalInfo.vitalSigns;


        // Each adapter is handed its category's list directly from clinicalInfo.
        final MedicationAdapter medicationAdapter = new MedicationAdapter(this, medications);
        final AllergyAdapter allergyAdapter = new AllergyAdapter(this, allergies);
        final ConditionAdapter conditionAdapter = new ConditionAdapter(this, conditions);
        final ImmunizationsAdapter immunizationsAdapter = new ImmunizationsAdapter(this, immunizations);
        final ProcedureAdapter procedureAdapter = new ProcedureAdapter(this, procedures);
        final LabResultsAdapter labResultsAdapter = new LabResultsAdapter(this, labResults);
        final VitalSignsAdapter vitalSignsAdapter = new VitalSignsAdapter(this, vitalSigns);

        // Installed before any adapter is attached; the list has no rows to tap until the delayed
        // runnable sets one.
        timelineView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // recordIndex passes the tapped position to the detail screen before it starts,
                // and that screen indexes its category's list with it. With a categoryType outside
                // 0–6, taps do nothing.
                switch (categoryType) {
                    case 0:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, MedicationDetailsActivity.class));
                        break;
                    case 1:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, AllergyDetailsActivity.class));
                        break;
                    case 2:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, ConditionDetailsActivity.class));
                        break;
                    case 3:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, ImmunizationDetailsActivity.class));
                        break;
                    case 4:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, ProcedureDetailsActivity.class));
                        break;
                    // For example, with categoryType 5 a tap on the third row stores 2 and opens
                    // LabResultsDetailsActivity.
                    case 5:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, LabResultsDetailsActivity.class));
                        break;
                    case 6:
                        sessionState.recordIndex = position;
                        startActivity(new Intent(ClinicInfoTimelineActivity.this, VitalSignsDetailsActivity.class));
                        break;
                }
            }
        });

        // A Handler made with no arguments uses the looper of the thread running onCreate, the
        // main thread, so the runnable may touch views.
        final Handler handler = new Handler();
        // The adapter and title are applied about 100 ms after onCreate rather than inside it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A categoryType outside 0 to 6 matches no case: the title keeps its layout text
                // and no adapter is set, leaving the list empty.
                switch (categoryType) {
                    case 0:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.medications);
                        // The adapter attached here decides which rows exist, and so which
                        // positions the tap handler can pass on.
                        timelineView.setAdapter(medicationAdapter);
                        break;

                    case 1:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.allergies);
                        timelineView.setAdapter(allergyAdapter);
                        break;

                    case 2:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.conditions);
                        timelineView.setAdapter(conditionAdapter);
                        break;

                    case 3:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.immunizations);
                        timelineView.setAdapter(immunizationsAdapter);
                        break;

                    case 4:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.procedures);
                        timelineView.setAdapter(procedureAdapter);
                        break;

                    case 5:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.lab_results);
                        timelineView.setAdapter(labResultsAdapter);
                        break;

                    case 6:
                        ClinicInfoTimelineActivity.this.statusView.setText(R.string.vital_signs);
                        timelineView.setAdapter(vitalSignsAdapter);
                        break;
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Up navigation, enabled in onCreate, is left entirely to the base class.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }
}
