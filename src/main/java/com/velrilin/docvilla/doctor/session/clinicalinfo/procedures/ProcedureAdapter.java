/*
 * Turns a list of HKClinicProcedureInfo records into rows for an AdapterView, one row per record,
 * using the clinic_info_list_item layout. getCount and getItem read the list passed in. getView
 * fills either a new row or a recycled one with the code text as the title and the performed date
 * as the subtitle.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.procedures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicProcedureInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class ProcedureAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<HKClinicProcedureInfo> procedures;

	/**
	 * Keeps a reference to the caller's list, not a copy. Changes to that list appear after the
	 * adapter is notified.
	 */
	public ProcedureAdapter(Context context, ArrayList<HKClinicProcedureInfo> procedures) {
		this.context = context;
		this.procedures = procedures;
	}

	@Override
	public int getCount() {
		return procedures.size();
	}

	@Override
	public HKClinicProcedureInfo getItem(int position) {
		return procedures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		HKClinicProcedureInfo procedureInfo = procedures.get(position);
		ViewHolder viewHolder;
		// Inflates the row and caches its TextViews only when nothing is recycled; otherwise the
		// cached ViewHolder comes from the tag.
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

		String performedDate = "";
		// Falls back to "Procedure" when code is null or its text is empty. For example, a record
		// whose code text is "" is titled Procedure.
		String title = (procedureInfo.code != null && CommonUtils.isNonEmpty(procedureInfo.code.text)) ? procedureInfo.code.text : "Procedure";

		// performedDate stays "" unless CommonUtils.isNonEmpty accepts performedDateTime.
		if(CommonUtils.isNonEmpty(procedureInfo.performedDateTime)) {

			performedDate = procedureInfo.performedDateTime;
		}

		viewHolder.title.setText(title);

		if(CommonUtils.isNonEmpty(performedDate)) {
			viewHolder.subtitle.setText(performedDate);
		} else {
			// Clearing is needed because a recycled row would otherwise keep the previous item's
			// date.
			viewHolder.subtitle.setText("");
		}

		return row;
	}

	static class ViewHolder{
		TextView title, subtitle;
	}
}
