/*
 * Shows the current year's encounters for the signed-in doctor in a list that two tab rows filter:
 * one picks active or completed, the other sets the in-person flag. Each tab change, the refresh
 * menu item and every view creation call loadEncounters(false), which replaces the list. Dragging
 * to the last row calls loadEncounters(true), which appends the next page using the paging token
 * saved from the previous answer. Requests run on an RxJava io thread and answers are handled on
 * the main thread, and only one list load is kept live at a time. Tapping a row fetches that
 * session's details, stores them on the shared DoctorSession and opens PatientDetailsFragment.
 */
package app.encounters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.SessionSummaryAdapter;
import app.api.ApiConstants;
import app.ui.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.common.request.GetEncounterDetailsRequest;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.request.GetEncountersSummaryRequest;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;
import com.velrilin.docvilla.doctor.response.GetSessionsResponse;
import com.velrilin.docvilla.doctor.session.patient.PatientDetailsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class EncountersFragment extends BaseFragment {

    private Context context;
    private TabLayout statusTabs;
    private TabLayout typeTabs;
    private ListView encounterList;
    private SessionSummaryAdapter encounterAdapter;
    /**
     * Observer of the newest list load. loadEncounters() disposes it before starting another load,
     * and onDestroy() disposes it too.
     */
    private DisposableObserver<GetSessionsResponse> encountersObserver;
    /**
     * Set by loadSessionDetails() to its newest observer, so onDestroy() can dispose it.
     */
    private DisposableObserver<GetSessionDetailsResponse> detailsObserver;
    private DoctorSession appSession;
    /**
     * Paging token from the last successful list answer. Every successful answer overwrites it, so
     * a token that hasText() rejects stops further page loads from scrolling.
     */
    private String pagingState = "";
    private boolean userScrolled = false;
    /**
     * Menu.NONE is 0, so the refresh item id is 1000. onOptionsItemSelected() matches on this id.
     */
    private int refreshMenuId = Menu.NONE + 1000;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_encounters_list, container, false);
        // Context for the adapter and for the alert dialogs shown on failed loads.
        context = getActivity();
        appSession = DoctorSession.getInstance();
        if (getActivity() != null) {
            ((HomeActivity)getActivity()).setStatus(getString(R.string.appointments), R.drawable.my_health_records);
        }
        statusTabs = rootView.findViewById(R.id.encounter_status_tab_container);
        typeTabs = rootView.findViewById(R.id.encounter_type_tab_container);
        encounterList = rootView.findViewById(R.id.encounters_list_view);
        // The adapter starts empty, and the first loadEncounters(false) fills it through
        // setSummaries().
        encounterAdapter = new SessionSummaryAdapter(context, new ArrayList<SessionSummary>(), true);
        encounterList.setAdapter(encounterAdapter);

        // Selecting another status tab restarts from the first page under the new filter.
        // Reselecting the current tab does nothing.
        statusTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EncountersFragment.this.loadEncounters(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        // Type tabs behave like the status tabs: a new selection reloads page one and a
        // reselection is ignored.
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EncountersFragment.this.loadEncounters(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });

        encounterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter row at the tapped position supplies the session id for the details
                // request.
                SessionSummary summary = EncountersFragment.this.encounterAdapter.getItem(position);
                EncountersFragment.this.loadSessionDetails(summary.id);
            }
        });


        encounterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // userScrolled is true only while the user's finger drags. Flings and programmatic
                // scrolls do not fetch more pages.
                EncountersFragment.this.userScrolled = (scrollState == SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs a non-empty paging state, an active drag and the last row visible.
                // userScrolled is cleared first so one drag requests only one page.
                if (hasText(EncountersFragment.this.pagingState)
                        && EncountersFragment.this.userScrolled
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    EncountersFragment.this.userScrolled = false;
                    EncountersFragment.this.loadEncounters(true);
                }
            }
        });

        // Loads the first page for the tabs' initial selection. On this retained instance this
        // runs on every onCreateView(), including after a configuration change, so the list is
        // fetched again rather than restored.
        loadEncounters(false);
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in this menu before this call, so the refresh item is the only one
        // this fragment leaves.
        menu.clear();
        MenuItem menuItem = menu.add(Menu.NONE, refreshMenuId, Menu.NONE, "Refresh");
        menuItem.setIcon(R.drawable.ic_menu_refresh);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the first page with the current tab selections, so pages appended
        // earlier are dropped.
        if (item.getItemId() == refreshMenuId) {
            EncountersFragment.this.loadEncounters(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With append true, the saved paging token is sent and the results go to the end of the list.
     * With append false, no token is sent and the list is replaced.
     */
    private void loadEncounters(final boolean append) {
        // A load still in flight for another tab, refresh or page is dropped, so its late answer
        // cannot replace the list or pagingState.
        if (encountersObserver != null && !encountersObserver.isDisposed()) {
            encountersObserver.dispose();
        }
        // The progress shown here is dismissed in onNext or onError.
        showProgress();
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // The range runs from 1 Jan 00:00:00 to 31 Dec 23:59:59 in the device time zone.
        // MILLISECOND is not reset, so both bounds carry the current millisecond value.
        calendar.set(currentYear, Calendar.JANUARY, 1, 0, 0, 0);
        final long startMillis = calendar.getTimeInMillis();
        calendar.set(currentYear, Calendar.DECEMBER, 31, 23, 59, 59);
        final long endMillis = calendar.getTimeInMillis();

        // fromCallable runs the blocking sendRequest once per subscription. subscribeOn(io) keeps
        // it off the main thread, and observeOn(mainThread) brings the answer back for the adapter
        // and dialogs.
        Observable<GetSessionsResponse> encountersObservable = Observable.fromCallable(new Callable<GetSessionsResponse>() {
            @Override
            public GetSessionsResponse call() {

                GetEncountersSummaryRequest encountersRequest = new GetEncountersSummaryRequest(
                        21, "YOUR_APP_KEY", appSession);

                encountersRequest.startDate = startMillis;
                encountersRequest.endDate = endMillis;
                // Type tab position 1 sends isInPerson 1. Any other position sends 0, including
                // -1, which TabLayout returns when no tab is selected.
                encountersRequest.isInPerson = EncountersFragment.this.isInPersonTabSelected() ? 1 : 0;
                // Only page loads carry the token. A fresh load leaves pagingStateInfo at the
                // request's default value.
                if (append) {
                    encountersRequest.pagingStateInfo = EncountersFragment.this.pagingState;
                }

                // Status tab position 1 selects the completed endpoint, and every other position
                // selects the active one.
                String urlPart = EncountersFragment.this.isCompletedTabSelected()
                        ? "getCompletedEncounters" : "getActiveEncounters";
                return ApiClient.getInstance().sendRequest(urlPart,
                        encountersRequest, GetSessionsResponse.class);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableObserver<GetSessionsResponse> observer = new DisposableObserver<GetSessionsResponse>() {
                    @Override
                    public void onNext(GetSessionsResponse response) {
                        dismissProgress();

                        // Scode 0 means success. Any other code shows the server's sdesc text and
                        // leaves both the list and pagingState unchanged.
                        if (response.getScode() == 0) {
                            // The token is saved for both replace and append, so the next page
                            // always continues from the latest answer.
                            EncountersFragment.this.pagingState = response.pagingStateInfo;
                            if (append) {
                                EncountersFragment.this.encounterAdapter.addSummaries(response.sessionList);
                            } else {
                                EncountersFragment.this.encounterAdapter.setSummaries(response.sessionList);
                            }
                        } else {
                            showAlert(context, response.getSdesc(), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // Exceptions thrown by sendRequest arrive here and show the generic
                        // message. The list and pagingState are unchanged.
                        showAlert(context, ApiConstants.unexpectedErrorMessage, null);
                    }

                    @Override
                    public void onComplete() { }
                };
        encountersObservable.subscribe(observer);
        // Only the most recent load is kept, so onDestroy() can dispose it.
        encountersObserver = observer;
    }

    /**
     * Only position 1 reads as in-person. Position 0 and -1 (no selection) both give false.
     */
    private boolean isInPersonTabSelected() {
        return this.typeTabs.getSelectedTabPosition() == 1;
    }

    /**
     * Only position 1 reads as completed. Any other position selects the active endpoint.
     */
    private boolean isCompletedTabSelected() {
        return this.statusTabs.getSelectedTabPosition() == 1;
    }

    /**
     * Fetches the full session for a tapped summary on an io thread. On success it navigates to
     * PatientDetailsFragment. On failure it stays on the list and shows an alert.
     */
    private void loadSessionDetails(final String detailsId) {
        showProgress();
        Observable<GetSessionDetailsResponse> sessionDetailsObservable = Observable.fromCallable(new Callable<GetSessionDetailsResponse>() {
            @Override
            public GetSessionDetailsResponse call() {
                GetEncounterDetailsRequest request = new GetEncounterDetailsRequest(21,
                        "YOUR_APP_KEY", appSession, detailsId);
                return ApiClient.getInstance().sendRequest("getSessionDetails",
                        request, GetSessionDetailsResponse.class);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DisposableObserver<GetSessionDetailsResponse> observer = new DisposableObserver<GetSessionDetailsResponse>() {
                    @Override
                    public void onNext(GetSessionDetailsResponse response) {
                        dismissProgress();
                        if (response.getScode() == 0) {
                            // The response is stored on the shared DoctorSession before the
                            // fragment is shown, so the session already holds it when
                            // showFragment() runs.
                            appSession.sessionDetails = response;
                            // If the fragment is detached by the time the answer arrives, the
                            // details are still stored but no navigation happens.
                            if (EncountersFragment.this.getActivity() != null) {
                                ((HomeActivity)EncountersFragment.this.getActivity()).showFragment("tag_frag_home",
                                        new PatientDetailsFragment(), true);
                            }
                        } else {
                            showAlert(EncountersFragment.this.context, response.getSdesc(), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showAlert(context, ApiConstants.unexpectedErrorMessage, null);
                    }

                    @Override
                    public void onComplete() { }
                };
        sessionDetailsObservable.subscribe(observer);
        detailsObserver = observer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as pagingState and both
        // observers are kept while onCreateView() rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Both kept observers are disposed before super.onDestroy() whenever isDisposed() returns false for them.
        if (encountersObserver != null && !encountersObserver.isDisposed()) {
            encountersObserver.dispose();
        }

        if (detailsObserver != null && !detailsObserver.isDisposed()) {
            detailsObserver.dispose();
        }

        super.onDestroy();
    }

    /**
     * The tab's root fragment: like the other tabs' roots it reports false, so the fragments above
     * it pop back to it.
     */
    @Override
    public boolean onNavigateUp() {
        return false;
    }
}
