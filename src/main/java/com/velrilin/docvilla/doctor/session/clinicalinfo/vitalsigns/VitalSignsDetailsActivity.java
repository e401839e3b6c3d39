/*
 * Shows every field of one vital-signs record. Fixed label/text rows come from the layout, and
 * rows are created at runtime for each coding of the category and the code and for each component.
 * The record is taken from the shared DoctorSession. All the work happens once in onCreate, and
 * the lifecycle overrides only delegate to BaseActivity.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.vitalsigns;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicVitalSignsInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicalCodingKeys;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class VitalSignsDetailsActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vital_signs);
		// config and repository are fields inherited from BaseActivity. config is cast back to
		// DoctorSession below to reach the clinical data.
		config = DoctorSession.getInstance();
		repository = ApiClient.getInstance();
		// The record is the entry at config.recordIndex in the session's vital-signs list. That
		// index must be set before this activity starts, or get throws.
		HKClinicVitalSignsInfo vitalSigns = ((DoctorSession) config).clinicalInfo.vitalSigns.get(((DoctorSession) config).recordIndex);
		Toolbar topToolbar = findViewById(R.id.toolbar);
		// statusView is the toolbar's own title view. The built-in action bar title is hidden
		// below, so only this one shows.
		statusView = topToolbar.findViewById(R.id.toolbar_title);
		statusView.setText(R.string.vital_signs);
		statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information, 0, 0, 0);
		setSupportActionBar(topToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		LinearLayout llTextCategory = findViewById(R.id.llTextCategory);
		LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
		LinearLayout llIssued = findViewById(R.id.llIssued);
		LinearLayout llStatus = findViewById(R.id.llStatus);
		LinearLayout llTextCode = findViewById(R.id.llTextCode);
		LinearLayout llCodeContainer = findViewById(R.id.llCodeContainer);
		LinearLayout llTextEncounter = findViewById(R.id.llTextEncounter);
		LinearLayout llTextValueQty = findViewById(R.id.llTextValueQty);
		LinearLayout llComponentContainer = findViewById(R.id.llComponentContainer);
		// Each static row layout holds a txtLabel and an edtText child. The same ids are therefore
		// looked up inside each container to reach that row's own pair.
		TextView label = llTextCategory.findViewById(R.id.txtLabel);
		TextView text = llTextCategory.findViewById(R.id.edtText);
		TextView labelIssued = llIssued.findViewById(R.id.txtLabel);
		TextView textIssued = llIssued.findViewById(R.id.edtText);
		TextView labelStatus = llStatus.findViewById(R.id.txtLabel);
		TextView textStatus = llStatus.findViewById(R.id.edtText);
		TextView labelTextCode = llTextCode.findViewById(R.id.txtLabel);
		TextView textCode = llTextCode.findViewById(R.id.edtText);
		TextView labelValueQty = llTextValueQty.findViewById(R.id.txtLabel);
		TextView textValueQty = llTextValueQty.findViewById(R.id.edtText);
		TextView labelEncounter = llTextEncounter.findViewById(R.id.txtLabel);
		TextView textEncounter = llTextEncounter.findViewById(R.id.edtText);
		label.setText(R.string.text);
		// If category is null, the text keeps whatever the layout set, since no else branch clears
		// it. The same holds for code, encounter and valueQuantity below.
		if (vitalSigns.category != null) {
			text.setText(CommonUtils.isNonEmpty(vitalSigns.category.text) ? vitalSigns.category.text : "");
		}
		// One extra label/text row is added per non-null coding entry. Null entries are skipped
		// rather than shown as blank rows, so three codings with one null give two rows.
		if (vitalSigns.category != null && vitalSigns.category.coding != null && vitalSigns.category.coding.length > 0) {
			for (int i = 0; i < vitalSigns.category.coding.length; i++) {
				HKClinicalCodingKeys.HKCoding coding = vitalSigns.category.coding[i];
				if (coding != null) {
					// The row is inflated with no parent and added afterwards, so the root layout
					// attributes in that XML are not applied as layout params. addView then gives
					// the row the container's default params.
					View view = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
					llCodingContainer.addView(view);
					TextView labelCoding = view.findViewById(R.id.txtLabel);
					TextView textCoding = view.findViewById(R.id.edtText);
					labelCoding.setText(R.string.coding);
					textCoding.setText(CommonUtils.isNonEmpty(coding.display) ? coding.display : "");
				}
			}
		}
		labelIssued.setText(R.string.issued);
		textIssued.setText(CommonUtils.isNonEmpty(vitalSigns.issued) ? vitalSigns.issued : "");
		labelStatus.setText(R.string.status);
		textStatus.setText(CommonUtils.isNonEmpty(vitalSigns.status) ? vitalSigns.status : "");
		labelTextCode.setText(R.string.text);
		if (vitalSigns.code != null) {
			textCode.setText(CommonUtils.isNonEmpty(vitalSigns.code.text) ? vitalSigns.code.text : "");
		}
		// Same pattern as the category codings, but these rows go into llCodeContainer, under the
		// code text row.
		if (vitalSigns.code != null && vitalSigns.code.coding != null && vitalSigns.code.coding.length > 0) {
			for (int i = 0; i < vitalSigns.code.coding.length; i++) {
				HKClinicalCodingKeys.HKCoding coding = vitalSigns.code.coding[i];
				if (coding != null) {
					View view = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
					llCodeContainer.addView(view);
					TextView labelCoding = view.findViewById(R.id.txtLabel);
					TextView textCoding = view.findViewById(R.id.edtText);
					labelCoding.setText(R.string.coding);
					textCoding.setText(CommonUtils.isNonEmpty(coding.display) ? coding.display : "");
				}
			}
		}
		labelEncounter.setText(R.string.encounter);
		if (vitalSigns.encounter != null) {
			textEncounter.setText(CommonUtils.isNonEmpty(vitalSigns.encounter.reference) ? vitalSigns.encounter.reference : "");
		}
		labelValueQty.setText(R.string.value_qty);
		if (vitalSigns.valueQuantity != null) {
			// Value and unit are joined by one space. A value whose string form is "120" with unit
			// "mmHg" gives "120 mmHg"; an empty unit leaves "120 " with a trailing space.
			textValueQty.setText(String.format("%s %s", String.valueOf(vitalSigns.valueQuantity.value), CommonUtils.isNonEmpty(vitalSigns.valueQuantity.unit) ? vitalSigns.valueQuantity.unit : ""));
		}
		// Each component becomes one row. Its label is the component's code text and its text is
		// the quantity in the same "value unit" form. Either side is left as inflated when its
		// part is null.
		if (vitalSigns.component != null && vitalSigns.component.length > 0) {
			for (int i = 0; i < vitalSigns.component.length; i++) {
				HKClinicalCodingKeys.HKComponent component = vitalSigns.component[i];
				View view = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);
				llComponentContainer.addView(view);
				TextView labelText = view.findViewById(R.id.txtLabel);
				TextView textText = view.findViewById(R.id.edtText);
				if (component.code != null) {
					labelText.setText(CommonUtils.isNonEmpty(component.code.text) ? component.code.text : "");
				}
				if (component.valueQuantity != null) {
					textText.setText(String.format("%s %s", String.valueOf(component.valueQuantity.value), CommonUtils.isNonEmpty(component.valueQuantity.unit) ? component.valueQuantity.unit : ""));
				}
			}
		}
	}

	/**
	 * These overrides only call the BaseActivity versions and add no behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		return super.onSupportNavigateUp();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
