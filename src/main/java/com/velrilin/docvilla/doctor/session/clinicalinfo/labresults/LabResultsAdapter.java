/*
 * Adapts a list of lab results to two-line list rows, with a title from the code text and a
 * subtitle from the issued value. It uses the same ViewHolder recycling as the immunization
 * adapter, caching the row views in each recycled view's tag.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.labresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicLabResultInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class LabResultsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list passed in is kept by reference. getCount, getItem and getView read it directly, so
     * an index past its end makes ArrayList.get throw.
     */
    private ArrayList<HKClinicLabResultInfo> items;

    public LabResultsAdapter(Context context, ArrayList<HKClinicLabResultInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HKClinicLabResultInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HKClinicLabResultInfo record = items.get(i);

        LabResultsAdapter.ViewHolder viewHolder = null;

        // Only a fresh row pays for inflation and findViewById. A recycled row gets its cached
        // holder back from getTag, which relies on every row coming from this method.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.clinic_info_list_item, viewGroup, false);

            viewHolder = new LabResultsAdapter.ViewHolder();

            viewHolder.title = convertView.findViewById(R.id.txtTitle);
            viewHolder.subTitle = convertView.findViewById(R.id.txtSubTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabResultsAdapter.ViewHolder) convertView.getTag();
        }

        String issued = "";

        if (CommonUtils.isNonEmpty(record.issued)) {
            issued = record.issued;
        }

        // This is the fallback title when the code is null or its text fails isNonEmpty.
        String title = "Lab Result";

        if (record.code != null && CommonUtils.isNonEmpty(record.code.text)) {
            title = record.code.text;
        }

        // The title is set on each call, so a recycled row shows this result's title.
        viewHolder.title.setText(title);

        // A result without issued clears the subtitle of a recycled row.
        if (CommonUtils.isNonEmpty(issued)) {
            viewHolder.subTitle.setText(issued);
        } else {
            viewHolder.subTitle.setText("");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView subTitle;
    }
}
