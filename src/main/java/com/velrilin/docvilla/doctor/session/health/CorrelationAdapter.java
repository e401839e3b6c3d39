/*
 * Lists correlation samples as timeline rows, each showing a sample's date and value in the
 * txtTime and txtValue views of the shared timeline item layout. Recycled rows reuse the
 * ViewHolder kept in their tag, so findViewById runs only when a row is first inflated.
 */
package com.velrilin.docvilla.doctor.session.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.health.CorrelationSampleInformation;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class CorrelationAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Kept as given. HealthInfoTimelineActivity passes the session's bloodPressure list here, and
	 * it must not be null, since getCount reads its size.
	 */
	private ArrayList<CorrelationSampleInformation> items;

	public CorrelationAdapter(Context context, ArrayList<CorrelationSampleInformation> items)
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
	public CorrelationSampleInformation getItem(int position)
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
		final CorrelationSampleInformation item = items.get(position);
		CorrelationAdapter.ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_list_item, parent, false);
			holder = new CorrelationAdapter.ViewHolder();
			holder.time = convertView.findViewById(R.id.txtTime);
			holder.value = convertView.findViewById(R.id.txtValue);
			convertView.setTag(holder);
		}
		else {
			holder = (CorrelationAdapter.ViewHolder) convertView.getTag();
		}
		// sampleValue is set as text directly. QuantityAdapter differs here: it converts its value
		// with String.valueOf first.
		holder.time.setText(item.sampleDate);
		holder.value.setText(item.sampleValue);
		return convertView;
	}

	static class ViewHolder
	{
		TextView time;
		TextView value;
	}
}
