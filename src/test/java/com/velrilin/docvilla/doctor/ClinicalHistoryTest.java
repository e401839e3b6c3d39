/*
 * Robolectric tests of a session's clinical history: the categories screen, each category's
 * timeline and a record's details screen. The walk follows the real chain of screens by taking the
 * intent each activity starts and building the next from it, using the helpers in
 * HealthHistoryTest. The refusal test checks that a server refusal or a missing network keeps the
 * session's clinical information and starts no screen. The last test writes the session's clinical
 * fields directly and builds the timeline activity alone. That tests the adapters on empty lists,
 * records without a code and records without a date, with no server involved.
 */
package com.velrilin.docvilla.doctor;

import static com.velrilin.docvilla.doctor.HealthHistoryTest.goOffline;
import static com.velrilin.docvilla.doctor.HealthHistoryTest.openHistory;
import static com.velrilin.docvilla.doctor.HealthHistoryTest.opened;
import static com.velrilin.docvilla.doctor.HealthHistoryTest.row;
import static com.velrilin.docvilla.doctor.HealthHistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.clinical.ClinicalInformation;
import com.velrilin.docvilla.common.models.clinical.HKClinicConditionInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicImmunizationInfo;
import com.velrilin.docvilla.common.models.clinical.HKClinicVitalSignsInfo;
import com.velrilin.docvilla.doctor.session.clinicalinfo.ClinicInfoCategoriesActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.ClinicInfoTimelineActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.allergies.AllergyDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.conditions.ConditionDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.immunizations.ImmunizationDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.labresults.LabResultsDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.medications.MedicationDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.procedures.ProcedureDetailsActivity;
import com.velrilin.docvilla.doctor.session.clinicalinfo.vitalsigns.VitalSignsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Job 10: a shared session's clinical history, each category's list and a record's details. */
public class ClinicalHistoryTest extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void walksEachClinicalCategoryToItsDetails() {
        // signIn sets up the session that openHistory's details request needs.
        signIn();
        Activity history = openHistory("S103");
        history.findViewById(R.id.rlClinicInfo).performClick();
        Activity categories = opened(history, ClinicInfoCategoriesActivity.class);
        // category row, its details screen, first record's title, a text its details screen shows
        Object[][] walk = {
                {R.id.lt_medications, MedicationDetailsActivity.class, "Albuterol 90 mcg inhaler", "2 puffs every 4 hours as needed"},
                {R.id.lt_allergies, AllergyDetailsActivity.class, "Hives", "Hives, Swelling"},
                {R.id.lt_conditions, ConditionDetailsActivity.class, "Asthma", "Mild, intermittent"},
                {R.id.lt_immunizations, ImmunizationDetailsActivity.class, "Influenza vaccine", "Encounter/enc-501"},
                {R.id.lt_procedures, ProcedureDetailsActivity.class, "Spirometry", "Practitioner/pr-77"},
                {R.id.lt_lab_results, LabResultsDetailsActivity.class, "Hemoglobin", "12.0 g/dL to 15.5 g/dL"},
                {R.id.lt_vital_signs, VitalSignsDetailsActivity.class, "Blood pressure", "118.0 mmHg"}};
        // Each step taps a category row and checks its timeline's title and first record. It then
        // taps that record and looks for one value anywhere on the details screen.
        for (Object[] step : walk) {
            View row = categories.findViewById((int) step[0]);
            // The title is taken from the category row itself, so both later titles must match
            // what the categories list shows.
            String category = text(row.findViewById(R.id.txtText));
            row.performClick();
            Activity timeline = opened(categories, ClinicInfoTimelineActivity.class);
            ListView list = timeline.findViewById(R.id.lstTimeline);
            // The adapter is set once the category's records arrive, so its presence marks the
            // list as filled.
            waitFor(category + " list", () -> list.getAdapter() != null);
            assertEquals(category, text(timeline.findViewById(R.id.toolbar_title)));
            // Every category holds two records in S103's data.
            assertEquals(2, list.getAdapter().getCount());
            // startsWith allows for the date the row joins after the title; the row text doubles
            // as the failure message.
            assertTrue(row(list, 0), row(list, 0).startsWith((String) step[2]));

            // A null view with position 0 opens the first record's details.
            list.performItemClick(null, 0, 0);
            // The class comes out of an Object array, hence the unchecked cast covered by the
            // annotation above.
            Activity details = opened(timeline, (Class<? extends Activity>) step[1]);
            assertEquals(category, text(details.findViewById(R.id.toolbar_title)));
            // The whole window is searched, so the test needs no ids from each details layout.
            assertTrue(category + " details", shows(details.getWindow().getDecorView(), (String) step[3]));
        }
    }

    @Test
    public void refusedOrOfflineCategoryShowsMessageAndKeepsPreviousInfo() {
        signIn();
        Activity history = openHistory("S203"); // history requested, not shared yet
        history.findViewById(R.id.rlClinicInfo).performClick();
        Activity categories = opened(history, ClinicInfoCategoriesActivity.class);
        // Keeping the reference lets assertSame show the refused request neither replaced nor
        // cleared the session's clinical information.
        ClinicalInformation before = session.clinicalInfo;
        categories.findViewById(R.id.lt_allergies).performClick();
        AlertDialog refusal = waitForDialog("refusal");
        assertEquals("The patient has not shared the session history.", messageOf(refusal));
        click(refusal, AlertDialog.BUTTON_NEUTRAL);
        assertSame(before, session.clinicalInfo);
        // nextStarted gives null when nothing was started, so no timeline opened.
        assertNull(nextStarted(categories));

        // After the shadow ConnectivityManager loses its active network, the same tap meets the
        // offline message instead.
        goOffline(categories);
        categories.findViewById(R.id.lt_allergies).performClick();
        assertEquals("Please check your internet connection!", messageOf(waitForDialog("offline")));
        assertNull(nextStarted(categories));
    }

    @Test
    public void emptyListShowsNoRowsAndRecordsWithoutCodeGetDefaultTitle() {
        // The timeline reads these session fields; clinicalCategory picks the list, here 1 with
        // allergies, 2 conditions, 3 immunizations and 6 vital signs.
        session.clinicalInfo = new ClinicalInformation();
        session.clinicalInfo.allergies = new ArrayList<>();
        session.clinicalCategory = 1;
        ListView allergies = timelineList();
        // An empty allergy list still gets an adapter, with zero rows.
        assertEquals(0, allergies.getAdapter().getCount());

        HKClinicConditionInfo condition = new HKClinicConditionInfo();
        condition.dateRecorded = "2026-03-10";
        session.clinicalInfo.conditions = new ArrayList<>(Collections.singletonList(condition));
        session.clinicalCategory = 2;
        // With no code, the title falls back to the category's word followed by the record's date.
        assertEquals("Condition 2026-03-10", row(timelineList(), 0));

        // a row recycled for a record without a date shows no date (conditions, immunizations, vital signs)
        session.clinicalInfo.conditions.add(new HKClinicConditionInfo());
        HKClinicImmunizationInfo vaccine = new HKClinicImmunizationInfo();
        vaccine.date = "2026-01-05";
        session.clinicalInfo.immunizations = new ArrayList<>(Arrays.asList(vaccine, new HKClinicImmunizationInfo()));
        HKClinicVitalSignsInfo pressure = new HKClinicVitalSignsInfo();
        pressure.issued = "2026-02-01";
        session.clinicalInfo.vitalSigns = new ArrayList<>(Arrays.asList(pressure, new HKClinicVitalSignsInfo()));
        // Each of these categories now lists a dated record first and an undated one second.
        for (int category : new int[]{2, 3, 6}) {
            session.clinicalCategory = category;
            ListView list = timelineList();
            // Row 1 is drawn into the view already filled for row 0, so an empty subtitle shows
            // the old date was cleared.
            View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            assertEquals("", text(recycled.findViewById(R.id.txtSubTitle)));
        }
    }

    private static ListView timelineList() {
        // A new activity per call, so each one reads the category set just before.
        Activity timeline = Robolectric.buildActivity(ClinicInfoTimelineActivity.class).setup().get();
        ListView list = timeline.findViewById(R.id.lstTimeline);
        waitFor("timeline list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; partial matches do not
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
