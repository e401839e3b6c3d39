/*
 * Feeds a list view with one row per encounter document, showing its name and upload time. The
 * constructor builds a single date formatter in the device's current time zone. getView inflates a
 * three-row layout only when no recycled view is offered, and keeps that layout's title and date
 * text views in a tag holder. It then fills them from the document at the given position.
 * replaceDocuments swaps the contents in place and asks the list to redraw.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.R;

import com.velrilin.docvilla.common.models.documents.EncounterDocumentInfo;
import com.velrilin.docvilla.common.models.documents.EncounterDocumentInfoDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EncounterDocumentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so replaceDocuments also empties and refills the list the caller passed
     * in; passing that same list back leaves it empty, because clear runs before addAll.
     */
    private ArrayList<EncounterDocumentInfo> documents;
    private SimpleDateFormat dateFormat;

    public EncounterDocumentAdapter(Context context, ArrayList<EncounterDocumentInfo> documents_) {
        this.context = context;
        this.documents = documents_;

        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // Locale.US keeps English month abbreviations and AM/PM whatever the device language; hh
        // is the 12-hour clock, so 14:05 shows as 02:05 PM.
        this.dateFormat = new SimpleDateFormat("MMM-dd yyyy, hh:mm a", Locale.US);
        this.dateFormat.setTimeZone(timezone);
    }

    public void replaceDocuments(ArrayList<EncounterDocumentInfo> documents_) {
        this.documents.clear();
        this.documents.addAll(documents_);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public EncounterDocumentInfo getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a document when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.simple_three_row_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.firstRow);
            viewHolder.dateView = convertView.findViewById(R.id.thirdRow);
            viewHolder.dateView.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (documents.size() > 0) {
            EncounterDocumentInfo encd = documents.get(position);
            String docName = "Document";
            EncounterDocumentInfoDetails details = encd.details;

            if (details != null) {
                docName = details.remoteFileName;
            }

            // Set document name to the title
            viewHolder.titleView.setText(docName);

            // Set formatted upload date to the description text view
            String createdDate = dateFormat.format(new Date(encd.createdOn));
            viewHolder.dateView.setText(createdDate);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
