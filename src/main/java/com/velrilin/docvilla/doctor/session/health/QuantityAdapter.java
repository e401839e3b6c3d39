/*
 * Lists quantity samples as timeline rows, each with the sample date and its value in string form.
 * It uses the same timeline item layout and ViewHolder reuse as CorrelationAdapter. Five of the
 * six health categories in HealthInfoTimelineActivity use it.
 */
package com.velrilin.docvilla.doctor.session.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.health.QuantitySampleInformation;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class QuantityAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The caller's list is stored as is. getCount and getView read it directly, so it must not be
	 * null and positions must stay within its size.
	 */
	private ArrayList<QuantitySampleInformation> items;

	public QuantityAdapter(Context context, ArrayList<QuantitySampleInformation> items)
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
	public QuantitySampleInformation getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final QuantitySampleInformation item = items.get(position);
		QuantityAdapter.ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_list_item, parent, false);
			holder = new QuantityAdapter.ViewHolder();
			holder.time = convertView.findViewById(R.id.txtTime);
			holder.value = convertView.findViewById(R.id.txtValue);
			convertView.setTag(holder);
		}
		else {
			holder = (QuantityAdapter.ViewHolder) convertView.getTag();
		}
		holder.time.setText(item.sampleDate);
		// The sample value goes through String.valueOf so the row shows its string form.
		holder.value.setText(String.valueOf(item.sampleValue));
		return convertView;
	}

	static class ViewHolder
	{
		TextView time;
		TextView value;
	}
}
