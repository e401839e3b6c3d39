/*
 * Sets up the toolbar and three tabs. Each tab event goes through showTab, which either empties
 * the back stack or replaces the container with that tab's root fragment. Deeper screens are
 * pushed with showFragment(..., true), and a back-stack listener shows the selected tab again once
 * the stack is empty. onStart reconnects VideoChatManager whenever the session holds a token. A
 * process-wide listener turns socket text messages into broadcasts. Call intents, from onCreate or
 * onNewIntent, start VideoCallActivity.
 */
package com.velrilin.docvilla.doctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.video.VideoCallActivity;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.login.MoreFragment;
import app.encounters.EncountersFragment;
import app.messages.MessagesFragment;
import app.video.VideoChatManager;

import org.json.JSONObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The signed-in screen: a toolbar, a fragment container and three tabs (appointments, messages,
 * more). It keeps the socket connection up and starts video calls.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Registered once per process: each text message from the socket becomes a "newMessage"
     * broadcast that an open conversation picks up.
     */
    private static PropertyChangeListener textMessageForwarder;

    private DoctorSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The session singleton goes into both the inherited config field and the local session
        // field.
        config = session = DoctorSession.getInstance();
        repository = ApiClient.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        statusView = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The up arrow is enabled here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the open tab also calls showTab, so tapping it pops any pushed
                // screens back to its root.
                showTab(tab.getPosition());
            }
        });
        // Position 0 falls to the else branch of showTab, so creation shows EncountersFragment
        // without waiting for a tab event.
        showTab(0);
        // Back at a tab's root (up or Back), the tab shows again as when it is tapped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack triggers this. Popping one level out of several does not
                // reload the tab.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showTab(tabLayout.getSelectedTabPosition());
                }
            }
        });

        // The static field survives activity recreation, so the listener is added to
        // VideoChatManager only once per process. A listener created per instance would be added
        // again on each recreation and broadcast every message more than once.
        if (textMessageForwarder == null) {
            // The application context is captured rather than this activity, so the long-lived
            // listener holds no reference to a destroyed activity.
            final Context appContext = getApplicationContext();
            textMessageForwarder = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // Assumes the event's new value is a JSONObject. optString gives "" for absent
                    // fields.
                    JSONObject message = (JSONObject) event.getNewValue();
                    Bundle bundle = new Bundle();
                    bundle.putString("senderID", message.optString("senderID", ""));
                    bundle.putString("msg", message.optString("msg", ""));
                    // setPackage limits the broadcast to receivers in this app's own package.
                    appContext.sendBroadcast(new Intent("newMessage").setPackage(appContext.getPackageName())
                            .putExtra("msgResponse", bundle));
                }
            };
            VideoChatManager.getInstance().addTextMessageListener(textMessageForwarder);
        }

        // Handles a call carried by the intent that created the activity.
        handleCallIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an already created activity arrives here instead of through
        // onCreate, so it is checked the same way.
        handleCallIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so connect is called each time a token
        // exists. Without a token, no connection is attempted.
        if (session.hasSessionToken()) {
            VideoChatManager videoChatManager = VideoChatManager.getInstance();
            videoChatManager.setUserId(session.doctorInfo.id);
            videoChatManager.setAuthToken(session.authToken);
            videoChatManager.setProvider(true);
            videoChatManager.connect(session.webSocketUrl, session.userName);
        }
    }

    /**
     * A call notification, or the splash screen, hands the call on with these extras.
     */
    private void handleCallIntent(Intent intent) {
        if ("incoming-video".equals(intent.getStringExtra("notifType"))) {
            // Removing the marker means a later check of this same Intent object does not start
            // the call a second time.
            intent.removeExtra("notifType");
            handleIncomingCall(intent.getStringExtra("sessionID"));
        }
    }

    private void showTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStackImmediate returns false once nothing is left, which ends the loop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The last pop shows the selected tab (onBackStackChanged).
            while (fragmentManager.popBackStackImmediate()) { }
            // Returning here avoids a second replace, since the back-stack listener has already
            // shown the tab.
            return;
        }

        // Only 1 and 2 are matched. Any other position, including 0, shows EncountersFragment.
        if (position == 1) {
            showFragment("TAG_FRAG_MESSAGES", new MessagesFragment(), false);
        } else if (position == 2) {
            showFragment("tag_frag_more", new MoreFragment(), false);
        } else {
            showFragment("tag_frag_home", new EncountersFragment(), false);
        }
    }

    /**
     * A fragment kept on the back stack goes over the shown ones, which stay added but hidden: the
     * tab's root fragment stays first in the manager's list, where BaseFragment.onNavigateUp asks it.
     */
    public void showFragment(String tag, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            for (Fragment shown : getSupportFragmentManager().getFragments()) {
                if (!shown.isHidden()) transaction.hide(shown);
            }
            transaction.add(R.id.container, fragment, tag).addToBackStack(tag);
        } else {
            // replace removes every fragment in the container, including ones hidden by earlier
            // pushes.
            transaction.replace(R.id.container, fragment, tag);
        }
        // commit schedules the transaction, so it runs on a later main-thread pass, not before
        // this method returns.
        transaction.commit();
    }

    public void handleIncomingCall(String sessionId) {
        Intent intent = videoCallIntent(sessionId, null);
        // Marks the intent as answering an incoming call. The video token passed above is null.
        intent.putExtra("incoming-video", true);
        startActivity(intent);
    }

    /**
     * The first argument is unused: callers pass null.
     */
    public void startVideoCall(String patientName, String sessionId, String videoToken) {
        startActivity(videoCallIntent(sessionId, videoToken));
    }

    /**
     * Builds the extras shared by outgoing and incoming calls: the session id, the video token,
     * and the signed-in user's name, auth token and profile account id from the session.
     */
    private Intent videoCallIntent(String sessionId, String videoToken) {
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("isd", 1);
        intent.putExtra("sessionID", sessionId);
        intent.putExtra("videoAuthToken", videoToken);
        intent.putExtra("username", session.getUsername());
        intent.putExtra("authToken", session.getAuthToken());
        intent.putExtra("profileAccountID", session.getProfileAccountID());
        return intent;
    }
}
