/*
 * Robolectric tests of the doctor's appointments list on the home screen, plus list helpers that
 * the patient details and skin photo tests reuse. Each test signs in, then drives the encounters
 * ListView through tab taps, simulated finger drags, the refresh menu item and row taps. It waits
 * between steps because each step starts a request that finishes asynchronously. showTabs and open
 * go through loaded, which treats a visible ProgressDialog as an unanswered request, so checks run
 * only on a settled list. The rows come from the base class's test server, whose state a test can
 * change midway, as expireTokens does.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.session.patient.PatientDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.SessionSummaryAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppointmentsTest extends AppTestCase {
    /**
     * The exact text of the server's refusal for expired tokens; both refused loads below compare
     * their dialog message with it.
     */
    static final String EXPIRED = "Your session has expired. Please sign in again.";

    @Test
    public void listsEncountersAndOpensTappedOne() {
        HomeActivity home = signInAndOpenHome().get();
        ListView list = home.findViewById(R.id.encounters_list_view);
        // Rows arrive only after the first page request is answered, so the test polls the count
        // before reading anything.
        waitFor("first page", () -> list.getCount() > 0);
        // Idling the main looper lets the ListView lay out its children; rowText reads getChildAt,
        // which has nothing to return before layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maria Lopez", rowText(list, 0, R.id.dstName));
        assertEquals("Rash, Itching", rowText(list, 0, R.id.complaintsField));
        // The spaces around the label are part of what the row shows, so the comparison keeps
        // them.
        assertEquals(" Video ", rowText(list, 0, R.id.encounterTypeField));
        // A second adapter over the first row and an empty SessionSummary tests view recycling:
        // getView(1, ...) is handed the view already filled for row 0.
        SessionSummaryAdapter rows = new SessionSummaryAdapter(home, new ArrayList<>(Arrays.asList(
                (SessionSummary) list.getItemAtPosition(0), new SessionSummary())), true);
        View recycled = rows.getView(1, rows.getView(0, null, list), list); // a session without details
        // Empty texts here show that the name and complaints were overwritten for the empty
        // session rather than left over from row 0.
        assertEquals("", ((TextView) recycled.findViewById(R.id.dstName)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.complaintsField)).getText().toString());

        // Status 0 and type 0 are the active and video tabs; open scrolls until S101 is loaded,
        // taps it and returns its details fragment.
        PatientDetailsFragment details = open(home, "S101", 0, 0);
        assertEquals("Maria Lopez", PatientDetailsTest.text(details, R.id.patient_name_view));
        // Accepting brings up a dialog, and its neutral button leads back to the list.
        details.getView().findViewById(R.id.btnAccept).performClick();
        click(waitForDialog("accepted"), AlertDialog.BUTTON_NEUTRAL); // OK goes back to the list
        listShownAgain(home);

        // The same session is opened again to check the second way back.
        open(home, "S101", 0, 0);
        shadowOf(home).clickMenuItem(android.R.id.home); // the toolbar's up button goes back to the list
        listShownAgain(home);
    }

    /** Back at the tab's root: its title, and freshly loaded rows where S101 reads Upcoming. */
    private static void listShownAgain(HomeActivity home) {
        // Going back removes the details fragment, so its absence marks the list as the tab's root
        // again.
        waitFor("the list again", () -> shownFragment(home, PatientDetailsFragment.class) == null);
        // The list reloads on return, so rows are read only once no progress dialog is left.
        loaded();
        ListView list = home.findViewById(R.id.encounters_list_view);
        assertTrue(list.isShown());
        assertEquals("Appointments", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // Idling again lays out the reloaded rows before rowText reads child 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Upcoming ", rowText(list, 0, R.id.statusField));
    }

    @Test
    public void scrollAppendsPagesWhileTabsAndRefreshReplaceThem() {
        HomeActivity home = signInAndOpenHome().get();
        ListView list = home.findViewById(R.id.encounters_list_view);
        // showTabs also asserts that every loaded row belongs to the active, video tabs.
        showTabs(home, 0, 0);
        List<String> firstPage = ids(list);
        // The first page holds three sessions in this data, so any count above three can only come
        // from a later page.
        assertEquals(3, firstPage.size());
        drag(list);
        waitFor("second page", () -> list.getCount() > 3);
        // The first three ids keep their order, so the new page was appended after them, not
        // swapped in.
        assertEquals(firstPage, ids(list).subList(0, 3));

        shadowOf(home).clickMenuItem(1000); // refresh
        // Refresh replaces rather than appends, so the count returns to exactly three with the
        // same ids.
        waitFor("first page again", () -> list.getCount() == 3);
        assertEquals(firstPage, ids(list));

        // Switching to completed, in-person replaces the rows too; showTabs checks each one has
        // isInPerson 1 and caseStatus above 1.
        showTabs(home, 1, 1);
        assertEquals(3, list.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" In-Person ", rowText(list, 0, R.id.encounterTypeField));
    }

    @Test
    public void refusedLoadsShowTheServerMessage() {
        HomeActivity home = signInAndOpenHome().get();
        ListView list = home.findViewById(R.id.encounters_list_view);
        showTabs(home, 0, 0);
        // From here the server rejects this user's tokens, so every later request is refused.
        server.expireTokens(USER);

        // Same refresh item as in the paging test, now refused.
        shadowOf(home).clickMenuItem(1000);
        AlertDialog refused = waitForDialog("refused refresh");
        assertEquals(EXPIRED, messageOf(refused));
        click(refused, AlertDialog.BUTTON_NEUTRAL);
        // The refused refresh leaves the three rows already shown in place.
        assertEquals(3, list.getCount());

        // Tapping a row asks the server for that session's details, which is refused the same way.
        list.performItemClick(list.getChildAt(0), 0, 0);
        refused = waitForDialog("refused details");
        assertEquals(EXPIRED, messageOf(refused));
        click(refused, AlertDialog.BUTTON_NEUTRAL);
        loaded(); // no progress dialog is left over the list
    }

    // ---- used by the patient details and skin photo tests too ----

    /** Taps the tabs (status: 0 active, 1 completed; type: 0 video, 1 in-person) and waits for that list. */
    static void showTabs(HomeActivity home, int status, int type) {
        // Each tap starts a request, so loaded runs before every tap and after it, leaving no
        // request in flight when the next tap or the checks run.
        loaded();
        ListView list = home.findViewById(R.id.encounters_list_view);
        ((ViewGroup) home.findViewById(R.id.encounter_status_tab_container)).getChildAt(status).performClick();
        loaded();
        ((ViewGroup) home.findViewById(R.id.encounter_type_tab_container)).getChildAt(type).performClick();
        loaded();
        // Example: status 1 passes only rows with caseStatus 2 or more, status 0 only rows with
        // caseStatus 0 or 1, and type must equal isInPerson.
        for (int i = 0; i < list.getCount(); i++) {
            SessionSummary s = (SessionSummary) list.getItemAtPosition(i);
            assertEquals(type, s.isInPerson);
            assertEquals(status == 1, s.caseStatus > 1);
        }
    }

    /** Waits until no progress dialog shows, i.e. the screen's requests are answered. */
    static void loaded() {
        // Only a ProgressDialog that is still showing counts as loading, so an AlertDialog over
        // the list does not hold the wait.
        waitFor("loading", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    /** Shows the session's tabs, scrolls until its row shows, taps it and waits for its details. */
    static PatientDetailsFragment open(HomeActivity home, String id, int status, int type) {
        showTabs(home, status, type);
        ListView list = home.findViewById(R.id.encounters_list_view);
        // Pages load only on a drag, so the loop keeps dragging until the wanted id is among the
        // loaded rows.
        while (!ids(list).contains(id)) {
            // The count before the drag lets the wait below tell when a new page has been
            // appended.
            int count = list.getCount();
            list.setSelection(0); // a list left at its end after going back cannot be dragged further
            // setSelection takes effect on layout, so the wait holds until the list reports row 0
            // at its top.
            waitFor("the top row", () -> list.getFirstVisiblePosition() == 0);
            drag(list);
            waitFor("next page", () -> list.getCount() > count);
        }
        int position = ids(list).indexOf(id);
        // Selecting the row scrolls it on screen so that it has a child view to tap.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children only, so the adapter position is offset by the first
        // visible one; position 5 with row 3 at the top taps child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        waitFor("details of " + id, () -> shownFragment(home, PatientDetailsFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(home, PatientDetailsFragment.class);
    }

    /**
     * Session ids of every loaded row in adapter order, which the tests compare across pages and
     * refreshes.
     */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((SessionSummary) list.getItemAtPosition(i)).id);
        return ids;
    }

    /**
     * The row is a child index, not an adapter position, so it matches the adapter only while the
     * list sits at its top.
     */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger drag up the whole list, as a user scrolls to its end. */
    static void drag(View list) {
        // All events share t as their down time, and each move is stamped 10 ms after the one
        // before.
        long t = SystemClock.uptimeMillis();
        // The finger starts centred, 10 px above the bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves of 40 px carry the finger 1600 px up within 400 ms, and the up at 500 ms
        // ends there, so the list sees a fast upward drag.
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 1600, 0));
        // Idling runs the scroll and any page request it started far enough for a following
        // waitFor to observe.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
