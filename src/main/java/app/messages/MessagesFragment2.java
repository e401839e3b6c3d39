/*
 * Shows a chat with one recipient whose id, name and provider flag come from the fragment
 * arguments, loading history page by page and sending new messages. Loading and sending run in
 * ProgressTask subclasses. LoadMessagesTask fetches a page in the background, merges it into a
 * message list and then hands that list to the adapter. SendMessageTask posts the text and, on
 * success, appends it locally as sent by this user. onResume() starts a history load after a short
 * delay, and dragging to the last row loads the next page while the server's paging token has
 * text. A receiver registered in onCreateView() and unregistered in onDestroyView() adds incoming
 * messages from the matching sender.
 */
package app.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiConstants;
import app.ui.BaseFragment;

import com.velrilin.docvilla.common.models.messaging.ChatMessageListAdapter;
import com.velrilin.docvilla.common.models.messaging.ClientChatMessage;
import com.velrilin.docvilla.common.request.AddChatMessageRequest;
import com.velrilin.docvilla.common.request.GetChatMessageDetailsRequest;
import com.velrilin.docvilla.common.response.GetChatMessageDetailsResponse;
import com.velrilin.docvilla.common.response.GetSimpleIDResponse;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;

public class MessagesFragment2 extends BaseFragment {
    private Button sendButton;
    private EditText messageInput;
    private ListView messageList;
    /**
     * Messages in display order. LoadMessagesTask replaces this reference with its merged list,
     * and the adapter receives that list through updateList().
     */
    private ArrayList<ClientChatMessage> messages;
    private ChatMessageListAdapter adapter;
    private FragmentActivity activity;
    private DoctorSession appSession;
    private String patientName = "";
    private String recipientId = "";
    /**
     * Paging token from the last successful history load. Scroll paging runs only while hasText()
     * accepts it.
     */
    private String pagingState = "";
    /**
     * Read from the isRecipientProvider argument, with 0 as the default, and passed unchanged to
     * both the load and send requests.
     */
    private int recipientIsProvider = 0;
    private boolean userScrolled = false;

