/*
 * Feeds a ListView one row per vital-signs record, showing the record's code text as the title and
 * its issued value as the subtitle. Rows are recycled: getView inflates the item layout only when
 * no old row is offered, and otherwise reuses the ViewHolder stored in the row's tag, so the views
 * are looked up once per row.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.vitalsigns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicVitalSignsInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class VitalSignsAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The caller's list itself is kept, not a copy. It must not be null, because getCount and
	 * getView read it directly.
	 */
	private ArrayList<HKClinicVitalSignsInfo> items;

	public VitalSignsAdapter(Context context, ArrayList<HKClinicVitalSignsInfo> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public HKClinicVitalSignsInfo getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not stay with their records if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HKClinicVitalSignsInfo item = items.get(position);
		VitalSignsAdapter.ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clinic_info_list_item, parent, false);
			holder = new VitalSignsAdapter.ViewHolder();
			holder.title = convertView.findViewById(R.id.txtTitle);
			holder.subtitle = convertView.findViewById(R.id.txtSubTitle);
			convertView.setTag(holder);
		}
		else {
			holder = (VitalSignsAdapter.ViewHolder) convertView.getTag();
		}
		// The title falls back to "Vital Signs" both when code is null and when its text is empty.
		// For example, code.text "Pulse" gives "Pulse", but an empty text gives "Vital Signs".
		String title;
		String subtitle = CommonUtils.isNonEmpty(item.issued) ? item.issued : "";
		if (item.code != null) {
			title = CommonUtils.isNonEmpty(item.code.text) ? item.code.text : "Vital Signs";
		}
		else {
			title = "Vital Signs";
		}
		holder.title.setText(title);
		// Without issued, the subtitle of a recycled row is cleared.
		if (CommonUtils.isNonEmpty(subtitle)) {
			holder.subtitle.setText(subtitle);
		}
		else {
			holder.subtitle.setText("");
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView title;
		TextView subtitle;
	}
}
