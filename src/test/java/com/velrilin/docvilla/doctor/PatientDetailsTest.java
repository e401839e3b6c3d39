/*
 * Tests the patient-details screen that AppointmentsTest.open reaches for a session id plus two
 * index arguments. It covers accepting and declining, a server refusal, which action buttons each
 * case shows, the three states of the history button, and how patient and visit fields are
 * formatted. Tests check both the screen and the server's stored case status or session JSON. The
 * text helper reads the description view inside a CustomHeadingLabel. The shown helper asserts
 * visibility for several views at once.
 */
package com.velrilin.docvilla.doctor;

import static com.velrilin.docvilla.doctor.AppointmentsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrilin.docvilla.common.custom.CustomHeadingEditText;
import com.velrilin.docvilla.common.custom.CustomHeadingLabel;
import com.velrilin.docvilla.common.models.doctor.ProviderLocation;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.MainActivity;
import com.velrilin.docvilla.doctor.session.patient.HistoryCategoriesActivity;
import com.velrilin.docvilla.doctor.session.patient.PatientDetailsFragment;
import com.velrilin.docvilla.doctor.session.patient.SkinImagesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.encounters.EncountersFragment;

public class PatientDetailsTest extends AppTestCase {

    @Test
    public void acceptsAPendingSession() {
        HomeActivity home = signInAndOpenHome().get();
        PatientDetailsFragment details = open(home, "S201", 0, 0);
        details.getView().findViewById(R.id.btnAccept).performClick();
        AlertDialog done = waitForDialog("accepted");
        assertTrue(messageOf(done).startsWith("Appointment successfully set on "));
        // Accepting S201 changes its case status on the server from 0 to 1, and the neutral button
        // of the success alert leads back to the encounters list.
        assertEquals(1, server.caseStatus("S201"));
        click(done, AlertDialog.BUTTON_NEUTRAL);
        // The list returns asynchronously, so its fragment is polled for instead of asserted once.
        waitFor("the list again", () -> shownFragment(home, EncountersFragment.class) != null);
    }

    @Test
    public void declineNeedsAReasonAndKeepsIt() {
        HomeActivity home = signInAndOpenHome().get();
        PatientDetailsFragment details = open(home, "S202", 0, 1);
        View decline = details.getView().findViewById(R.id.btnDeclineSession);
        // The first tap comes with empty notes and is refused before anything is stored: the
        // status stays 0.
        decline.performClick();
        AlertDialog refused = waitForDialog("reason asked");
        assertEquals("Please enter the reason for declining", messageOf(refused));
        click(refused, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, server.caseStatus("S202"));

        ((CustomHeadingEditText) details.getView().findViewById(R.id.doctor_notes_container)).inputView
                .setText("Foot ulcers need a wound clinic.");
        // The text typed into the doctor-notes input becomes the decline reason. The second tap
        // succeeds, status becomes 21, and the reason is kept in the server's session JSON.
        decline.performClick();
        AlertDialog done = waitForDialog("declined");
        assertEquals("The session has been declined successfully..", messageOf(done));
        assertEquals(21, server.caseStatus("S202"));
        assertTrue(server.sessionJson("S202").contains("Foot ulcers need a wound clinic."));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        HomeActivity home = signInAndOpenHome().get();
        PatientDetailsFragment details = open(home, "S102", 0, 1);
        // Tokens are expired after the screen is already open, so it is the accept request that
        // fails; its message is shown and the status stays 0.
        server.expireTokens(USER);
        details.getView().findViewById(R.id.btnAccept).performClick();
        assertEquals(AppointmentsTest.EXPIRED, messageOf(waitForDialog("refusal")));
        assertEquals(0, server.caseStatus("S102"));
    }

    @Test
    public void caseStatusDecidesTheActions() {
        HomeActivity home = signInAndOpenHome().get();
        // Each session is opened from the list, its buttons checked, and onBackPressed returns to
        // the list before the next open. S301 shows only accept/decline with editable notes, S103
        // shows the visit actions including video, S104 shows them without video, S105 shows
        // documents alone, and S107 shows none.
        PatientDetailsFragment pending = open(home, "S301", 0, 0);
        shown(pending, true, R.id.btnAccept, R.id.btnDeclineSession);
        shown(pending, false, R.id.btnStartVideo, R.id.btnMessage, R.id.btnViewHistory, R.id.btnViewDocuments);
        assertTrue(((CustomHeadingEditText) pending.getView().findViewById(R.id.doctor_notes_container)).inputView.isEnabled());
        home.onBackPressed();
        PatientDetailsFragment video = open(home, "S103", 0, 0);
        shown(video, true, R.id.btnStartVideo, R.id.btnMessage, R.id.btnViewHistory, R.id.btnViewDocuments);
        shown(video, false, R.id.btnAccept, R.id.btnDeclineSession);
        home.onBackPressed();
        PatientDetailsFragment office = open(home, "S104", 0, 1);
        shown(office, true, R.id.btnMessage, R.id.btnViewHistory, R.id.btnViewDocuments);
        shown(office, false, R.id.btnStartVideo, R.id.btnAccept, R.id.btnDeclineSession);
        home.onBackPressed();
        PatientDetailsFragment closed = open(home, "S105", 1, 0);
        shown(closed, true, R.id.btnViewDocuments);
        shown(closed, false, R.id.btnAccept, R.id.btnDeclineSession, R.id.btnStartVideo, R.id.btnMessage, R.id.btnViewHistory);
        home.onBackPressed();
        PatientDetailsFragment declined = open(home, "S107", 1, 0);
        shown(declined, false, R.id.btnViewDocuments, R.id.btnAccept, R.id.btnDeclineSession, R.id.btnStartVideo,
                R.id.btnMessage, R.id.btnViewHistory);
    }