    /**
     * Receives intents with the action newMessage, as filtered in onCreateView(). Only a bundle
     * whose senderID equals recipientId is shown. It is added as a received message
     * (sentByRequester 0) to both the list and the adapter.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not attached are ignored.
            if(isAdded()) {
                if(intent.hasExtra("msgResponse")) {
                    Bundle bundle = intent.getBundleExtra("msgResponse");
                    intent.removeExtra("msgResponse");
                    String id = bundle.getString("senderID", "");
                    // A missing senderID reads as empty, so it matches only when recipientId is
                    // also empty, which is its value when no arguments were given.
                    if(id.equals(recipientId)){
                        ClientChatMessage chatMessage = new ClientChatMessage();
                        chatMessage.sentByRequester = 0;
                        chatMessage.message = bundle.getString("msg", "");
                        messages.add(chatMessage);
                        adapter.addItem(chatMessage);
                        //When new Message receive, scroll down the list view
                        messageList.smoothScrollToPosition(adapter.getCount());
                    }
                }
            }
        }
    };


    @Override
    public void onDestroyView() {
        // Registered again by the next onCreateView.
        if (activity != null) {
            // activity is the context captured in onCreateView(), the same one the receiver was
            // registered with.
            activity.unregisterReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Before super.onPause(), a progress dialog that is still showing is dismissed, and the soft
        // keyboard is hidden if the input has focus.
        if(isAdded()){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(messageInput.hasFocus()) {
                InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
                messageInput.clearFocus();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()) {
            // load the first page of messages after a short delay
            Handler handler = new Handler();
            // The first page is posted with a 100 ms delay rather than run inline. isAdded() is checked
            // again inside because its result can change before the delay ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded())
                        new LoadMessagesTask().execute(null,null,null);
                }
            }, 100);
        }
    }

   @Override
    public void onStart() {
        super.onStart();
    }

         @Override
         public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_messages_list, container, false);
            // Kept for the adapter, the alert dialogs, the input method service and unregistering
            // the receiver.
            activity = getActivity();

            appSession = DoctorSession.getInstance();
            // A new list for each created view, so messages shown by an earlier view are not
            // carried over.
            messages = new ArrayList<>();

            // Without arguments, the title and recipientId stay empty and the provider flag stays
            // 0.
            if(getArguments() != null) {
                patientName = getArguments().getString("patientName", "");
                recipientId = getArguments().getString("currentRecipientID", "");
                recipientIsProvider = getArguments().getInt("isRecipientProvider", 0);
            }

           if (getActivity() != null) {
               ((HomeActivity)getActivity()).setStatus(patientName, R.drawable.message);
               // Both branches register for newMessage with RECEIVER_NOT_EXPORTED, so broadcasts
               // from other apps are not delivered to it. The else branch unregisters first.
               if(!messageReceiver.isOrderedBroadcast()){
                   ContextCompat.registerReceiver(getActivity(), messageReceiver, new IntentFilter("newMessage"),
                           ContextCompat.RECEIVER_NOT_EXPORTED);
               }
               else {
                   getActivity().unregisterReceiver(messageReceiver);
                   ContextCompat.registerReceiver(getActivity(), messageReceiver, new IntentFilter("newMessage"),
                           ContextCompat.RECEIVER_NOT_EXPORTED);

               }
           }

            messageList=view.findViewById(R.id.lstMessages);
            messageInput=view.findViewById(R.id.edittext_chatbox);
            sendButton=view.findViewById(R.id.button_chatbox_send);
            adapter = new ChatMessageListAdapter(activity, messages);
            messageList.setAdapter(adapter);
            messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // userScrolled is armed only when the user drags the list. Scroll callbacks
                    // caused by layout alone cannot trigger a page fetch.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        MessagesFragment2.this.userScrolled = true;
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // A page is fetched only while the server's paging state is non-empty, the
                    // user has dragged, and the last row is visible. For example, first 10 +
                    // visible 5 == total 15. Clearing userScrolled first stops later onScroll calls
                    // in the same drag from starting duplicate fetches.
                    if (hasText(MessagesFragment2.this.pagingState)
                            && MessagesFragment2.this.userScrolled
                            && firstVisibleItem + visibleItemCount == totalItemCount) {
                        MessagesFragment2.this.userScrolled = false;
                        new LoadMessagesTask().execute(MessagesFragment2.this.pagingState, null, null);
                    }
                }
            });

            messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(!hasFocus) {
                        view.clearFocus();
                    }
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    String message=messageInput.getText().toString();
                    // Input that hasText() rejects shows an inline error instead of sending.
                    // Accepted text is sent exactly as typed, with no trimming here.
                    if(hasText(message)) {
                        messageInput.setError(null);
                        // The input is cleared only after the server accepts the message, in
                        // SendMessageTask.onPostExecute().
                        new SendMessageTask().execute(message);
                    }
                    else {
                        messageInput.setError("Please enter the message..");
                    }
                }
            });
            setHasOptionsMenu(true);
            return view;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                return onNavigateUp();
            }
            return super.onOptionsItemSelected(menuItem);
        }
    /**
     * Hides the keyboard before delegating. The home button in onOptionsItemSelected() returns this result.
     */
    @Override
    public boolean onNavigateUp() {
        if(messageInput.hasFocus()) {
            InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            }
            messageInput.clearFocus();
        }
        return super.onNavigateUp();
    }
    /**
     * Loads one page of history. When hasText() rejects the first argument, the page goes into a
     * new list. When it accepts it as a paging token, the older page is merged in above the rows
     * already loaded.
     */
    private class LoadMessagesTask extends ProgressTask {
        @Override
        protected void onPreExecute() {
            // The progress UI is shown only while the fragment is attached.
            if (isAdded()) {
                super.onPreExecute();
            }
        }

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {

            // networkAvailable comes from the base class. Without a network, no request is made
            // and this text is shown as an alert.
            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            try {
                GetChatMessageDetailsRequest request = new GetChatMessageDetailsRequest(
                        21, "YOUR_APP_KEY",
                        appSession, recipientId, recipientIsProvider);

                // The first argument is sent as given, including the null that onResume() passes.
                request.pagingStateInfo = params[0];
                // no paging state: a fresh list, kept once the page arrives
                ArrayList<ClientChatMessage> loaded = hasText(params[0]) ? messages : new ArrayList<ClientChatMessage>();

                GetChatMessageDetailsResponse response = ApiClient.getInstance().sendRequest(
                        "getChatMessagesDetails", request, GetChatMessageDetailsResponse.class);

                if (response != null) {
                    if(response.getScode() == 0) {
                        // The new token is stored before the merge, and a token that hasText()
                        // rejects ends scroll paging.
                        pagingState = response.pagingStateInfo;
                        if (response.messageList != null) {
                            // back to newest first, so the older page lands above the shown rows
                            Collections.reverse(loaded);
                            // Worked example: loaded [C, D] reversed is [D, C]; adding page [B, A]
                            // gives [D, C, B, A]; reversing yields [A, B, C, D]. The result is
                            // always the page reversed, followed by the earlier rows.
                            loaded.addAll(response.messageList);
                            Collections.reverse(loaded);
                        }
                        // messages is reassigned even when messageList is null. On a fresh load,
                        // that leaves an empty list.
                        messages = loaded;
                        return new Pair<>(response.getScode(), "Success");
                    }
                    // A non-zero scode returns the server's sdesc, and pagingState and messages
                    // stay as they were.
                    return new Pair<>(response.getScode(), response.getSdesc());
                }
            } catch (Exception ex) {
            }

            // A null response or any exception ends here with the generic message.
            return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> result) {

            super.onPostExecute(result);

            if(isAdded()) {
                // Only code 0 updates the adapter. Code -1 covers no network, a null response and
                // exceptions.
                if(result.first != 0) {
                    showAlert(activity, result.second, null);
                } else {
                    // updateList() receives the merged list built in doInBackground().
                    adapter.updateList(messages);
                }
            }
        }
    }
    
    /**
     * Posts one message. It is added to the screen only after the server answers with code 0.
     */
    private class SendMessageTask extends ProgressTask {
        /**
         * Kept from doInBackground() so that onPostExecute() can append the exact text that was
         * sent.
         */
        private String pendingMessage;
        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                super.onPreExecute();
            }
        }

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {

            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            try {

                pendingMessage = params[0];
                AddChatMessageRequest request = new AddChatMessageRequest(21, "YOUR_APP_KEY",
                        appSession, recipientId, params[0], recipientIsProvider);

                GetSimpleIDResponse simpleResponse=ApiClient.getInstance().sendRequest("addChatMessage", request,
                        GetSimpleIDResponse.class);
                if(simpleResponse!=null) {
                    // Code 0 maps to the text Success. Other codes carry the server's sdesc.
                    return new Pair<>(simpleResponse.getScode(), simpleResponse.getScode() == 0 ? "Success" : simpleResponse.getSdesc());
                }

            } catch (Exception ex) {
            }

            return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> result) {

            super.onPostExecute(result);

            if(result.first != 0) {
                showAlert(activity, result.second, null);
            } else {
                ClientChatMessage chatMessage = new ClientChatMessage();
                chatMessage.message = pendingMessage;
                // sentByRequester 1 marks the row as the user's own. The receiver uses 0 for
                // incoming messages.
                chatMessage.sentByRequester = 1;
                messages.add(chatMessage);
                adapter.addItem(chatMessage);
                messageList.smoothScrollToPosition(adapter.getCount());
                // The input is cleared only on success, so the text of a failed send stays for
                // another try.
                messageInput.setText("");
            }
        }
    }    
}
