/*
 * Adapts a list of immunization records to two-line list rows, with a title from the vaccine text
 * and a subtitle from the date. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag. getItem and getItemId index straight into the list.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.immunizations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicImmunizationInfo;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class ImmunizationsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held by reference, not copied, so getCount and getView read its current
     * contents.
     */
    private ArrayList<HKClinicImmunizationInfo> items;

    public ImmunizationsAdapter(Context context, ArrayList<HKClinicImmunizationInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HKClinicImmunizationInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HKClinicImmunizationInfo record = items.get(i);

        ImmunizationsAdapter.ViewHolder viewHolder = null;

        // A new row is inflated against the parent without being attached, and its two TextViews
        // are found once and cached in the tag. A recycled row gets them back through getTag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.clinic_info_list_item, viewGroup, false);

            viewHolder = new ImmunizationsAdapter.ViewHolder();

            viewHolder.title = convertView.findViewById(R.id.txtTitle);
            viewHolder.subTitle = convertView.findViewById(R.id.txtSubTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImmunizationsAdapter.ViewHolder) convertView.getTag();
        }

        String date = "";

        if (CommonUtils.isNonEmpty(record.date)) {
            date = record.date;
        }

        // The fixed label is used when vaccineCode is null or its text fails isNonEmpty. The title
        // is set on every call, so a recycled row never keeps an old title.
        String title = "Immunization";

        if (record.vaccineCode != null && CommonUtils.isNonEmpty(record.vaccineCode.text)) {
            title = record.vaccineCode.text;
        }

        viewHolder.title.setText(title);

        // A record without a date clears the subtitle of a recycled row.
        if (CommonUtils.isNonEmpty(date)) {
            viewHolder.subTitle.setText(date);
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
