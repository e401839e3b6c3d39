/*
 * Turns a list of HKClinicMedicationInfo records into rows for an AdapterView, one row per record,
 * using the clinic_info_list_item layout. getCount and getItem read the list passed in. getView
 * fills either a new row or a recycled one with the concept text as the title and the date written
 * as the subtitle.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicMedicationInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class MedicationAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<HKClinicMedicationInfo> medications;

	/**
	 * Stores the caller's list itself rather than a copy. Later edits to that list appear once the
	 * adapter is told its data changed.
	 */
	public MedicationAdapter(Context context, ArrayList<HKClinicMedicationInfo> medications) {
		this.context = context;
		this.medications = medications;
	}

	@Override
	public int getCount() {
		return medications.size();
	}

	@Override
	public HKClinicMedicationInfo getItem(int position) {
		return medications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		HKClinicMedicationInfo medicationInfo = medications.get(position);
		ViewHolder viewHolder;
		// A null row means nothing can be recycled: inflate the row and cache its two TextViews in
		// a ViewHolder tag. Recycled rows skip those lookups.
		if(row == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.clinic_info_list_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = row.findViewById(R.id.txtTitle);
			viewHolder.subtitle = row.findViewById(R.id.txtSubTitle);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// Falls back to "Medication" when the concept is null or its text is empty. For example, a
		// record with no concept shows the title Medication.
		String title = (medicationInfo.medicationCodeableConcept != null && CommonUtils.isNonEmpty(medicationInfo.medicationCodeableConcept.text)) ? medicationInfo.medicationCodeableConcept.text : "Medication";

		viewHolder.title.setText(title);

		if(CommonUtils.isNonEmpty(medicationInfo.dateWritten)) {
			viewHolder.subtitle.setText(medicationInfo.dateWritten);
		} else {
			// The subtitle must be cleared because a recycled row still holds the previous item's
			// date.
			viewHolder.subtitle.setText("");
		}

		return row;
	}

	static class ViewHolder{
		TextView title, subtitle;
	}
}
