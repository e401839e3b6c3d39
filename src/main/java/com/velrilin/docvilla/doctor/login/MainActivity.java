/*
 * Acts as the launch screen: after a 500 ms delay it loads the list of states from PreferenceStore
 * under "states-key-v2", or from the server when that cache is missing or empty, and then opens
 * HomeActivity or LoginActivity. StatesLoadTask posts to the getStatesForCountry endpoint, turns
 * each top-level key of the JSON reply into a KeyValueObject, and stores the list in both the
 * shared DoctorSession and the preference store, so later launches take the cached path. Both
 * paths set session.keyValues before calling openHomeOrLogin(), which picks the target from the
 * session token and forwards an "incoming-video" notification.
 */
package com.velrilin.docvilla.doctor.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.KeyValueObject;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import app.api.ApiConstants;
import app.api.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Assigned from DoctorSession.getInstance() in onCreate and also stored in the base class's
     * config field; its keyValues list is filled on both the cache and the network path.
     */
    private DoctorSession session;
    /**
     * Holds the "notifType" extra captured in onCreate; it stays null when the activity was
     * started without one.
     */
    private String notificationType = null;
    private PreferenceStore prefStore;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The chained assignment gives the base class and this class the same session object.
        config = session = DoctorSession.getInstance();
        repository = ApiClient.getInstance();
        progressDialog = new ProgressDialog(this);
        prefStore = PreferenceStore.getInstance(this.getApplicationContext());

        if (getIntent().hasExtra("notifType")) {
            notificationType = getIntent().getStringExtra("notifType");
            // The extra is removed after reading, so later reads of this intent no longer find it;
            // the value lives on only in notificationType.
            getIntent().removeExtra("notifType");
        }

        // Close a duplicate instance launched from the launcher while the task is already running
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Returning here keeps the delayed splash callback from being scheduled for the
            // duplicate instance.
            finish();
            return;
        }

        // Show splash briefly
        Handler handler = new Handler();
        // The callback runs 500 ms later on the thread that created the Handler, so the activity
        // may already be finishing; each branch below checks isFinishing() first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load & Store list of state's

                ArrayList<KeyValueObject> objects = prefStore.getObjectList("states-key-v2");
                // A null list and an empty list are treated the same: both trigger a network load.
                if (objects == null || objects.size() == 0) {

                    if (!isFinishing()) {

                        // The dialog is configured and shown only if it is not already visible, so
                        // a second pass does not show it twice.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage("Initializing data..\nPlease wait...");
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        new StatesLoadTask().execute(new String[]{null, null, null});
                    }

                } else {
                    // Cache hit: the stored list goes straight into the session and no request is
                    // made.
                    session.keyValues = objects;
                    // Left by back during the splash: the app stays closed.
                    if (!isFinishing()) {
                        openHomeOrLogin();
                    }
                }
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Finishes itself so back does not return to the splash. Only the "incoming-video"
     * notification type is forwarded, with the call's session id.
     */
    void openHomeOrLogin() {
        Intent toHomeLogin;
        // A stored session token sends the user to HomeActivity; otherwise LoginActivity opens.
        if (session.hasSessionToken()) {
            toHomeLogin = new Intent(this, HomeActivity.class);
        } else {
            toHomeLogin = new Intent(this, LoginActivity.class);
        }

        // Any other notification type, or none, starts the target with no extras; sessionID is
        // read from this activity's intent, which still holds it.
        if (isValidInput(notificationType) && notificationType.equals("incoming-video")) {
            toHomeLogin.putExtra("notifType", notificationType);
            toHomeLogin.putExtra("sessionID", getIntent().getStringExtra("sessionID"));
        }

        startActivity(toHomeLogin);
        // Finishing the splash keeps back navigation from returning to it.
        finish();
    }

    private class StatesLoadTask extends BackgroundTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            // Offline, the task returns -1 with a message that onPostExecute shows in a dialog,
            // and the app stays on the splash.
            if (!isOnline) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(ApiConstants.getPatientServiceUrl() + "getStatesForCountry");

            try {
                request.setHeader("Content-Type", "application/json");
                // The body is one JSON-quoted string sent as UTF-8, matching the JSON content type
                // set above.
                StringEntity entity = new StringEntity("\"YOUR-CLIENT-KEY\"", "UTF8");
                request.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(request);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String jsonString = readStream(inputStream);
                    inputStream.close();

                    // Each top-level key becomes one entry whose value is taken as a string, with
                    // "" if absent; for example {"a":"x","b":"y"} yields the pairs (a, x) and (b,
                    // y).
                    JSONObject jsonObject = new JSONObject(jsonString);
                    ArrayList<KeyValueObject> keyValues = new ArrayList<>();
                    if (jsonObject.keys() != null) {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            keyValues.add(new KeyValueObject(key, jsonObject.optString(key, "")));
                        }

                        //store in session
                        session.keyValues = keyValues;
                        // Persisting under the same key the splash reads lets the next launch skip
                        // this request.
                        prefStore.putObjectList("states-key-v2", session.keyValues);
                        return new Pair<>(0, "Success");

                    } else {
                        return new Pair<>(-1, jsonObject.optString("sdesc", ApiConstants.unexpectedErrorMessage));
                    }
                }
            } catch (JSONException | IOException ignored) {
            }
            // Reached when the response has no entity or when reading or parsing fails; the
            // exception itself is dropped.
            return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);

            // A non-zero code only shows a dialog and does not navigate, so the user remains on
            // the splash.
            if (status.first != 0) {
                showDialog(MainActivity.this, status.second, null);

            } else {
                //success - state list
                if (!isFinishing()) {
                    openHomeOrLogin();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The base pre-execute step is skipped when the activity is already finishing.
            if (!isFinishing()) {
                super.onPreExecute();
            }
        }
    }
}
