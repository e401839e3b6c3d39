/*
 * Binds session summaries to list rows showing a person's name, visit type, chief complaints,
 * appointment time and a status badge. The showPatient flag, fixed at construction, chooses
 * whether the patient or the doctor is named. addSummaries appends to the held list while
 * setSummaries replaces the reference, and both ask the list to redraw. getView reuses rows
 * through a tag holder and sets the text of each field on every call, so a recycled row does not
 * keep an earlier summary's text.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.R;

import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.common.models.session.SessionSummaryDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SessionSummaryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference: addSummaries mutates the caller's list, and after setSummaries any later
     * appends go into the newly given list.
     */
    private ArrayList<SessionSummary> summaries;
    private SimpleDateFormat dateFormat;
    private boolean showPatient;

    public SessionSummaryAdapter(Context context_, ArrayList<SessionSummary> summaries_, boolean showPatient_) {
        this.context = context_;
        this.showPatient = showPatient_;
        this.summaries = summaries_;

        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // Month/day/two-digit year with a 12-hour clock and AM/PM; the time zone is read once
        // here, so a later change to the device zone is not picked up by this formatter.
        dateFormat = new SimpleDateFormat("MM/dd/yy, hh:mm a", Locale.US);
        dateFormat.setTimeZone(timezone);
    }

    public void addSummaries(ArrayList<SessionSummary> summaries_) {
        summaries.addAll(summaries_);
        notifyDataSetChanged();
    }

    public void setSummaries(ArrayList<SessionSummary> summaries_) {
        this.summaries = summaries_;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public SessionSummary getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The summary is read before the row view is set up, so position must lie within
        // summaries.
        SessionSummary sessionSummary = summaries.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.encounter_summary_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.dstName);
            viewHolder.typeView = convertView.findViewById(R.id.encounterTypeField);
            viewHolder.complaintsView = convertView.findViewById(R.id.complaintsField);
            viewHolder.apptView = convertView.findViewById(R.id.apptField);
            viewHolder.statusView = convertView.findViewById(R.id.statusField);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set doctor / user name
        SessionSummaryDetails details = sessionSummary.details;

        // Without details, the name and complaints of a recycled row are cleared.
        if (details != null) {
            // String concatenation turns a null name part into the text "null", so a missing last
            // name shows as the first name followed by "null".
            if(this.showPatient){
                viewHolder.nameView.setText("" + details.patientFirstName + " " + details.patientLastName);
            }else{
                viewHolder.nameView.setText("" + details.doctorFirstName + " " + details.doctorLastName);
            }

            // Set display name for chief complaints
            viewHolder.complaintsView.setText(TextUtils.join(", ", details.chiefComplaintValues));
        } else {
            viewHolder.nameView.setText("");
            viewHolder.complaintsView.setText("");
        }

        // Set formatted appointment time
        String apptString = dateFormat.format(new Date(sessionSummary.apptStartTime));
        // apptStartTime is read as milliseconds since the epoch, as Date(long) expects.
        viewHolder.apptView.setText(apptString);

        // Visit type field indicates in-person or video
        if(sessionSummary.isInPerson==1){
            // Only an isInPerson value of exactly 1 reaches here; 0 or any other value shows
            // Video.
            viewHolder.typeView.setText(" In-Person ");
            viewHolder.typeView.setBackgroundResource(R.color.username8);
        } else {
            viewHolder.typeView.setText(" Video ");
            viewHolder.typeView.setBackgroundResource(R.color.new_orange);
        }

        // Visit status field indicates whether the encounter is complete, cancelled, scheduled, etc.
        switch(sessionSummary.caseStatus) {
            case 0:  // Pending
                viewHolder.statusView.setText(" Pending ");
                viewHolder.statusView.setBackgroundResource(R.color.theme_color_blue);
                break;
            case 1:  // Upcoming
                viewHolder.statusView.setText(" Upcoming ");
                viewHolder.statusView.setBackgroundResource(R.color.username5);
                break;
            // Cancelled and declined share one badge color and differ only in text.
            case 31: // Cancelled
                viewHolder.statusView.setText(" Cancelled ");
                viewHolder.statusView.setBackgroundResource(R.color.username0);
                break;
            case 21: // Declined
                viewHolder.statusView.setText(" Declined ");
                viewHolder.statusView.setBackgroundResource(R.color.username0);
                break;
            case 41: // Closed
                viewHolder.statusView.setText(" Closed ");
                viewHolder.statusView.setBackgroundResource(R.color.purple);
                break;
            // An unrecognized code clears only the text; the background keeps whatever an earlier
            // binding of this recycled view set.
            default: // unknown
                viewHolder.statusView.setText("");
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView typeView;
        TextView complaintsView;
        TextView apptView;
        TextView statusView;
    }

}
