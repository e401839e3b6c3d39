/*
 * Feeds a ListView with one row per ProviderRoleMapping, showing its place name and the role name
 * that ApiConstants.getRoleName returns for its role. Rows are recycled through a ViewHolder
 * stored in each view's tag, and setRoles swaps the whole list and redraws.
 */
package com.velrilin.docvilla.doctor.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.api.ApiConstants;

import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.models.ProviderRoleMapping;

import java.util.ArrayList;

public class ProviderRoleAdapter extends BaseAdapter {

    private ArrayList<ProviderRoleMapping> roles;
    private Context context;

    public ProviderRoleAdapter(Context context, ArrayList<ProviderRoleMapping> roles) {
        this.context = context;
        this.roles = roles;
    }

    /**
     * Replaces the list reference outright and tells the attached list to redraw.
     */
    public void setRoles(ArrayList<ProviderRoleMapping> values) {
        this.roles = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, or the count call throws.
        return this.roles.size();
    }

    @Override
    public ProviderRoleMapping getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        ProviderRoleMapping mapping = roles.get(position);

        View view = convertView;
        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder kept
        // in their tag.
        if (view == null) {


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.doc_roles_list_item, parent, false);

            holder = new ViewHolder();
            holder.placeName = view.findViewById(R.id.txtPlaceName);
            holder.role = view.findViewById(R.id.txtRole);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.placeName.setText(mapping.placeName);
        // The stored role value is shown through its display name, not as the raw value.
        holder.role.setText(ApiConstants.getRoleName(mapping.role));

        return view;
    }


    static class ViewHolder {
        TextView placeName, role;
    }
}
