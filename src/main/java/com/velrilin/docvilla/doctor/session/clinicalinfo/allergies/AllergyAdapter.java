/*
 * Builds the rows of a list of allergy records, one row per record at the same index, with the
 * index also used as the row id. Each row shows a title and a subtitle. A recycled row view keeps
 * its two text views in a holder stored as the view's tag.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.allergies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.models.clinical.HKClinicAllergyInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicalCodingKeys;
import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class AllergyAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount and getView read this list on every call, so it must not be null once the adapter
     * is in use.
     */
    private ArrayList<HKClinicAllergyInfo> allergies;

    public AllergyAdapter(Context context, ArrayList<HKClinicAllergyInfo> allergies) {
        this.context = context;
        this.allergies = allergies;
    }

    @Override
    public int getCount() {
        return allergies.size();
    }

    @Override
    public HKClinicAllergyInfo getItem(int i) {
        return allergies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HKClinicAllergyInfo info = allergies.get(i);
        View view = convertView;
        AllergyViewHolder holder = null;

        // Only a fresh view is inflated and searched for its text views; a recycled view gets its
        // holder back through getTag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.clinic_info_list_item, viewGroup, false);

            holder = new AllergyViewHolder();
            holder.titleView = view.findViewById(R.id.txtTitle);
            holder.subTitleView = view.findViewById(R.id.txtSubTitle);

            view.setTag(holder);
        } else {
            holder = (AllergyViewHolder) view.getTag();
        }

        // The title starts as "Allergies" and the subtitle as the recorded date. Only the first
        // reaction can replace them: its first manifestation text becomes the title and its onset
        // becomes the subtitle. Example: recordedDate "R" and first reaction onset "O" give the
        // subtitle "O".
        String title = "Allergies";
        String date = CommonUtils.isNonEmpty(info.recordedDate) ? info.recordedDate : "";

        if (info.reaction != null && info.reaction.length > 0) {
            HKClinicalCodingKeys.HKReaction item = info.reaction[0];
            if (item != null) {
                if (item.manifestation != null && item.manifestation.length > 0) {
                    if (CommonUtils.isNonEmpty(item.manifestation[0].text)) {
                        title = item.manifestation[0].text;
                    }
                }

                if (CommonUtils.isNonEmpty(item.onset)) {
                    date = item.onset;
                }
            }
        }

        holder.titleView.setText(title);
        // Both views are written on every call, so a recycled row never shows text left over from
        // an earlier record.
        if (CommonUtils.isNonEmpty(date)) {
            holder.subTitleView.setText(date);
        } else {
            holder.subTitleView.setText("");
        }

        return view;
    }

    /**
     * Caches a row's two text views so each bind skips the view lookups.
     */
    static class AllergyViewHolder {
        TextView titleView;
        TextView subTitleView;
    }
}
