/*
 * Tests the change-role screen reached from the More tab. openRoles opens RoleSelectionFragment,
 * waits until its adapter holds the two role mappings served for the test user, and lays out the
 * rows so their text can be read. Tests read the server's current role first. Choosing the other
 * role changes it on the server and in the session, then restarts HomeActivity. Choosing the
 * current role is refused and changes nothing.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.RoleSelectionFragment;

import org.junit.Test;

public class RolesTest extends AppTestCase {
    private static final String[] PLACES = {"Downtown Skin Clinic", "Northside Medical Group"};

    private ListView openRoles(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlChangeRole).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownFragment(home, RoleSelectionFragment.class));
        ListView list = home.findViewById(R.id.lstDoctorRoles);
        // Roles load asynchronously, so the adapter count is polled until both mappings are in.
        waitFor("roles", () -> list.getAdapter().getCount() == 2);
        // populateItems builds the rows from the adapter, so getChildAt returns real row views.
        shadowOf(list).populateItems();
        return list;
    }

    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.txtPlaceName)).getText() + " / "
                + ((TextView) row.findViewById(R.id.txtRole)).getText();
    }

    @Test
    public void listsRoleMappingsAndSwitchesRole() {
        HomeActivity home = signInAndOpenHome().get();
        ListView list = openRoles(home);
        assertEquals("Downtown Skin Clinic / Doctor", row(list, 0));
        assertEquals("Northside Medical Group / Administrator", row(list, 1));

        // Roles are numbered 1 and 2 and match PLACES at index role minus one. Picking whichever
        // is not current makes the test pass whatever role the server starts with: current 1 gives
        // 2, clicking "Northside Medical Group".
        int other = server.currentRole(USER) == 1 ? 2 : 1;
        shadowOf(list).clickFirstItemContainingText(PLACES[other - 1]);
        AlertDialog done = waitForDialog("role change");
        assertEquals("The role was changed successfully", messageOf(done));
        assertEquals(other, server.currentRole(USER));
        assertEquals(other, session.doctorInfo.currentRole);
        click(done, AlertDialog.BUTTON_NEUTRAL);
        // Dismissing the success alert finishes home and starts a new HomeActivity.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void tappingTheCurrentRoleIsToldCode41() {
        HomeActivity home = signInAndOpenHome().get();
        ListView list = openRoles(home);
        int current = server.currentRole(USER);
        // Tapping the row of the role already held is refused with the server's message, and the
        // role stays the same.
        shadowOf(list).clickFirstItemContainingText(PLACES[current - 1]);
        assertEquals("You are already in this role", messageOf(waitForDialog("role refusal")));
        assertEquals(current, server.currentRole(USER));
    }
}
