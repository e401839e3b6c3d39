/*
 * Shows one medication record, read-only, from the shared DoctorSession. onCreate does all the
 * work. It binds the session and API client, picks the record, sets up the toolbar with an up
 * arrow, and then writes a label and a value into each fixed label/value container. It also
 * appends one extra row per coding entry and per dosage instruction. The other overrides only call
 * through to BaseActivity.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.medications;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicMedicationInfo;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class MedicationDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id looked up below must exist in this layout. findViewById returns null for a
		// missing id, and the following lookup or setText then throws NullPointerException.
		setContentView(R.layout.activity_medication_details);

		// config and repository are fields inherited from BaseActivity. config must be assigned
		// here, before the record lookup casts it to DoctorSession.
		config = DoctorSession.getInstance();
		repository = ApiClient.getInstance();

		// The entry shown is the one at config.recordIndex, which must be set before this screen
		// opens. An index outside the list makes get() throw IndexOutOfBoundsException.
		HKClinicMedicationInfo medicationInfo = ((DoctorSession) config).clinicalInfo.medications.get(((DoctorSession) config).recordIndex);

		// Toolbar
		Toolbar toolBar = findViewById(R.id.toolbar);
		// statusView is an inherited field that holds the toolbar's own title view. That view gets
		// the section name and, through the relative call, an icon at its start edge drawn at the
		// icon's intrinsic size.
		statusView = toolBar.findViewById(R.id.toolbar_title);

		statusView.setText(R.string.medications);
		statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information,0,0,0);

		setSupportActionBar(toolBar);
		// getSupportActionBar returns null when no action bar is attached, hence the check. The
		// built-in title is hidden so that only the custom title view shows.
		if ( getSupportActionBar() != null )
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}


		// Each container holds a label/value pair that uses the same ids, txtLabel and edtText.
		// Lookups must therefore go through the container; a lookup on the activity would return
		// whichever match comes first.
		LinearLayout llStatus = findViewById(R.id.llStatus);
		LinearLayout llNote = findViewById(R.id.llNote);
		LinearLayout llTextMedication = findViewById(R.id.llTextMedication);
		LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
		LinearLayout llName = findViewById(R.id.llName);
		LinearLayout llReference = findViewById(R.id.llReference);
		LinearLayout llNamePrescriber = findViewById(R.id.llNamePrescriber);
		LinearLayout llReferencePrescriber = findViewById(R.id.llReferencePrescriber);
		LinearLayout llDateWritten = findViewById(R.id.llDateWritten);
		final LinearLayout llDosageContainer = findViewById(R.id.llDosageContainer);

		TextView txtStatusLabel = llStatus.findViewById(R.id.txtLabel);
		TextView edtStatus = llStatus.findViewById(R.id.edtText);
		TextView txtNoteLabel = llNote.findViewById(R.id.txtLabel);
		TextView edtNote = llNote.findViewById(R.id.edtText);
		TextView txtMedicationTextLabel = llTextMedication.findViewById(R.id.txtLabel);
		TextView edtMedicationText = llTextMedication.findViewById(R.id.edtText);

		TextView txtNameLabel = llName.findViewById(R.id.txtLabel);
		TextView edtName = llName.findViewById(R.id.edtText);
		TextView txtReferenceLabel = llReference.findViewById(R.id.txtLabel);
		TextView edtReference = llReference.findViewById(R.id.edtText);
		TextView txtNamePrescriberLabel = llNamePrescriber.findViewById(R.id.txtLabel);
		TextView edtNamePrescriber = llNamePrescriber.findViewById(R.id.edtText);
		TextView txtReferencePrescriberLabel = llReferencePrescriber.findViewById(R.id.txtLabel);
		TextView edtReferencePrescriber = llReferencePrescriber.findViewById(R.id.edtText);
		TextView txtDateWrittenLabel = llDateWritten.findViewById(R.id.txtLabel);
		TextView edtDateWritten = llDateWritten.findViewById(R.id.edtText);

		txtStatusLabel.setText(R.string.status);
		// Each value falls back to "" when CommonUtils.isNonEmpty rejects it, so a missing status
		// shows as blank text next to its label.
		edtStatus.setText(CommonUtils.isNonEmpty(medicationInfo.status) ? medicationInfo.status : "");
		txtNoteLabel.setText(R.string.note);
		edtNote.setText(CommonUtils.isNonEmpty(medicationInfo.note) ? medicationInfo.note : "");
		txtMedicationTextLabel.setText(R.string.text);
		// With no concept, the text field keeps whatever the layout gives it.
		if (medicationInfo.medicationCodeableConcept != null) {
			edtMedicationText.setText(CommonUtils.isNonEmpty(medicationInfo.medicationCodeableConcept.text) ? medicationInfo.medicationCodeableConcept.text : "");
		}
		// Appends one row per non-null coding entry, in array order. For example, a coding array
		// of length 3 with a null middle entry adds two rows, showing the display of entries 0 and
		// 2.
		if(medicationInfo.medicationCodeableConcept != null && medicationInfo.medicationCodeableConcept.coding != null && medicationInfo.medicationCodeableConcept.coding.length > 0){
			for (int i = 0; i < medicationInfo.medicationCodeableConcept.coding.length; i++){
				if(medicationInfo.medicationCodeableConcept.coding[i] != null){
					// Each inflated row is a fresh label/value pair. Its txtLabel and edtText are
					// found on the row, not the activity, so rows never share views.
					View rowCodingContainer = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
					llCodingContainer.addView(rowCodingContainer);

					TextView txtCodingLabel = rowCodingContainer.findViewById(R.id.txtLabel);
					TextView edtCoding = rowCodingContainer.findViewById(R.id.edtText);
					txtCodingLabel.setText(R.string.coding);
					edtCoding.setText(CommonUtils.isNonEmpty(medicationInfo.medicationCodeableConcept.coding[i].display) ? medicationInfo.medicationCodeableConcept.coding[i].display : "");
				}
			}
		}

		txtNameLabel.setText(R.string.lbl_name);
		// patient is read without a null check, so the record must carry a patient object here.
		edtName.setText(CommonUtils.isNonEmpty(medicationInfo.patient.display) ? medicationInfo.patient.display : "");
		txtReferenceLabel.setText(R.string.reference);
		edtReference.setText(CommonUtils.isNonEmpty(medicationInfo.patient.reference) ? medicationInfo.patient.reference : "");
		// The prescriber rows reuse the lbl_name and reference labels. They differ from the
		// patient rows only by their container.
		txtNamePrescriberLabel.setText(R.string.lbl_name);
		// prescriber is read without a null check, the same precondition as patient.
		edtNamePrescriber.setText(CommonUtils.isNonEmpty(medicationInfo.prescriber.display) ? medicationInfo.prescriber.display : "");
		txtReferencePrescriberLabel.setText(R.string.reference);
		edtReferencePrescriber.setText(CommonUtils.isNonEmpty(medicationInfo.prescriber.reference) ? medicationInfo.prescriber.reference : "");
		txtDateWrittenLabel.setText(R.string.date_written);
		edtDateWritten.setText(CommonUtils.isNonEmpty(medicationInfo.dateWritten) ? medicationInfo.dateWritten : "");

		// Adds one Dosage row per instruction, in order; a null or empty array adds none. Each
		// entry is read directly, so entries must be non-null.
		if(medicationInfo.dosageInstruction != null && medicationInfo.dosageInstruction.length > 0){
			for (int i = 0; i < medicationInfo.dosageInstruction.length; i++){
				View rowDosageInstruction = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
				llDosageContainer.addView(rowDosageInstruction);

				TextView txtDosageLabel = rowDosageInstruction.findViewById(R.id.txtLabel);
				TextView edtDosage = rowDosageInstruction.findViewById(R.id.edtText);
				txtDosageLabel.setText(R.string.dosage);
				edtDosage.setText(CommonUtils.isNonEmpty(medicationInfo.dosageInstruction[i].text) ? medicationInfo.dosageInstruction[i].text : "");
			}
		}
	}

	/**
	 * These lifecycle and navigation overrides only call the superclass, so their behaviour comes
	 * from BaseActivity and AppCompat.
	 */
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
	public boolean onSupportNavigateUp() {
		return super.onSupportNavigateUp();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
}
