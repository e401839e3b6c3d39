/*
 * Backs a conversation list view with ChatMessageSummary items. Each row shows the recipient name,
 * an excerpt, the received time and a new-message marker. Rows are recycled through a ViewHolder
 * kept in the view tag. Timestamps go through one formatter, fixed to the device time zone when
 * the adapter is built. updateList refills the caller's list in place and calls
 * notifyDataSetChanged.
 */
package com.velrilin.docvilla.common.models.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessageSummaryListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<ChatMessageSummary> chatMessageSummaryList;

    /**
     * Holds the four text views of a row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtExcerpt;
        TextView txtDateTime;
        TextView txtNew;
    }

    /**
     * Formats epoch milliseconds as month/day/two-digit year and 12-hour time with AM/PM; for
     * example, 0 in UTC gives "01/01/70, 12:00 AM".
     */
    private SimpleDateFormat timeFormat;

    /**
     * Same in-place refill as the thread adapter. cmessages must be a different list object from
     * the held one, because clear runs first.
     */
    public void updateList(ArrayList<ChatMessageSummary> cmessages)
    {
        chatMessageSummaryList.clear();
        chatMessageSummaryList.addAll(cmessages);

        this.notifyDataSetChanged();
    }

    public ChatMessageSummaryListAdapter(Context context, ArrayList<ChatMessageSummary> chatMessageSummaryList) {
        this.context = context;
        this.chatMessageSummaryList = chatMessageSummaryList;

        // The zone is read once here, so a later change of the device time zone is not picked up
        // by this adapter.
        Calendar now = Calendar.getInstance();

        TimeZone tz = now.getTimeZone();

        timeFormat = new SimpleDateFormat("MM/dd/yy, hh:mm a", Locale.US);
        timeFormat.setTimeZone(tz);
    }

    @Override
    public int getCount() {
        return chatMessageSummaryList.size();
    }

    @Override
    public ChatMessageSummary getItem(int position) {
        return chatMessageSummaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ChatMessageSummary chatMessageSummary = chatMessageSummaryList.get(position);

        ViewHolder viewHolder;

        // Only a fresh row is inflated and has its views looked up; a recycled row already carries
        // its ViewHolder in the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.message_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtName = convertView.findViewById(R.id.txtName);
            viewHolder.txtExcerpt = convertView.findViewById(R.id.txtExcerpt);
            viewHolder.txtDateTime = convertView.findViewById(R.id.txtDateTime);
            viewHolder.txtNew = convertView.findViewById(R.id.txtNew);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtName.setText(chatMessageSummary.recipientName);
        viewHolder.txtExcerpt.setText(chatMessageSummary.excerpt);
        // receivedOn is boxed to a Long, which SimpleDateFormat treats as milliseconds since the
        // epoch.
        viewHolder.txtDateTime.setText(timeFormat.format(chatMessageSummary.receivedOn));

        // Both branches set visibility, because a recycled row may still show the marker from the
        // item it displayed before.
        if (chatMessageSummary.isUnread == 1)
        {
            viewHolder.txtNew.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.txtNew.setVisibility(View.GONE);
        }

        return convertView;
    }
}
