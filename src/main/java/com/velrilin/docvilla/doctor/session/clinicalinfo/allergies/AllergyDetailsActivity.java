/*
 * Shows every field of one allergy record taken from the doctor session. onCreate picks the record
 * by the session's record index and sets up the toolbar. It then fills fixed label/value rows for
 * onset, patient name and reference, substance text and recorded date. It also adds one inflated
 * label/value row for each substance coding and for each reaction. Each fixed row is a layout with
 * a txtLabel and an edtText view, which are looked up inside that row so that the same ids can
 * repeat across rows. The other overrides only pass through to the base class.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.allergies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicAllergyInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicalCodingKeys;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class AllergyDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergy_details);

        // Both fields come from BaseActivity. config is cast to DoctorSession below to reach the
        // clinical info and the record index.
        config = DoctorSession.getInstance();
        repository = ApiClient.getInstance();

        // The record shown is the one at config.recordIndex in the session's allergy list, so
        // that index must be valid for this list when the screen opens.
        HKClinicAllergyInfo info = ((DoctorSession) config).clinicalInfo.allergies.get(((DoctorSession) config).recordIndex);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title view sits inside the toolbar. The action bar's own title is hidden below, so
        // this view carries the screen name and icon.
        statusView = toolbar.findViewById(R.id.toolbar_title);
        statusView.setText(R.string.allergies);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information,0,0,0);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Hides the built-in title in favour of statusView and shows the up arrow, which
            // onSupportNavigateUp handles.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout llOnset = findViewById(R.id.llOnset);
        LinearLayout llName = findViewById(R.id.llName);
        LinearLayout llReference = findViewById(R.id.llReference);
        LinearLayout llTextSubstance = findViewById(R.id.llTextSubstance);
        LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
        LinearLayout llRecordedOn = findViewById(R.id.llRecordedOn);
        LinearLayout llReactionContainer = findViewById(R.id.llReactionContainer);

        TextView onsetLabel = llOnset.findViewById(R.id.txtLabel);
        TextView onsetText = llOnset.findViewById(R.id.edtText);
        TextView nameLabel = llName.findViewById(R.id.txtLabel);
        TextView nameText = llName.findViewById(R.id.edtText);
        TextView referenceLabel = llReference.findViewById(R.id.txtLabel);
        TextView referenceText = llReference.findViewById(R.id.edtText);
        TextView textLabel = llTextSubstance.findViewById(R.id.txtLabel);
        TextView textText = llTextSubstance.findViewById(R.id.edtText);
        TextView recordedOnLabel = llRecordedOn.findViewById(R.id.txtLabel);
        TextView recordedOnText = llRecordedOn.findViewById(R.id.edtText);

        onsetLabel.setText(R.string.onset);
        // A value that isNonEmpty rejects is shown as an empty string.
        onsetText.setText(CommonUtils.isNonEmpty(info.onset) ? info.onset:"");

        nameLabel.setText(R.string.lbl_name);
        // When patient is null, neither the name nor the reference value is set, so both keep
        // whatever text the layout gives them.
        if (info.patient != null) {
            nameText.setText(CommonUtils.isNonEmpty(info.patient.display) ? info.patient.display : "");
        }

        referenceLabel.setText(R.string.reference);
        if (info.patient != null) {
            referenceText.setText(CommonUtils.isNonEmpty(info.patient.reference) ? info.patient.reference : "");
        }

        textLabel.setText(R.string.text);
        // The substance text value is written only when substance is present, in the same way as
        // the patient fields.
        if (info.substance != null) {
            textText.setText(CommonUtils.isNonEmpty(info.substance.text) ? info.substance.text : "");
        }

        // Adds one row to llCodingContainer for each non-null coding, each labelled with the
        // coding string. Null entries add no row. Example: codings [A, null, B] add two rows
        // showing the display text of A and of B.
        if (info.substance != null && info.substance.coding != null && info.substance.coding.length > 0) {
            for (int i = 0; i < info.substance.coding.length; i++) {
                HKClinicalCodingKeys.HKCoding item = info.substance.coding[i];

                if (item != null) {
                    LayoutInflater vi = getLayoutInflater();
                    // Inflated without a parent, then attached to its container by the addView
                    // call that follows.
                    View itemView = vi.inflate(R.layout.layout_label_with_text, null);
                    llCodingContainer.addView(itemView);

                    TextView codeLabel = itemView.findViewById(R.id.txtLabel);
                    TextView codeText = itemView.findViewById(R.id.edtText);

                    codeLabel.setText(R.string.coding);
                    codeText.setText(CommonUtils.isNonEmpty(item.display) ? item.display : "");
                }
            }

        }

        recordedOnLabel.setText(R.string.recorded_on);
        recordedOnText.setText(CommonUtils.isNonEmpty(info.recordedDate) ? info.recordedDate : "");

        // Each non-null reaction adds one row to llReactionContainer, labelled with R.string.text.
        // A null reaction adds nothing.
        if (info.reaction != null && info.reaction.length > 0) {

            for (int i = 0; i < info.reaction.length; i++) {
                HKClinicalCodingKeys.HKReaction item = info.reaction[i];
                if (item != null) {
                    // Each reaction row joins its own manifestations; a row with none reads
                    // "Allergies".
                    String manifestations = "";
                    LayoutInflater vi = getLayoutInflater();
                    View itemView = vi.inflate(R.layout.layout_label_with_text, null);
                    llReactionContainer.addView(itemView);

                    TextView reactionLabel = itemView.findViewById(R.id.txtLabel);
                    TextView reactionText = itemView.findViewById(R.id.edtText);

                    reactionLabel.setText(R.string.text);

                    if (item.manifestation != null && item.manifestation.length > 0) {
                        // Manifestation texts that isNonEmpty rejects are skipped, so they add no
                        // separator. Example: the texts "Hives" and "Rash" give "Hives, Rash".
                        for (int j = 0; j < item.manifestation.length; j++) {
                            if (CommonUtils.isNonEmpty(item.manifestation[j].text)) {
                                // The first accepted text starts the string; each later one is
                                // appended after ", ".
                                if (!CommonUtils.isNonEmpty(manifestations)) {
                                    manifestations = item.manifestation[j].text;
                                } else {
                                    manifestations = String.format("%s, %s", manifestations, item.manifestation[j].text);
                                }
                            }
                        }
                    }

                    reactionText.setText(CommonUtils.isNonEmpty(manifestations) ? manifestations : "Allergies");
                }
            }
        }
    }

    /**
     * This override and the lifecycle overrides below only call the base class implementation.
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
