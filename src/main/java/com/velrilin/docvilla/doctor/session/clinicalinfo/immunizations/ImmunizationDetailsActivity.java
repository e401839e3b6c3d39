/*
 * Shows one immunization record from the doctor session as read-only label and value rows.
 * onCreate takes the record that session.recordIndex selects in the session's immunization list
 * and sets up the toolbar. It then fills fixed rows for vaccine text, requester name and
 * reference, date and encounter, and inflates one extra row per vaccine coding. Nothing is written
 * back to the session, and the other lifecycle methods only call the superclass.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.immunizations;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicImmunizationInfo;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class ImmunizationDetailsActivity extends BaseActivity {

    /**
     * Back navigation is left to the superclass; the screen is read-only, so it has nothing to
     * save first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immunization_details);

        //Initialize the session
        DoctorSession session = DoctorSession.getInstance();
        // config and repository are inherited from BaseActivity and are assigned before the record
        // is read or any view is filled.
        config = session;

        //Initialize the repository
        repository = ApiClient.getInstance();

        // The record is picked by using session.recordIndex as an index into the session's
        // immunization list. It must hold a valid position before this activity starts, or get()
        // throws.
        HKClinicImmunizationInfo mInfo = session.clinicalInfo.immunizations.get(session.recordIndex);

        //Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The title goes in the toolbar's own TextView, with the clinical information icon at its
        // start. The action bar's built-in title is hidden below so only that view shows, and the
        // up arrow is enabled.
        statusView = mToolbar.findViewById(R.id.toolbar_title);
        statusView.setText(R.string.immunizations);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information, 0, 0, 0);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each row layout contains the same txtLabel and edtText ids. The lookups below therefore
        // start from the row rather than from the activity, to get that row's own pair.
        LinearLayout llTextVaccine = findViewById(R.id.llTextVaccine);
        LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
        LinearLayout llName = findViewById(R.id.llName);
        LinearLayout llReference = findViewById(R.id.llReference);
        LinearLayout llDate = findViewById(R.id.llDate);
        LinearLayout llTextEncounter = findViewById(R.id.llTextEncounter);

        //Fields
        TextView txtLabelVaccine = llTextVaccine.findViewById(R.id.txtLabel);
        TextView edtTextVaccine = llTextVaccine.findViewById(R.id.edtText);
        TextView txtLabelName = llName.findViewById(R.id.txtLabel);
        TextView edtTextName = llName.findViewById(R.id.edtText);
        TextView txtLabelReference = llReference.findViewById(R.id.txtLabel);
        TextView edtTextReference = llReference.findViewById(R.id.edtText);
        TextView txtLabelDate = llDate.findViewById(R.id.txtLabel);
        TextView edtTextDate = llDate.findViewById(R.id.edtText);
        TextView txtLabelEncounter = llTextEncounter.findViewById(R.id.txtLabel);
        TextView edtTextEncounter = llTextEncounter.findViewById(R.id.edtText);

        //Setting the Vaccine code text
        txtLabelVaccine.setText(R.string.text); //Vaccine text
        // With a null vaccineCode the value view keeps whatever text the layout gives it. A
        // present code whose text fails isNonEmpty shows an empty string.
        if (mInfo.vaccineCode != null) {
            edtTextVaccine.setText(CommonUtils.isNonEmpty(mInfo.vaccineCode.text) ? mInfo.vaccineCode.text : "");
        }

        //Setting the Vaccine code coding
        if (mInfo.vaccineCode != null && mInfo.vaccineCode.coding != null && mInfo.vaccineCode.coding.length > 0) {
            // One row per coding entry is added to llCodingContainer in array order. Null entries
            // are skipped, so an array of three with one null yields two Coding rows.
            for (int i = 0; i < mInfo.vaccineCode.coding.length; i++) {
                if (mInfo.vaccineCode.coding[i] != null) {
                    // The row is inflated without a parent and attached with addView, so it takes
                    // default layout parameters from the container.
                    View codingView = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);

                    //Adding views
                    llCodingContainer.addView(codingView);

                    //Fields
                    TextView txtLabelCoding = codingView.findViewById(R.id.txtLabel);
                    TextView edtTextCoding = codingView.findViewById(R.id.edtText);

                    txtLabelCoding.setText(R.string.coding);
                    edtTextCoding.setText(CommonUtils.isNonEmpty(mInfo.vaccineCode.coding[i].display) ? mInfo.vaccineCode.coding[i].display : "");
                }
            }
        }

        //Setting the name
        txtLabelName.setText(R.string.lbl_name);
        // Name and reference both come from requester, so a null requester leaves both value views
        // untouched.
        if (mInfo.requester != null) {
            edtTextName.setText(CommonUtils.isNonEmpty(mInfo.requester.display) ? mInfo.requester.display : "");
        }

        //Setting the reference
        txtLabelReference.setText(R.string.reference);
        if (mInfo.requester != null) {
            edtTextReference.setText(CommonUtils.isNonEmpty(mInfo.requester.reference) ? mInfo.requester.reference : "");
        }

        //Setting the date
        txtLabelDate.setText(R.string.date);
        // Date has no parent object to check, so it is always set, to an empty string when it
        // fails isNonEmpty.
        edtTextDate.setText(CommonUtils.isNonEmpty(mInfo.date) ? mInfo.date : "");

        //Setting the encounter
        txtLabelEncounter.setText(R.string.encounter);
        if (mInfo.encounter != null) {
            edtTextEncounter.setText(CommonUtils.isNonEmpty(mInfo.encounter.reference) ?  mInfo.encounter.reference : "");
        }
    }

    /**
     * This and the remaining overrides only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }
}
