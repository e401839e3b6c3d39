/*
 * Builds the rows of a list of condition records. Each row shows the condition's code text as its
 * title and its recorded date as its subtitle. A recycled row view keeps its text views in a
 * holder set as the view tag, and row ids are the positions.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.conditions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicConditionInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class ConditionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every getCount and getView call, so it must not be null.
     */
    private ArrayList<HKClinicConditionInfo> conditions;

    public ConditionAdapter(Context context, ArrayList<HKClinicConditionInfo> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public HKClinicConditionInfo getItem(int i) {
        return conditions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HKClinicConditionInfo info = conditions.get(i);

        View view = convertView;
        ConditionViewHolder holder = null;

        // Inflation and the text view lookups happen only for a fresh view; a recycled view reuses
        // the holder in its tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.clinic_info_list_item, viewGroup, false);

            holder = new ConditionViewHolder();
            holder.titleView = view.findViewById(R.id.txtTitle);
            holder.subTitleView = view.findViewById(R.id.txtSubTitle);

            view.setTag(holder);
        } else {
            holder = (ConditionViewHolder) view.getTag();
        }

        String date = CommonUtils.isNonEmpty(info.dateRecorded) ? info.dateRecorded : "";
        // Falls back to "Condition" when code is null or isNonEmpty rejects its text. Example:
        // code present with an empty text gives "Condition".
        String title = (info.code != null && CommonUtils.isNonEmpty(info.code.text)) ? info.code.text : "Condition";

        holder.titleView.setText(title);

        // The subtitle is always overwritten, so a recycled row drops the date of the record it
        // showed before.
        if (CommonUtils.isNonEmpty(date)) {
            holder.subTitleView.setText(date);
        } else {
            holder.subTitleView.setText("");
        }

        return view;
    }

    /**
     * Caches a row's title and subtitle views for reuse across binds.
     */
    static class ConditionViewHolder {
        TextView titleView;
        TextView subTitleView;
    }
}
