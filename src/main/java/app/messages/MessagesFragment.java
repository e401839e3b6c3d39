/*
 * Lists a doctor's chat conversations and loads them in pages from the getChatMessagesSummary API.
 * LoadMessagesTask fetches one page off the main thread. A null paging token asks for the first
 * page and replaces the list. The token kept in pagingState asks for the next page and appends to
 * the list. On success onPostExecute hands messageSummaries to the adapter and shows or hides the
 * empty-state text; failures show an alert. Tapping a row opens MessagesFragment2 for that
 * recipient, and the Refresh item reloads from the first page.
 */
package app.messages;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrilin.docvilla.common.models.messaging.ChatMessageSummary;
import com.velrilin.docvilla.common.models.messaging.ChatMessageSummaryListAdapter;
import com.velrilin.docvilla.common.request.GetChatMessageSummaryRequest;
import com.velrilin.docvilla.common.response.GetChatMessageSummaryResponse;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;

import app.api.ApiConstants;
import app.ui.BaseFragment;

import java.util.ArrayList;

/**
 * Shows chat summaries page by page. The first page loads shortly after onResume(), and later pages load
 * when a touch scroll reaches the end of the list.
 */
public class MessagesFragment extends BaseFragment {
    /**
     * Captured in onCreateView and used as the context for the dialog, adapter, alerts and
     * navigation; it is cast to HomeActivity, so the host must be one.
     */
    private FragmentActivity hostActivity;
    /**
     * Backing list for the adapter: replaced by a fresh list when a first page succeeds, and
     * extended in place when a later page succeeds.
     */
    private ArrayList<ChatMessageSummary> messageSummaries;
    private ChatMessageSummaryListAdapter adapter;
    private TextView noMessagesText;
    private DoctorSession doctorSession;
    /**
     * Item id for the Refresh entry added in onCreateOptionsMenu(Menu, MenuInflater). It must not clash with other
     * item ids in the same menu.
     */
    private int refreshMenuId = 2000;
	/**
	 * Paging token from the most recent successful response; it is sent with the next-page
	 * request, and scrolling loads more only while hasText(pagingState) holds.
	 */
	private String pagingState = "";
	/**
	 * Becomes true only on SCROLL_STATE_TOUCH_SCROLL, so onScroll calls that no drag precedes,
	 * such as those after the data changes, fetch no pages.
	 */
	private boolean userScrolled = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from staying on screen after the fragment leaves the
        // foreground.
        if(isAdded()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()) {
            Handler handler = new Handler();
            Runnable loadFirstPage = new Runnable() {
                @Override
                public void run() {
                    if(isAdded())
                        new LoadMessagesTask().execute(new String[]{null, null, null});
                }
            };
            // The runnable checks isAdded() again because its result may have changed during the 100 ms
            // delay.
            handler.postDelayed(loadFirstPage, 100);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        hostActivity = getActivity();
        doctorSession = DoctorSession.getInstance();
        messageSummaries = new ArrayList<ChatMessageSummary>();
        progressDialog = new ProgressDialog(hostActivity);

        if(getActivity() != null) {
            ((HomeActivity) getActivity()).setStatus(getString(R.string.messages), R.drawable.message);
        }

        ListView list = rootView.findViewById(R.id.lstMessages);
        noMessagesText = rootView.findViewById(R.id.txtNoMessages);
        adapter = new ChatMessageSummaryListAdapter(hostActivity, messageSummaries);
        list.setAdapter(adapter);

        if (adapter.isEmpty()) {
            noMessagesText.setVisibility(View.VISIBLE);
        } else {
            noMessagesText.setVisibility(View.GONE);
        }

        // Rows without recipient text are ignored; otherwise the recipient id, name and provider
        // flag go to MessagesFragment2, which HomeActivity shows under the TAG_FRAG_MESSAGES tag.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessageSummary msg = adapter.getItem(position);
                if (hasText(msg.recipientID)) {
                    Bundle args = new Bundle();
                    args.putString("currentRecipientID", msg.recipientID);
                    args.putString("patientName", msg.recipientName);
                    args.putInt("isRecipientProvider", msg.isProvider);

                    Fragment fragment = new MessagesFragment2();
                    fragment.setArguments(args);

                    ((HomeActivity) hostActivity).showFragment("TAG_FRAG_MESSAGES", fragment, true);
                }
            }
        });

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the user has scrolled to the end of the list
				if(hasText(pagingState) && userScrolled) {
					// True when the last visible row is the last row, for example firstVisibleItem
					// 10 plus visibleItemCount 5 equals totalItemCount 15.
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						// Cleared before the task starts, so later onScroll calls in the same
						// gesture, or while the task runs, start no duplicate loads.
						userScrolled = false;
						new LoadMessagesTask().execute(new String[]{pagingState, null, null});
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					userScrolled = true;
				}
			}
		});
		setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onNavigateUp() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, refreshMenuId, Menu.NONE, "Refresh");
        item.setIcon(R.drawable.ic_menu_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation is not handled here: onNavigateUp() returns false, so the event is
        // reported as not consumed.
        if (id == android.R.id.home) {
            return onNavigateUp();
        }
        if (id == refreshMenuId) {
            // A null token reloads the first page, which replaces the list rather than appending,
            // and stores the new response's paging token.
            new LoadMessagesTask().execute(new String[]{null, null, null});
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class LoadMessagesTask extends ProgressTask {

        @Override
        protected Pair<Integer, String> doInBackground(String...params) {
            // Without a connection no request is sent and -1 with a message goes to onPostExecute.
            if(!networkAvailable) {

                return new Pair<Integer, String>(-1, "Please check your internet connection!");
            }

            try {
                GetChatMessageSummaryRequest req = new GetChatMessageSummaryRequest(21, "YOUR_APP_ID", doctorSession);
                String pagingInfo = params[0];
                req.pagingStateInfo = pagingInfo;

                // a new first page replaces the list once it arrives, further pages are appended
                ArrayList<ChatMessageSummary> summaries = hasText(pagingInfo) ? messageSummaries : new ArrayList<ChatMessageSummary>();

                GetChatMessageSummaryResponse resp = ApiClient.getInstance().sendRequest("getChatMessagesSummary", req, GetChatMessageSummaryResponse.class);
                // On success the token and the list change together. A nonzero scode returns the
                // server's code and description and leaves both unchanged, so a later touch scroll
                // requests the same page again.
                if (resp != null) {
                    if (resp.getScode() == 0) {
                    	pagingState = resp.pagingStateInfo;
                        summaries.addAll(resp.summaryList);
                        messageSummaries = summaries;
                        return new Pair<Integer, String>(resp.getScode(), "Success");
                    }
                    return new Pair<Integer, String>(resp.getScode(), resp.getSdesc());
                }
            } catch (Exception ex) {

            }
            // Reached for a null response or any exception, which the empty catch swallows; -1
            // makes onPostExecute show the generic unexpected-error text.
            return new Pair<Integer, String>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> info) {
            super.onPostExecute(info);
            // Only code 0 counts as success; every other code, including -1 from this task, is
            // shown as an alert with its paired message.
            if (info.first == 0) {
                adapter.updateList(messageSummaries);

                if (adapter.isEmpty()) {
                    noMessagesText.setVisibility(View.VISIBLE);
                } else {
                    noMessagesText.setVisibility(View.GONE);
                }
            } else {
                showAlert(hostActivity, info.second, null);
            }
        }

        @Override
        protected void onPreExecute() {
            // The base pre-execute step runs only while the fragment is attached; the background
            // work runs either way.
            if(isAdded()) {
                super.onPreExecute();
            }
        }
    }
}
