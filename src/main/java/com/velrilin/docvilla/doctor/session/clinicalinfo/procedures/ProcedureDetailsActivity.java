/*
 * Shows one procedure record, read-only, from the shared DoctorSession. onCreate binds the session
 * and API client, takes the record at the session index, and sets up the toolbar with an up arrow.
 * It then writes a label and a value into each fixed label/value container and appends rows for
 * coding entries and performers. The remaining overrides only call through to BaseActivity.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.procedures;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicProcedureInfo;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class ProcedureDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All ids below must be in this layout. A missing one makes findViewById return null and
		// the next call on it throw.
		setContentView(R.layout.activity_procedure_details);

		// config and repository are fields inherited from BaseActivity. config must be set before
		// the cast to DoctorSession in the record lookup.
		config = DoctorSession.getInstance();
		repository = ApiClient.getInstance();

		// Shows the procedure at config.recordIndex. That index must lie within the procedures
		// list, or get() throws.
		HKClinicProcedureInfo procedureInfo = ((DoctorSession) config).clinicalInfo.procedures.get(((DoctorSession) config).recordIndex);

		// Toolbar
		Toolbar toolBar = findViewById(R.id.toolbar);
		// statusView is the inherited title view inside the toolbar. It gets the section name and
		// a start-edge icon at its intrinsic size.
		statusView = toolBar.findViewById(R.id.toolbar_title);

		statusView.setText(R.string.procedures);
		statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information,0,0,0);

		setSupportActionBar(toolBar);
		// The action bar can be null when none is attached. The built-in title is hidden so that
		// only the custom title view shows.
		if ( getSupportActionBar() != null )
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}


		// Every container repeats the ids txtLabel and edtText, so each lookup is scoped to its
		// container to reach the right pair.
		LinearLayout llPerformedOn = findViewById(R.id.llPerformedOn);
		LinearLayout llStatus = findViewById(R.id.llStatus);
		LinearLayout llTextCode = findViewById(R.id.llTextCode);
		LinearLayout llCodeContainer = findViewById(R.id.llCodeContainer);
		LinearLayout llTextEncounter = findViewById(R.id.llTextEncounter);
		LinearLayout llPerformerContainer = findViewById(R.id.llPerformerContainer);
		LinearLayout llName = findViewById(R.id.llName);
		LinearLayout llReference = findViewById(R.id.llReference);

		TextView txtPerformedOnLabel = llPerformedOn.findViewById(R.id.txtLabel);
		TextView edtPerformedOn = llPerformedOn.findViewById(R.id.edtText);

		TextView txtStatusLabel = llStatus.findViewById(R.id.txtLabel);
		TextView edtStatus = llStatus.findViewById(R.id.edtText);
		TextView txtTextLabel = llTextCode.findViewById(R.id.txtLabel);
		TextView edtText = llTextCode.findViewById(R.id.edtText);
		TextView txtEncounterLabel = llTextEncounter.findViewById(R.id.txtLabel);
		TextView edtEncounter = llTextEncounter.findViewById(R.id.edtText);

		TextView txtNameLabel = llName.findViewById(R.id.txtLabel);
		TextView edtName = llName.findViewById(R.id.edtText);
		TextView txtReferenceLabel = llReference.findViewById(R.id.txtLabel);
		TextView edtReference = llReference.findViewById(R.id.edtText);


		txtPerformedOnLabel.setText(R.string.performed_on);
		// Each value becomes "" when CommonUtils.isNonEmpty rejects it, leaving a blank value
		// beside its label.
		edtPerformedOn.setText(CommonUtils.isNonEmpty(procedureInfo.performedDateTime) ? procedureInfo.performedDateTime : "");

		txtStatusLabel.setText(R.string.status);
		edtStatus.setText(CommonUtils.isNonEmpty(procedureInfo.status) ? procedureInfo.status : "");

		txtTextLabel.setText(R.string.text);
		// Without a code, the text field keeps the layout's own content.
		if (procedureInfo.code != null) {
			edtText.setText(CommonUtils.isNonEmpty(procedureInfo.code.text) ? procedureInfo.code.text : "");
		}

		// One row per non-null coding entry, in array order. For example, coding [a, null, b] adds
		// rows for a and b only.
		if(procedureInfo.code != null && procedureInfo.code.coding != null && procedureInfo.code.coding.length > 0){
			for (int i = 0; i < procedureInfo.code.coding.length; i++){
				if(procedureInfo.code.coding[i] != null){
					View rowCodingContainer = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
					llCodeContainer.addView(rowCodingContainer);

					TextView txtCodingLabel = rowCodingContainer.findViewById(R.id.txtLabel);
					TextView edtCoding = rowCodingContainer.findViewById(R.id.edtText);
					txtCodingLabel.setText(R.string.coding);
					edtCoding.setText(CommonUtils.isNonEmpty(procedureInfo.code.coding[i].display) ? procedureInfo.code.coding[i].display : "");
				}
			}
		}

		txtEncounterLabel.setText(R.string.encounter);

		// With no encounter, the encounter value keeps the layout's own content.
		if (procedureInfo.encounter != null) {
			edtEncounter.setText(CommonUtils.isNonEmpty(procedureInfo.encounter.reference) ? procedureInfo.encounter.reference : "");
		}

		// Appends a row for each non-null performer. Null entries are skipped, and an empty or
		// null array adds none.
		if(procedureInfo.performer != null && procedureInfo.performer.length > 0){
			for (int j = 0; j < procedureInfo.performer.length; j++){
				if(procedureInfo.performer[j] != null){
					View rowPerformerInfo = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
					llPerformerContainer.addView(rowPerformerInfo);

					TextView txtPerformerActorLabel = rowPerformerInfo.findViewById(R.id.txtLabel);
					TextView edtPerformerActor = rowPerformerInfo.findViewById(R.id.edtText);
					// Here the label shows the actor reference and the value shows its display. A
					// performer with a null actor still adds a row, but that row keeps the
					// layout's own text.
					if(procedureInfo.performer[j].actor != null){
						txtPerformerActorLabel.setText(CommonUtils.isNonEmpty(procedureInfo.performer[j].actor.reference) ? procedureInfo.performer[j].actor.reference : "");
						edtPerformerActor.setText(CommonUtils.isNonEmpty(procedureInfo.performer[j].actor.display) ? procedureInfo.performer[j].actor.display : "");
					}
				}
			}
		}

		txtNameLabel.setText(R.string.lbl_name);
		// subject is null-checked for each field separately, so a record without a subject leaves
		// both the name and reference values as the layout has them.
		if (procedureInfo.subject != null) {
			edtName.setText(CommonUtils.isNonEmpty(procedureInfo.subject.display) ? procedureInfo.subject.display : "");
		}

		txtReferenceLabel.setText(R.string.reference);
		if (procedureInfo.subject != null) {
			edtReference.setText(CommonUtils.isNonEmpty(procedureInfo.subject.reference) ? procedureInfo.subject.reference : "");
		}
	}

	/**
	 * These overrides only call the superclass, so behaviour comes from BaseActivity and
	 * AppCompat.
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
