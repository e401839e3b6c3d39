/*
 * Robolectric test that goes from the active encounters list to session S103's documents. It taps
 * S103's row and opens the documents fragment from the patient details button. It checks the first
 * two titles, shows the first document's image and adds a document. The added document's id must
 * then appear in the session the test server stores.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.velrilin.docvilla.common.models.documents.EncounterDocumentInfo;
import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.session.patient.PatientDetailsFragment;

import org.junit.Test;

import app.ui.DocumentsFragment;

public class DocumentsTest extends AppTestCase {

    /** Job 6: S103's documents are listed, one opens full size and an added one joins the list. */
    @Test
    public void listsOpensAndAddsConsultDocuments() {
        HomeActivity home = signInAndOpenHome().get();
        ListView encounters = home.findViewById(R.id.encounters_list_view);
        waitFor("the active encounters", () -> encounters.getCount() > 0);
        // S103 is found by id among the loaded rows rather than by position.
        for (int i = 0; i < encounters.getCount(); i++) {
            if ("S103".equals(((SessionSummary) encounters.getAdapter().getItem(i)).id)) {
                encounters.performItemClick(null, i, i);
            }
        }
        // The documents button belongs to the details fragment's view, so the wait also needs it
        // to be present.
        waitFor("patient details", () -> shownFragment(home, PatientDetailsFragment.class) != null
                && home.findViewById(R.id.btnViewDocuments) != null);
        home.findViewById(R.id.btnViewDocuments).performClick();

        waitFor("documents fragment", () -> shownFragment(home, DocumentsFragment.class) != null);
        ListView documents = home.findViewById(R.id.lstDocuments);
        waitFor("the documents list", () -> documents.getCount() >= 2);
        // The count before adding lets the wait below detect exactly one new row.
        int before = documents.getCount();
        assertEquals("referral-letter.png", rowTitle(documents, 0));
        assertEquals("allergy-panel.png", rowTitle(documents, 1));

        documents.performItemClick(null, 0, 0);
        waitFor("the document image", () -> visible(home.findViewById(R.id.imgDocument)));

        home.findViewById(R.id.btnAddDocument).performClick();
        waitFor("the added document", () -> documents.getCount() == before + 1);
        // The new document is the item at the old count, so it was appended last.
        String added = ((EncounterDocumentInfo) documents.getAdapter().getItem(before)).documentID;
        assertTrue(server.sessionJson("S103").contains(added));
    }

    /**
     * A fresh row from the adapter, so the title can be read whether or not the row is on screen.
     */
    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.firstRow)).getText().toString();
    }
}
