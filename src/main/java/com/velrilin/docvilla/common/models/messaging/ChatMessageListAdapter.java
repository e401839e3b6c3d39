/*
 * Backs a chat thread list view with ClientChatMessage items, choosing a sent or received row
 * layout for each message. The adapter works directly on the list given to its constructor, so
 * addItem and updateList change that caller-owned list and then call notifyDataSetChanged to
 * redraw. getView reads each message's sentByRequester flag to pick the layout and puts the
 * message text into the row's body view.
 */
package com.velrilin.docvilla.common.models.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.R;

import java.util.ArrayList;

public class ChatMessageListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<ClientChatMessage> mMessageList;

    /**
     * Caches the body text view of a row; it is stored as the row's tag.
     */
    static class ViewHolder {
        TextView text_message_body;
    }

    public ChatMessageListAdapter(Context context, ArrayList<ClientChatMessage> mMessageList) {
        this.context = context;
        this.mMessageList = mMessageList;
    }

    /**
     * Appends to the shared list and refreshes the view. Like any adapter change, it must run on
     * the thread that owns the list view.
     */
    public void addItem(ClientChatMessage item)
    {
        mMessageList.add(item);
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public ClientChatMessage getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ClientChatMessage chatMessage = mMessageList.get(position);

        ViewHolder viewHolder;

        // A flag of 1 selects the sent layout; any other value shows the message as received.
        if (chatMessage.sentByRequester == 1)
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is never reused: each call inflates a new row, so a recycled sent row is
            // never shown for a received message.
            convertView = vi.inflate(R.layout.message_sent, parent, false);
            viewHolder = new ViewHolder();
        }
        else
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.message_received, parent, false);
            viewHolder = new ViewHolder();
        }

        viewHolder.text_message_body = convertView.findViewById(R.id.text_message_body);

        convertView.setTag(viewHolder);

        viewHolder.text_message_body.setText(chatMessage.message);

        return convertView;
    }

    /**
     * Replaces the contents in place. cmessages must not be the held list itself, since clear runs
     * before addAll. A null argument throws only after the list is already cleared.
     */
    public void updateList(ArrayList<ClientChatMessage> cmessages)
    {
        mMessageList.clear();
        mMessageList.addAll(cmessages);

        this.notifyDataSetChanged();
    }

}
