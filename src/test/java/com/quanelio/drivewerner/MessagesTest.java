/*
 * Drives driver1's messages area the way a user would: the inbox list, a thread and its
 * attachment, replying, deleting, composing under a category, and picking or adding contact
 * details. Each test signs in again against the seed data that MiscTestBase restores before every
 * test. openInbox taps the Home tile, openThread and compose build on it, and picker builds on
 * compose. Row texts are read through rows. Server-side effects are checked afterwards by asking
 * MessageEndpoints for a thread by an ID and a subject.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.messages.MessageThreadFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesComposeContactFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesComposeFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.network.APIRequest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.MessageEndpoints;

import java.util.List;

public class MessagesTest extends MiscTestBase {

    /** driver1's inbox, opened from its Home tile, once its rows are in. */
    private static RecyclerView openInbox(MainActivity main) {
        tapTile(main, "messages");
        MessagesFragment inbox = waitForFragment(main, MessagesFragment.class);
        RecyclerView list = inbox.getView().findViewById(R.id.list_view);
        // Waits for the adapter to exist and to hold at least one row, so callers never read an
        // unset or empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void inboxListsThreadsNewestFirstWithUnreadMarked() throws Exception {
        MainActivity main = signIn("driver1", "Highway#101");
        RecyclerView list = openInbox(main);
        // MessagePoc entries are the compose categories: the picker dialog lists them by
        // description. This counts four stored categories, not the three threads asserted next.
        assertEquals(4, ((DriveWernerApplication) main.getApplication()).getDAOConnection().getDAO(MessagePoc.class).queryForAll().size());
        // Threads come newest first by their latest time: Nov 5, then Nov 3, then Oct 28. Only the
        // first and third rows carry the trailing "1".
        assertEquals(List.of(List.of("Safety", "Winter driving bulletin", "Nov 5, 12:00", "1"),
                List.of("Fleet Manager", "Load 88213 pickup moved", "Nov 3, 08:25"),
                List.of("Road Assist", "Tire pressure warning", "Oct 28, 16:40", "1")), rows(list));
        // Index 2 is the unread thread, 1 a read one, and 0 the broadcast from Safety.
        View unread = row(list, 2), read = row(list, 1), broadcast = row(list, 0);
        // An unread thread has a bold subject and a visible left divider; a read thread has
        // neither.
        assertTrue(bold(unread.findViewById(R.id.tvSubject)));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.dividerLeft).getVisibility());
        assertFalse(bold(read.findViewById(R.id.tvSubject)));
        assertEquals(View.GONE, read.findViewById(R.id.dividerLeft).getVisibility());
        // The bullhorn icon marks only the broadcast row.
        assertEquals(View.VISIBLE, broadcast.findViewById(R.id.imBullhorn).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.imBullhorn).getVisibility());
    }

    /**
     * True for any style with the bold bit set, so BOLD_ITALIC also counts. A null typeface counts
     * as not bold.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** Taps the inbox row and waits for the thread's messages. */
    private static RecyclerView openThread(MainActivity main, RecyclerView inbox, int position) {
        row(inbox, position).performClick();
        MessageThreadFragment thread = waitForFragment(main, MessageThreadFragment.class);
        RecyclerView rows = thread.getView().findViewById(R.id.recycler_view);
        // A thread has three header rows (category, subject, reply box) before its messages, so a
        // count above three means at least one message row exists.
        waitFor(() -> rows.getAdapter().getItemCount() > 3);
        return rows;
    }

    @Test
    public void threadShowsMessagesAndOpensItsPdfAttachment() {
        installBrowserAndDialer();
        MainActivity main = signIn("driver1", "Highway#101");
        RecyclerView rows = openThread(main, openInbox(main), 0);
        // The third row yields no texts because a broadcast hides its reply box. The fourth row is
        // the one message, with sender, time, body, and the attachment's name and size.
        assertEquals(List.of(List.of("Safety"), List.of("Winter driving bulletin"), List.of(),
                List.of("Safety Department", "Nov 5, 2025 12:00",
                        "Chain laws are in effect on I-80 through Wyoming. See the attached guide.", "chain-guide.pdf", "240 KB")),
                rows(rows));
        // A broadcast: no reply box.
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.rlReplyRow).getVisibility());
        ((LinearLayout) row(rows, 3).findViewById(R.id.llAttachments)).getChildAt(0).performClick();
        // The tap does not open the PDF itself: the started intent goes to the Google Drive
        // viewer, with the attachment URL appended after url=.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://docs.company.example/safety/chain-guide.pdf",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Opened once, the thread is read from then on.
        assertTrue(MessageEndpoints.thread("ID-100101", "Winter driving bulletin").get("isDriverRead").getAsBoolean());
    }

    @Test
    public void replyIsKeptAndDeletingRemovesTheThread() {
        MainActivity main = signIn("driver1", "Highway#101");
        // Position 1 is the read Fleet Manager thread, which has a reply box.
        RecyclerView rows = openThread(main, openInbox(main), 1);
        ((EditText) row(rows, 2).findViewById(R.id.et)).setText("Running 20 minutes late.");
        // Sending leads back to the inbox, so the next step waits for the thread screen to go away
        // before it reads any rows.
        shadowOf(main).clickMenuItem(R.id.action_send);
        RecyclerView inbox = waitForInbox(main);
        // The reply is the thread's latest activity: it now comes first.
        assertEquals("Load 88213 pickup moved", rows(inbox).get(0).get(1));
        rows = openThread(main, inbox, 0);
        // Row 5 follows the three header rows and the earlier messages at 3 and 4. Its first text
        // is the sender name and its third is the typed reply.
        List<String> reply = rows(rows).get(5);
        assertEquals("Dana Miller", reply.get(0));
        assertEquals("Running 20 minutes late.", reply.get(2));
        // The delete asks for confirmation. idle lets that dialog appear, and button1 is its
        // positive button.
        shadowOf(main).clickMenuItem(R.id.action_delete);
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForInbox(main);
        // The inbox can still show its old rows at first, so the wait is on the count dropping
        // from three to two, not just on rows being present.
        waitFor(() -> find(main, MessagesFragment.class).getView().<RecyclerView>findViewById(R.id.list_view).getAdapter().getItemCount() == 2);
        inbox = find(main, MessagesFragment.class).getView().findViewById(R.id.list_view);
        // The two remaining threads keep their newest-first order.
        assertEquals(List.of("Winter driving bulletin", "Tire pressure warning"), rows(inbox).stream().map(r -> r.get(1)).toList());
        // thread returns null once the server no longer holds that subject for this ID.
        assertNull(MessageEndpoints.thread("ID-100101", "Load 88213 pickup moved"));

        // Going back while a delete is on its way leaves the inbox open.
        openThread(main, inbox, 0);
        APIRequest.getDefaultQueue().stop(); // a slow network: the answer waits
        shadowOf(main).clickMenuItem(R.id.action_delete);
        idle();
        shownView(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        // Popping the back stack right away acts like pressing back while the delete answer is
        // still held in the stopped queue.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle(); // the thread's screen slides away
        // The held delete answer only arrives after the thread screen is gone. The inbox must
        // still be the resumed screen afterwards.
        startQueueUntilEnded("deleteThread");
        assertTrue(find(main, MessagesFragment.class) != null && find(main, MessagesFragment.class).isResumed());
    }

    /** After a pop back to the inbox: the inbox once its rows are in again. */
    private static RecyclerView waitForInbox(MainActivity main) {
        // Both the thread screen and the compose screen must be gone, since either one may be the
        // screen that popped back. find returns null for a fragment that is absent.
        waitFor(() -> find(main, MessageThreadFragment.class) == null && find(main, MessagesComposeFragment.class) == null
                && find(main, MessagesFragment.class).isResumed());
        RecyclerView list = find(main, MessagesFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The inbox's compose button, then a category from the picker dialog. */
    private static MessagesComposeFragment compose(MainActivity main, String category) {
        // The inbox is loaded first, so the compose button that gets tapped belongs to a fully
        // shown inbox.
        RecyclerView inbox = openInbox(main);
        find(main, MessagesFragment.class).getView().findViewById(R.id.compose).performClick();
        MessagesComposeFragment compose = waitForFragment(main, MessagesComposeFragment.class);
        compose.getView().findViewById(R.id.container_category).performClick();
        // idle lets the category dialog show before it is read as the latest dialog.
        idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each choice whose description matches is clicked. With no match, nothing is clicked.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (category.equals(((MessagePoc) choices.getAdapter().getItem(i)).getDescription())) {
                // performItemClick needs a view, so a fresh one is built from the adapter for that
                // position.
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
            }
        }
        // Lets the dialog close and the form take the chosen category.
        idle();
        return compose;
    }

    @Test
    public void composedMessageIsSentAndShowsInTheInbox() {
        MainActivity main = signIn("driver1", "Highway#101");
        MessagesComposeFragment compose = compose(main, "Payroll");
        View form = compose.getView();
        // The e-mail field fills in from the profile after the form opens, so the test waits for
        // it to be non-empty. The phone text is trimmed before it is compared.
        waitFor(() -> ((TextView) form.findViewById(R.id.tv_choose_email)).length() > 0);
        // Contact e-mail and phone come from the profile.
        assertEquals(List.of("Payroll", "dana.miller@mail.example", "(402) 555-0101"),
                List.of(text(form, R.id.tv_choose_category), text(form, R.id.tv_choose_email), text(form, R.id.tv_choose_phone).trim()));
        ((EditText) form.findViewById(R.id.et_subject)).setText("Reefer unit alarm");
        ((EditText) form.findViewById(R.id.et_body)).setText("The reefer shows code 42.");
        shadowOf(main).clickMenuItem(R.id.menu_message_compose_action_send);
        waitForInbox(main);
        RecyclerView inbox = find(main, MessagesFragment.class).getView().findViewById(R.id.list_view);
        // The three earlier threads plus the new one give four rows.
        waitFor(() -> inbox.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Payroll", "Reefer unit alarm"), rows(inbox).get(0).subList(0, 2));
        JsonObject sent = MessageEndpoints.thread("ID-100101", "Reefer unit alarm");
        // routingType is the value the app sent for the chosen Payroll category.
        assertEquals(4, sent.get("routingType").getAsInt());
        // (?s) lets .* span line breaks. The body must start with the typed text, then contain the
        // profile e-mail and then the phone, in that order.
        assertTrue(sent.getAsJsonArray("messages").get(0).getAsJsonObject().get("body").getAsString()
                .matches("(?s)The reefer shows code 42\\..*Email: dana.miller@mail.example.*Phone: \\(402\\) 555-0101.*"));
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Opens the e-mail or phone picker from the compose form and waits for its rows. */
    private static RecyclerView picker(MainActivity main, View form, int row) {
        // row is the id of the form's tappable e-mail or phone container.
        form.findViewById(row).performClick();
        MessagesComposeContactFragment picker = waitForFragment(main, MessagesComposeContactFragment.class);
        RecyclerView list = picker.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void contactPickerChoosesAPhoneAndAddsANewEmailToTheProfile() {
        MainActivity main = signIn("driver1", "Highway#101");
        MessagesComposeFragment compose = compose(main, "Fleet Manager");
        // The picker lists the profile's phones with their types, then an add row at the end.
        RecyclerView phones = picker(main, compose.getView(), R.id.container_phone);
        assertEquals(List.of(List.of("+1 (402) 555-0101", "Mobile"), List.of("+1 (402) 555-0102", "Home"),
                List.of("Add a phone number")), rows(phones));
        // Tapping the Home number closes the picker and returns to the form.
        row(phones, 1).performClick();
        waitFor(() -> find(main, MessagesComposeContactFragment.class) == null && compose.isResumed());
        // The form shows the chosen number without the +1 that the picker lists.
        assertEquals("(402) 555-0102", text(compose.getView(), R.id.tv_choose_phone).trim());

        // There is only one address before the save, so row 1 of this picker is the add row with
        // its editable field.
        RecyclerView emails = picker(main, compose.getView(), R.id.container_email);
        ((EditText) row(emails, 1).findViewById(R.id.et_value)).setText("dana.road@mail.example");
        // The picker's button opens a dialog, and that dialog's save button commits the new
        // address.
        find(main, MessagesComposeContactFragment.class).getView().findViewById(R.id.button).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_button).performClick();
        waitFor(() -> find(main, MessagesComposeContactFragment.class) == null && compose.isResumed());
        assertEquals("dana.road@mail.example", text(compose.getView(), R.id.tv_choose_email));
        // PATCH v2/profile kept it: the picker now lists it from the profile.
        emails = picker(main, compose.getView(), R.id.container_email);
        // The new address is listed between the existing one and the add row.
        assertEquals(List.of("dana.miller@mail.example", "dana.road@mail.example", "Add an email address"),
                rows(emails).stream().map(r -> r.get(0)).toList());
    }
}
