/*
 * Robolectric tests of the Messages tab: the conversations list in MessagesFragment and an open
 * conversation in MessagesFragment2. They cover opening, sending, receiving, paging and refusals.
 * Each test signs in, taps the second tab and waits for rows. It then compares what the lists show
 * with the messages the test server stores per thread. Incoming messages are posted as a patient
 * through an HTTP request to the test server, and the open conversation must show them. Rows are
 * read through the adapter, not laid-out children, so rows off screen can be checked too.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.velrilin.docvilla.common.models.messaging.ChatMessageSummary;
import com.velrilin.docvilla.common.models.messaging.ClientChatMessage;
import com.velrilin.docvilla.doctor.app.HomeActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.messages.MessagesFragment;
import app.messages.MessagesFragment2;

public class MessagesTest extends AppTestCase {

    /** Job 7: the Messages tab lists the first page of conversations; a tap opens one. */
    @Test
    public void listsConversationsAndOpensOne() {
        HomeActivity home = signInAndOpenHome().get();
        ListView threads = openMessagesTab(home);
        // The first page holds five conversations in the server's data.
        assertEquals(5, threads.getCount());
        ChatMessageSummary first = (ChatMessageSummary) threads.getAdapter().getItem(0);
        List<String> stored = server.messages(first.threadID);
        // A conversation row's excerpt is its thread's latest stored message.
        assertEquals(stored.get(stored.size() - 1), rowText(threads, 0, R.id.txtExcerpt));

        threads.performItemClick(null, 0, 0);
        ListView thread = shownThread(home);
        assertEquals(first.recipientName, ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // A thread opens with at most its last ten messages: 14 stored shows 10, and 4 stored
        // shows 4.
        assertEquals(Math.min(10, stored.size()), thread.getCount());
        // Messages run oldest to newest, so the last row holds the latest stored message.
        assertEquals(stored.get(stored.size() - 1), rowText(thread, thread.getCount() - 1, R.id.text_message_body));

        // Kept before going back so its receiver can be looked for once the chat has closed.
        MessagesFragment2 chat = shownFragment(home, MessagesFragment2.class);
        shadowOf(home).clickMenuItem(android.R.id.home); // the toolbar's up button goes back to the list
        waitFor("the list again", () -> shownFragment(home, MessagesFragment2.class) == null);
        assertTrue(listOf(shownFragment(home, MessagesFragment.class)).isShown());
        assertTrue(shadowOf(home.getApplication()).getRegisteredReceivers().stream() // the closed chat no longer listens
                .noneMatch(receiver -> receiver.getBroadcastReceiver() == chat.messageReceiver));
    }

    /** Job 8: a typed message is sent, stored and shown as a sent row; the input is cleared. */
    @Test
    public void sendsAMessage() {
        HomeActivity home = signInAndOpenHome().get();
        ListView thread = openT1(home);
        EditText input = home.findViewById(R.id.edittext_chatbox);
        input.setText("Please send a photo of the rash.");
        home.findViewById(R.id.button_chatbox_send).performClick();

        // Sending is asynchronous, so the wait holds until the typed text is the thread's last
        // item.
        waitFor("the sent row", () -> "Please send a photo of the rash.".equals(lastItem(thread).message));
        // sentByRequester is 1 for the doctor's own message, while the patient's message in the
        // next test has 0.
        assertEquals(1, lastItem(thread).sentByRequester);
        List<String> stored = server.messages("T1");
        assertEquals("Please send a photo of the rash.", stored.get(stored.size() - 1));
        assertEquals("", input.getText().toString());

        home.onBackPressed(); // the conversations again, loaded anew under their own title
        // The conversations reload, so the newest sent text must appear as the first row's
        // excerpt.
        waitFor("the sent text in its row", () -> shownFragment(home, MessagesFragment2.class) == null
                && listOf(shownFragment(home, MessagesFragment.class)).getCount() > 0
                && "Please send a photo of the rash.".equals(rowText(listOf(shownFragment(home, MessagesFragment.class)), 0, R.id.txtExcerpt)));
        assertEquals("Messages", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Job 8: a patient's message that arrives over the socket while the thread is open is appended. */
    @Test
    public void appendsAnIncomingMessage() throws Exception {
        HomeActivity home = signInAndOpenHome().get();
        ListView thread = openT1(home);

        // The patient posts to the doctor's id; the open T1 thread must pick it up without any
        // tap.
        postAsPatient("P1001", session.doctorInfo.id, "The cream is helping.");
        waitFor("the received row", () -> "The cream is helping.".equals(lastItem(thread).message));
        assertEquals(0, lastItem(thread).sentByRequester);
    }

    /**
     * A drag to the end appends the next page (conversations, older messages); refresh replaces with
     * the first. Rows sent and received before an older page stay last, and no row repeats.
     */
    @Test
    public void pagesAppendAndRefreshReplaces() throws Exception {
        HomeActivity home = signInAndOpenHome().get();
        ListView threads = openMessagesTab(home);
        assertEquals(5, threads.getCount());
        // The first page is kept to check that the second is appended after it.
        List<Object> firstPage = items(threads);
        AppointmentsTest.drag(threads);
        // The second page adds two conversations, seven in all.
        waitFor("the second page of conversations", () -> threads.getCount() == 7);
        assertEquals(firstPage, items(threads).subList(0, 5));

        // Menu item 2000 is the conversations' refresh, which brings back just the first five.
        shadowOf(home).clickMenuItem(2000);
        waitFor("the refreshed first page", () -> threads.getCount() == 5);

        // One sent and one received message are added first, to check they stay last once older
        // messages load.
        ListView thread = openThread(home, threads, "T1");
        EditText input = home.findViewById(R.id.edittext_chatbox);
        input.setText("Any better since the switch?");
        home.findViewById(R.id.button_chatbox_send).performClick();
        waitFor("the sent row", () -> "Any better since the switch?".equals(lastItem(thread).message));
        postAsPatient("P1001", session.doctorInfo.id, "Much better, thanks.");
        waitFor("the received row", () -> "Much better, thanks.".equals(lastItem(thread).message));

        thread.setSelection(0); // a list at its end cannot be dragged further
        waitFor("the top row", () -> thread.getFirstVisiblePosition() == 0);
        AppointmentsTest.drag(thread);
        // 22 is the total expected once the older page has loaded.
        waitFor("the older messages", () -> thread.getCount() == 22);
        List<String> stored = server.messages("T1");
        // The rows must equal the last 22 stored messages in order, so the older page went in
        // before the new rows and nothing repeats.
        for (int i = 0; i < 22; i++) {
            assertEquals(stored.get(stored.size() - 22 + i), rowText(thread, i, R.id.text_message_body));
        }
    }

    /** An empty message is refused inline and nothing is sent. */
    @Test
    public void refusesAnEmptyMessageInline() {
        HomeActivity home = signInAndOpenHome().get();
        openT1(home);
        int stored = server.messages("T1").size();
        EditText input = home.findViewById(R.id.edittext_chatbox);
        home.findViewById(R.id.button_chatbox_send).performClick();
        // Idling lets any request run, so the unchanged stored count shows nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        // getError returns a CharSequence, so String.valueOf compares its text.
        assertEquals("Please enter the message..", String.valueOf(input.getError()));
        assertEquals(stored, server.messages("T1").size());
    }

    /** The server's refusals are shown with their sdesc: a blank message, then an expired session. */
    @Test
    public void showsServerRefusals() {
        HomeActivity home = signInAndOpenHome().get();
        openT1(home);
        EditText input = home.findViewById(R.id.edittext_chatbox);
        // Spaces alone pass the inline empty check and reach the server, whose refusal text is
        // shown.
        input.setText("   ");
        home.findViewById(R.id.button_chatbox_send).performClick();
        AlertDialog refusal = waitForDialog("the send refusal");
        assertEquals("The message is empty.", messageOf(refusal));
        // The refused text stays in the input.
        assertEquals("   ", input.getText().toString());
        refusal.dismiss();

        // With expired tokens, reopening the conversations tab is refused.
        server.expireTokens(USER);
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals("Your session has expired. Please sign in again.", messageOf(waitForDialog("the list refusal")));
        // After the refused load the no-messages view shows.
        assertTrue(visible(home.findViewById(R.id.txtNoMessages)));
    }

    private static ListView openMessagesTab(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(1).performClick();
        waitFor("the conversations", () -> shownFragment(home, MessagesFragment.class) != null
                && listOf(shownFragment(home, MessagesFragment.class)).getCount() > 0);
        return listOf(shownFragment(home, MessagesFragment.class));
    }

    private static ListView openT1(HomeActivity home) {
        return openThread(home, openMessagesTab(home), "T1");
    }

    /**
     * Taps the row whose thread id matches; if none matches, nothing is tapped.
     */
    private static ListView openThread(HomeActivity home, ListView threads, String threadId) {
        for (int i = 0; i < threads.getCount(); i++) {
            if (threadId.equals(((ChatMessageSummary) threads.getAdapter().getItem(i)).threadID)) {
                threads.performItemClick(null, i, i);
            }
        }
        return shownThread(home);
    }

    /**
     * Waits for both the fragment and a non-empty message list.
     */
    private static ListView shownThread(HomeActivity home) {
        waitFor("the conversation", () -> shownFragment(home, MessagesFragment2.class) != null
                && listOf(shownFragment(home, MessagesFragment2.class)).getCount() > 0);
        return listOf(shownFragment(home, MessagesFragment2.class));
    }

    /**
     * Both fragments use the same list id.
     */
    private static ListView listOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.lstMessages);
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getAdapter().getItem(i));
        return items;
    }

    /**
     * Unlike AppointmentsTest.rowText, the position is an adapter index, since the row view is
     * built fresh.
     */
    private static String rowText(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    private static ClientChatMessage lastItem(ListView thread) {
        return (ClientChatMessage) thread.getAdapter().getItem(thread.getCount() - 1);
    }

    /**
     * Posts as the patient would, with a token built from the patient id, and requires an HTTP 200
     * answer.
     */
    private static void postAsPatient(String patientId, String doctorId, String text) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("aToken", "patient-token-" + patientId);
        request.addProperty("recipientID", doctorId);
        request.addProperty("message", text);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/doctor/addChatMessage").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
