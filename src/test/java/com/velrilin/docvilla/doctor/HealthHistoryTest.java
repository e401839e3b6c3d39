/*
 * Robolectric tests of a session's health history, plus helpers that the clinical history tests
 * reuse. openHistory fetches the session details straight through ApiClient, stores them in the
 * DoctorSession singleton and builds the history categories screen. opened then follows each
 * screen to the next by taking the intent it started and building that activity from it. The
 * refusal test cuts the network through the shadow ConnectivityManager. The last test fills the
 * session's health information by hand to check which category rows show.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.health.CorrelationSampleInformation;
import com.velrilin.docvilla.common.models.health.HealthInformation;
import com.velrilin.docvilla.common.request.GetEncounterDetailsRequest;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;
import com.velrilin.docvilla.doctor.session.health.HealthInfoActivity;
import com.velrilin.docvilla.doctor.session.health.HealthInfoTimelineActivity;
import com.velrilin.docvilla.doctor.session.patient.HistoryCategoriesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Job 9: a shared session's health history, category by category. */
public class HealthHistoryTest extends AppTestCase {

    @Test
    public void showsSharedHealthHistoryByCategory() {
        signIn();
        Activity categories = openHistory("S103");
        categories.findViewById(R.id.rlHealthInfo).performClick();
        Activity health = opened(categories, HealthInfoActivity.class);
        // The blood type comes from S103's shared health history.
        assertEquals("A+", text(health.findViewById(R.id.edtBloodType)));
        assertTrue(visible(health.findViewById(R.id.rlBloodPressure)));

        health.findViewById(R.id.rlHeartRate).performClick();
        Activity timeline = opened(health, HealthInfoTimelineActivity.class);
        assertEquals("Heart Rate", text(timeline.findViewById(R.id.toolbar_title)));
        ListView list = timeline.findViewById(R.id.lstTimeline);
        // Heart rate has three samples in S103's data; each row joins the sample's date and time
        // with its value.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-11-02 08:15 72.0", row(list, 0));
    }

    @Test
    public void refusedOrOfflineHistoryShowsMessageAndStays() {
        signIn();
        Activity categories = openHistory("S203"); // history requested, not shared yet
        categories.findViewById(R.id.rlHealthInfo).performClick();
        AlertDialog refusal = waitForDialog("refusal");
        assertEquals("The patient has not shared the session history.", messageOf(refusal));
        click(refusal, AlertDialog.BUTTON_NEUTRAL);
        // After the refusal, no screen follows the categories screen.
        assertNull(nextStarted(categories));

        goOffline(categories);
        categories.findViewById(R.id.rlHealthInfo).performClick();
        assertEquals("Please check your internet connection!", messageOf(waitForDialog("offline")));
        assertNull(nextStarted(categories));
    }

    @Test
    public void categoryRowsShowOnlyWithSamplesAndBloodPressureShowsText() {
        // Heart rate gets an empty list and blood pressure one sample, while the other categories
        // stay unset.
        HealthInformation info = new HealthInformation();
        info.heartRate = new ArrayList<>();
        info.bloodPressure = new ArrayList<>();
        CorrelationSampleInformation sample = new CorrelationSampleInformation();
        sample.sampleDate = "2026-10-30 08:00";
        sample.sampleValue = "138/88";
        info.bloodPressure.add(sample);
        session.healthInfo = info;

        Activity health = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
        // Categories without samples hide their rows; heart rate's empty list hides it just as the
        // unset fields do.
        for (int id : new int[]{R.id.rlBloodType, R.id.rlHeartRate, R.id.rlBodyTemperature, R.id.rlInhalerUsage,
                R.id.rlInsulinDelivery, R.id.rlBloodGlucose}) {
            assertFalse(visible(health.findViewById(id)));
        }
        health.findViewById(R.id.rlBloodPressure).performClick();
        Activity timeline = opened(health, HealthInfoTimelineActivity.class);
        assertEquals("Blood Pressure", text(timeline.findViewById(R.id.toolbar_title)));
        // The blood pressure value is text and shows unchanged after the date.
        assertEquals("2026-10-30 08:00 138/88", row(timeline.findViewById(R.id.lstTimeline), 0));
    }

    /** Loads the session's details as EncountersFragment does and keeps its id as PatientDetailsFragment does. */
    static Activity openHistory(String sessionId) {
        // The details go into the singleton before the activity is built, so they are in place
        // when it is set up.
        DoctorSession session = DoctorSession.getInstance();
        GetSessionDetailsResponse details = ApiClient.getInstance().sendRequest("getSessionDetails",
                new GetEncounterDetailsRequest(21, "YOUR_APP_KEY", session, sessionId), GetSessionDetailsResponse.class);
        session.sessionDetails = details;
        session.sessionId = details.sessionId;
        Activity history = Robolectric.buildActivity(HistoryCategoriesActivity.class).setup().get();
        while (nextStarted(history) != null) { } // drops the screens started before (sign-in's home)
        return history;
    }

    static void goOffline(Activity activity) {
        // With no active network, the app's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits for the screen the given one starts, checks its class and builds it with that intent. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = nextStarted(from)) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Building from the started intent passes its extras to the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of a list row, joined by spaces. */
    static String row(ListView list, int position) {
        // Only direct TextView children of a fresh row are read, so texts nested deeper are
        // skipped.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                // A space goes before every text but the first.
                texts.append(texts.length() > 0 ? " " : "").append(text(row.getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