    @Test
    public void historyButtonRequestsOrOpensByHistoryStatus() {
        HomeActivity home = signInAndOpenHome().get();
        // The button label follows each session's history status. Request History on S204 submits
        // a request, History Requested on S203 only reminds, and View History on S103 opens
        // HistoryCategoriesActivity.
        Button history = open(home, "S204", 0, 1).getView().findViewById(R.id.btnViewHistory);
        assertEquals("Request History", history.getText().toString());
        history.performClick();
        AlertDialog done = waitForDialog("request submitted");
        assertEquals(home.getString(R.string.your_session_history_request_submitted), messageOf(done));
        // The request is stored on the server as historyStatus 1 in S204's session JSON.
        assertTrue(server.sessionJson("S204").contains("\"historyStatus\":1"));
        click(done, AlertDialog.BUTTON_NEUTRAL);

        history = open(home, "S203", 0, 0).getView().findViewById(R.id.btnViewHistory);
        assertEquals("History Requested", history.getText().toString());
        history.performClick();
        AlertDialog pending = waitForDialog("still requested");
        assertEquals("Session history has been requested..", messageOf(pending));
        click(pending, AlertDialog.BUTTON_NEUTRAL);
        home.onBackPressed();

        history = open(home, "S103", 0, 0).getView().findViewById(R.id.btnViewHistory);
        assertEquals("View History", history.getText().toString());
        history.performClick();
        assertEquals(HistoryCategoriesActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void buildsThePatientAndVisitText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // keeps the states list
        // Waiting for MainActivity to finish lets its start-up work complete before signing in.
        waitFor("sign-in screen", main::isFinishing);
        HomeActivity home = signInAndOpenHome().get();
        PatientDetailsFragment video = open(home, "S101", 0, 0);
        assertEquals("Female", text(video, R.id.gender_view));
        assertEquals("Hispanic or Latino", text(video, R.id.ethnicity_view));
        // Height is shown in feet and inches, and weight in pounds with one decimal, so 121
        // becomes 121.0 lb on S302.
        assertEquals("5 ft 5 in", text(video, R.id.ht_container));
        assertEquals("142.5 lb", text(video, R.id.wt_container));
        // Several skin types are joined with a comma and a space.
        assertEquals("Type III - sometimes burns, tans uniformly, Type IV - burns minimally, always tans",
                text(video, R.id.skin_type_container));
        // The pharmacy line joins name, street, city, state name and zip, then adds the phone
        // after "Phone:".
        assertEquals("Corner Pharmacy, 200 J Street, Sacramento, California - 95814. Phone: 555-0140",
                text(video, R.id.pharmacy_container));
        assertEquals("Downtown Skin Clinic", text(video, R.id.doctor_office_container));
        home.onBackPressed();

        PatientDetailsFragment office = open(home, "S302", 0, 1);
        assertEquals("Non-binary", text(office, R.id.gender_view));
        assertEquals("Other - South Asian", text(office, R.id.ethnicity_view));
        assertEquals("5 ft 3 in", text(office, R.id.ht_container));
        assertEquals("121.0 lb", text(office, R.id.wt_container));
        // S302's office line adds the city and state name, while S101 shows the office name alone.
        assertEquals("Downtown Skin Clinic, Sacramento, California", text(office, R.id.doctor_office_container));
        assertEquals("No Primary Insurance", text(office, R.id.insurance_container));

        // getFormattedAddress is checked directly and uses a different phone form (" . Ph. ") from
        // the pharmacy label. State 5 is looked up in session.keyValues and yields California.
        // State 99 finds no entry, so the state and its comma are left out.
        ProviderLocation location = new ProviderLocation();
        location.street = "200 J Street";
        location.city = "Sacramento";
        location.state = 5;
        location.zip = "95814";
        location.phone = "555-0140";
        assertEquals("200 J Street, Sacramento, California - 95814 . Ph. 555-0140",
                location.getFormattedAddress(session.keyValues));
        location.state = 99;
        assertEquals("200 J Street, Sacramento - 95814 . Ph. 555-0140", location.getFormattedAddress(session.keyValues));
    }

    static String text(Fragment fragment, int labelId) {
        // The label's descriptionView holds the value; the heading itself is not compared.
        TextView description = ((CustomHeadingLabel) fragment.getView().findViewById(labelId)).descriptionView;
        return description.getText().toString();
    }

    /** Opened before a session's details or its patient are at hand, the screens show none. */
    @Test
    public void screensOpenWithoutSessionDetails() {
        HomeActivity home = signInAndOpenHome().get();
        home.showFragment("tag_frag_home", new PatientDetailsFragment(), true); // details without a session
        shadowOf(Looper.getMainLooper()).idle();
        // With no session the patient name is simply empty and the screen still builds.
        assertEquals("", text(shownFragment(home, PatientDetailsFragment.class), R.id.patient_name_view));
        // Clearing sessionDetails on the shared session checks that SkinImagesFragment also
        // attaches without it.
        session.sessionDetails = null;
        home.showFragment("tag_frag_home", new SkinImagesFragment(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home, SkinImagesFragment.class).isAdded());
    }

    private static void shown(Fragment fragment, boolean visible, int... ids) {
        for (int id : ids) {
            View view = fragment.getView().findViewById(id);
            // The view's resource entry name is the assertion message, so a failure says which
            // button had the wrong visibility.
            assertEquals(view.getResources().getResourceEntryName(id), visible, visible(view));
        }
    }
}
