/*
 * Shows every field of one condition record from the doctor session. onCreate selects the record
 * by the session's record index and sets up the toolbar. It then fills fixed label/value rows for
 * asserter name and reference, category text, clinical status, recorded date, code text,
 * verification status, notes and onset. Category codings and code codings each go into their own
 * container, one inflated row per non-null entry. Each fixed row holds a txtLabel and an edtText
 * view, looked up within that row so the repeated ids resolve to the right pair. The remaining
 * overrides only pass through to the base class.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.conditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicConditionInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicalCodingKeys;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class ConditionDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions_details);

        // config and repository are inherited from BaseActivity. config is cast to DoctorSession
        // to reach clinicalInfo and recordIndex.
        config = DoctorSession.getInstance();
        repository = ApiClient.getInstance();

        // The record shown is the one at config.recordIndex in the session's condition list, so
        // that index must be valid for this list when the screen opens.
        HKClinicConditionInfo info = ((DoctorSession) config).clinicalInfo.conditions.get(((DoctorSession) config).recordIndex);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // statusView is the title text inside the toolbar. It takes the screen name and icon
        // because the action bar's own title is switched off below.
        statusView = toolbar.findViewById(R.id.toolbar_title);
        statusView.setText(R.string.conditions);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information,0,0,0);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The up arrow shown here is handled by onSupportNavigateUp.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout llName = findViewById(R.id.llName);
        LinearLayout llReference = findViewById(R.id.llReference);
        LinearLayout llTextCategory = findViewById(R.id.llTextCategory);
        LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
        LinearLayout llClinicalStatus = findViewById(R.id.llClinicalStatus);
        LinearLayout llDateRecorded = findViewById(R.id.llDateRecorded);
        LinearLayout llTextCode = findViewById(R.id.llTextCode);
        LinearLayout llCodeContainer = findViewById(R.id.llCodeContainer);
        LinearLayout llVerifyStatus = findViewById(R.id.llVerifyStatus);
        LinearLayout llNotes = findViewById(R.id.llNotes);
        LinearLayout llOnsetOn = findViewById(R.id.llOnsetOn);

        TextView nameLabel = llName.findViewById(R.id.txtLabel);
        TextView nameText = llName.findViewById(R.id.edtText);
        TextView referenceLabel = llReference.findViewById(R.id.txtLabel);
        TextView referenceText = llReference.findViewById(R.id.edtText);
        TextView textLabel = llTextCategory.findViewById(R.id.txtLabel);
        TextView textText = llTextCategory.findViewById(R.id.edtText);
        TextView clinicalStatusLabel = llClinicalStatus.findViewById(R.id.txtLabel);
        TextView clinicalStatusText = llClinicalStatus.findViewById(R.id.edtText);
        TextView dateRecordedLabel = llDateRecorded.findViewById(R.id.txtLabel);
        TextView dateRecordedText = llDateRecorded.findViewById(R.id.edtText);
        TextView textCodeLabel = llTextCode.findViewById(R.id.txtLabel);
        TextView textCodeText = llTextCode.findViewById(R.id.edtText);
        TextView verifyStatusLabel = llVerifyStatus.findViewById(R.id.txtLabel);
        TextView verifyStatusText = llVerifyStatus.findViewById(R.id.edtText);
        TextView notesLabel = llNotes.findViewById(R.id.txtLabel);
        TextView notesText = llNotes.findViewById(R.id.edtText);
        TextView onsetOnLabel = llOnsetOn.findViewById(R.id.txtLabel);
        TextView onsetOnText = llOnsetOn.findViewById(R.id.edtText);

        nameLabel.setText(R.string.lbl_name);
        // With a null asserter, the name and reference values are not written and keep the
        // layout's text.
        if (info.asserter != null) {
            nameText.setText(CommonUtils.isNonEmpty(info.asserter.display) ? info.asserter.display : "");
        }

        referenceLabel.setText(R.string.reference);
        if (info.asserter != null) {
            referenceText.setText(CommonUtils.isNonEmpty(info.asserter.reference) ? info.asserter.reference : "");
        }

        textLabel.setText(R.string.text);
        // The category text is set only when category is present; an empty or rejected text shows
        // as "".
        if (info.category != null) {
            textText.setText(CommonUtils.isNonEmpty(info.category.text) ? info.category.text : "");
        }

        // Adds one row to llCodingContainer for each non-null category coding, each labelled with
        // the coding string. Example: category codings [A, null] add a single row showing A's
        // display.
        if (info.category != null && info.category.coding != null && info.category.coding.length > 0) {
            for (int i = 0; i < info.category.coding.length; i++) {
                HKClinicalCodingKeys.HKCoding item = info.category.coding[i];

                if (item != null) {
                    LayoutInflater vi = getLayoutInflater();
                    // Inflated with no parent and attached to the container on the next line.
                    View itemView = vi.inflate(R.layout.layout_label_with_text, null);
                    llCodingContainer.addView(itemView);

                    TextView codeLabel = itemView.findViewById(R.id.txtLabel);
                    TextView codeText = itemView.findViewById(R.id.edtText);

                    codeLabel.setText(R.string.coding);
                    codeText.setText(CommonUtils.isNonEmpty(item.display) ? item.display : "");
                }
            }

        }

        clinicalStatusLabel.setText(R.string.clinical_status);
        // Clinical status is shown as a plain string; a value isNonEmpty rejects becomes "".
        clinicalStatusText.setText(CommonUtils.isNonEmpty(info.clinicalStatus) ? info.clinicalStatus : "");

        dateRecordedLabel.setText(R.string.date_recorded);
        dateRecordedText.setText(CommonUtils.isNonEmpty(info.dateRecorded) ? info.dateRecorded : "");

        // The code text uses the same text label as the category text. The two are told apart only
        // by their rows in the layout.
        textCodeLabel.setText(R.string.text);
        if (info.code != null) {
            textCodeText.setText(CommonUtils.isNonEmpty(info.code.text) ? info.code.text : "");
        }

        // Code codings go into llCodeContainer, separate from the category codings, again one row
        // per non-null entry.
        if (info.code != null && info.code.coding != null && info.code.coding.length > 0) {
            for (int i = 0; i < info.code.coding.length; i++) {
                HKClinicalCodingKeys.HKCoding item = info.code.coding[i];

                if (item != null) {
                    LayoutInflater vi = getLayoutInflater();
                    View itemView = vi.inflate(R.layout.layout_label_with_text, null);
                    llCodeContainer.addView(itemView);

                    TextView codeLabel = itemView.findViewById(R.id.txtLabel);
                    TextView codeText = itemView.findViewById(R.id.edtText);

                    codeLabel.setText(R.string.coding);
                    codeText.setText(CommonUtils.isNonEmpty(item.display) ? item.display : "");
                }
            }

        }

        verifyStatusLabel.setText(R.string.verify_status);
        // The verification status, notes and onset below each fall back to "" in the same way as
        // the other scalar fields.
        verifyStatusText.setText(CommonUtils.isNonEmpty(info.verificationStatus) ? info.verificationStatus : "");

        notesLabel.setText(R.string.lbl_notes);
        notesText.setText(CommonUtils.isNonEmpty(info.notes) ? info.notes : "");

        onsetOnLabel.setText(R.string.onset);
        onsetOnText.setText(CommonUtils.isNonEmpty(info.onsetDateTime) ? info.onsetDateTime : "");
    }

    /**
     * This override and the lifecycle overrides after it only delegate to the base class.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
