/*
 * Tests the driver's profile and settings screens in a Robolectric app. It covers the profile list
 * and its stored copy, editing phones and e-mail, the PIN gate before payroll, and notification
 * subscriptions by push, option, e-mail and SMS. It also covers password, challenge answer and PIN
 * changes, the demo user's limits, and screens left or restored while a call is pending. Each test
 * starts from the server data restored by startFromTheSeed, signs in, and moves around by tapping
 * drawer and list rows by their texts; outcomes are checked on screen and in what ProfileEndpoints
 * records under DRIVER1. Several tests stop the request queue or the server to hold an answer
 * back, and start them again right after or in a finally block.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment;
import com.quanelio.drivewerner.fragment.profile.ChangePasswordFragment;
import com.quanelio.drivewerner.fragment.profile.CurrentPasswordFragment;
import com.quanelio.drivewerner.fragment.profile.PasswordInfoFragment;
import com.quanelio.drivewerner.fragment.settings.ManageAccountFragment;
import com.quanelio.drivewerner.fragment.settings.SettingsEmailsFragment;
import com.quanelio.drivewerner.fragment.settings.SettingsFragment;
import com.quanelio.drivewerner.fragment.settings.SettingsNotificationSettingsFragment;
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioAgreementFragment;
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioPickNumberFragment;
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioVerifyNumberFragment;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;
import com.quanelio.drivewerner.fragment.profile.ChangeProfileInfoFragment;
import com.quanelio.drivewerner.fragment.profile.ContactFragment;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.repository.profile.ProfileRepository;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.fragment.profile.PinViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubs.ProfileEndpoints;

/** Profile and settings: the profile, its edits, notification settings, SMS, password, challenge answer and PIN. */
public class ProfileTest extends AppTest {

    /**
     * This is the key under which ProfileEndpoints keeps this driver's PIN, password, contacts,
     * SMS codes and subscriptions; sign-in itself uses the user name driver1.
     */
    private static final String DRIVER1 = "driver1@company.example";

    @Before
    public void startFromTheSeed() {
        // Restores the server data before each test, so a PIN, password, answer or subscription
        // changed by one test does not carry into the next.
        ProfileEndpoints.restoreSeed();
    }

    // ------------------------------------------------------------ profile

    @Test
    public void profileShowsTheServersProfileAndKeepsItInTheTables() {
        MainActivity main = signInToMain();
        // The profile is opened here from a home tile, while other tests use the drawer row.
        tapRow(main.findViewById(R.id.hf_tiles), "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        RecyclerView list = profile.requireView().findViewById(R.id.rvProfileItems);
        DriveWernerApplication app = (DriveWernerApplication) main.getApplication();
        // The rows are read only after the session's current user has a photo, which marks that
        // the server's profile has reached the session.
        waitFor(() -> sessionProfile(app).getProfilePhoto() != null);
        // allRowTexts binds each position in turn, so rows below the screen are included.
        String shown = allRowTexts(list);
        for (String text : List.of("Dana Miller", DRIVER1, "+1 (402) 555-0101", "+1 (402) 555-0102",
                "dana.miller@mail.example", "100 Elm Street", "Alex Miller", "Pat Jordan", "Sam Lee", "Chris Young")) {
            assertTrue(text, shown.contains(text));
        }

        // A new repository reads the profile back from the database by the session's credential,
        // so this checks what was stored and not only what is shown.
        UserProfile stored = new ProfileRepository(app).retrieveProfileFromDatabase(app.getSessionManager().getCredential());
        assertEquals("ID-100101", stored.getIdentityId());
        // There are two phones and two fleet managers, matching the rows listed above.
        assertEquals(2, stored.getPhones().size());
        assertEquals(2, stored.getFleetManagers().size());
        assertEquals("Chris", stored.getTrainees().get(0).getFirstName());
    }

    /**
     * The first phone row is laid out on screen, below the photo and the user name, without scrolling;
     * on a phone's density. The photo ring takes the size its layout gives it.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void profileShowsItsPhoneRowOnScreen() {
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Profile");
        RecyclerView list = waitForFragment(main, ProfileFragment.class).requireView().findViewById(R.id.rvProfileItems);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        // Gives layout 200 ms of looper time to settle before positions are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View phone = null;
        // The loop keeps going after a match, so the last attached row holding the first phone
        // number is the one kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (allTexts(list.getChildAt(i)).contains("+1 (402) 555-0101")) {
                phone = list.getChildAt(i);
            }
        }
        // On failure the message lists every attached text.
        assertNotNull(allTexts(list), phone);
        assertTrue(phone.isShown());
        // A top above 0 means rows sit above the phone, and a bottom within the list's height
        // means the phone is in view without scrolling.
        assertTrue(phone.getBottom() + " of " + list.getHeight(), phone.getTop() > 0 && phone.getBottom() <= list.getHeight());
        View ring = list.findViewById(R.id.pprProfileRing);
        // The measured size equals the layout params, so the ring keeps the size its layout gives
        // it.
        assertEquals(ring.getLayoutParams().width, ring.getWidth());
        assertEquals(ring.getLayoutParams().height, ring.getHeight());
    }

    @Test
    public void aFleetManagerRowOpensItsDetailsWhichDialAndMail() {
        MainActivity main = signInToMain();
        // The browser and dialer are installed before the taps below start their dial and mail
        // intents.
        installBrowserAndDialer();
        tapDrawerRow(main, "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        tapRow(profile.requireView().findViewById(R.id.rvProfileItems), "Pat Jordan");
        ContactFragment contact = waitForFragment(main, ContactFragment.class);
        RecyclerView rows = contact.requireView().findViewById(R.id.recyclerview);

        // Row 1 of the contact holds the phone, and tapping it starts ACTION_DIAL with a tel URI.
        row(rows, 1).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(402) 555-0190", dial.getData().toString());
        // Row 3 holds the e-mail, and tapping it starts an intent with a mailto URI.
        row(rows, 3).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:pat.jordan@company.example", mail.getData().toString());
    }

    @Test
    public void editedPhoneAndEmailShowAfterANewStart() {
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        // button_right on the profile opens the edit screen.
        profile.requireView().findViewById(R.id.button_right).performClick();
        ChangeProfileInfoFragment edit = waitForFragment(main, ChangeProfileInfoFragment.class);
        RecyclerView rows = edit.requireView().findViewById(R.id.recyclerview);
        // Rows: title, name, the two phones, the e-mail, user name, hint. A short number is refused.
        EditText number = row(rows, 2).findViewById(R.id.etPhoneNumber);
        // Five digits are refused at once with the invalid number error, before anything is saved.
        number.setText("55501");
        assertEquals(main.getString(R.string.invalid_phone_number), String.valueOf(number.getError()));
        // Seven digits are accepted, and the profile later shows them under the phone's existing
        // area code.
        number.setText("5550177");
        ((EditText) row(rows, 4).findViewById(R.id.etValue)).setText("dana.new@mail.example");
        // With the new e-mail typed into row 4, toolbar_button_right saves both edits.
        edit.requireView().findViewById(R.id.toolbar_button_right).performClick();

        // The save leads back to a new profile fragment, so the wait is for one other than the
        // first.
        waitForFragment(main, ProfileFragment.class, f -> f != profile);

        // A new start (as CoreShellTest's restartApp: prefs and database stay, the session goes):
        // the user signs in again (this device skips the question) and opens the profile.
        ((DriveWernerApplication) main.getApplication()).onCreate();
        LoginActivity login = startSignIn("driver1", "Highway#101");
        // A started activity shows that sign-in got past the question.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The activity that login started is built from its intent and set up.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        tapDrawerRow(again, "Profile");
        String shown = allRowTexts(waitForFragment(again, ProfileFragment.class).requireView().findViewById(R.id.rvProfileItems));
        // The new number, the untouched second phone and the new e-mail all show after the fresh
        // sign-in, so the edits were saved.
        for (String text : List.of("+1 (402) 555-0177", "+1 (402) 555-0102", "dana.new@mail.example")) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The replaced values are gone from the list.
        for (String replaced : List.of("+1 (402) 555-0101", "dana.miller@mail.example")) {
            assertTrue(replaced + " in " + shown, !shown.contains(replaced));
        }
    }

    // ------------------------------------------------------------ PIN

    @Test
    public void payrollAsksForThePinAndAWrongOneShowsTheServersWord() {
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Payroll");
        // Payroll opens the PIN screen first.
        PinViewFragment pin = waitForFragment(main, PinViewFragment.class);

        // Typing the four digits submits a wrong PIN, with no button press.
        typePin(pin, "1357");
        // PIN errors come as dialog fragments, so they are read with dialogFragmentText rather
        // than alertText.
        waitFor(() -> dialogFragmentText(main).contains("incorrect"));
        // The dialog is dismissed before the next try, so the next wait sees only the new one.
        dismissDialogFragments(main);
        typePin(pin, "1357");
        waitFor(() -> dialogFragmentText(main).contains("incorrect"));
        dismissDialogFragments(main);
        typePin(pin, "1357");
        waitFor(() -> dialogFragmentText(main).contains("incorrect"));
        dismissDialogFragments(main);
        // The fourth wrong try: the server locks the PIN and the app shows its message.
        typePin(pin, "2468");
        waitFor(() -> dialogFragmentText(main).contains("locked"));
        // Payroll stays closed.
        assertEquals(null, visible(main, PayRollFragment.class));
    }

    @Test
    public void theRightPinOpensPayroll() {
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Payroll");
        // The right PIN opens payroll straight away.
        typePin(waitForFragment(main, PinViewFragment.class), "2468");
        waitForFragment(main, PayRollFragment.class);
    }

    @Test
    public void forgotPinAnswersTheQuestionAndSetsANewPin() {
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Payroll");
        PinViewFragment verify = waitForFragment(main, PinViewFragment.class);
        // forgotPinBtn leads to the challenge question.
        verify.requireView().findViewById(R.id.forgotPinBtn).performClick();
        ChallengeQuestionFragment question = waitForFragment(main, ChallengeQuestionFragment.class);
        ((TextInputLayout) question.requireView().findViewById(R.id.etAnswer)).getEditText().setText("omaha");
        // The answer was typed in lowercase and is still accepted.
        question.requireView().findViewById(R.id.button_right).performClick();

        // Each PIN step is a new PinViewFragment, so the wait picks one other than the verify
        // screen.
        PinViewFragment newPin = waitForFragment(main, PinViewFragment.class, f -> f != verify);
        typePin(newPin, "9753");
        // The confirm step is a third instance, distinct from both earlier ones.
        PinViewFragment confirm = waitForFragment(main, PinViewFragment.class, f -> f != verify && f != newPin);
        typePin(confirm, "9753");
        // Matching PINs end in a plain alert, which is read with alertText.
        waitFor(() -> alertText().contains("updated"));
        // The server now holds the new PIN.
        assertEquals("9753", ProfileEndpoints.pin(DRIVER1));
        clickAlertOk();
        // After OK the flow goes on into payroll, where it started.
        waitForFragment(main, PayRollFragment.class);
    }


    // ------------------------------------------------------------ settings and notifications

    @Test
    public void settingsListTheSubscriptionsByGroup() {
        MainActivity main = signInToMain();
        SettingsFragment settings = openSettings(main);
        RecyclerView list = settings.requireView().findViewById(R.id.recyclerView);
        // More than one item means the subscriptions have arrived below the first row.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        String shown = allRowTexts(list);
        // (?s) lets . match new lines, so the pattern checks the order of the names across all
        // rows: Manage Account, the In-App group with its two subscriptions, then the In-Cab group
        // with its one.
        assertTrue(shown, shown.matches("(?s)Manage Account.*In-App.*Load Assignments.*Pay Statements.*In-Cab.*Fleet Manager Messages.*"));
    }

    /** The settings, closed in the background and restored from their saved state, keep each subscription under its group. */
    @Test
    public void restoredSettingsKeepTheSubscriptionsInTheirGroups() {
        ActivityController<MainActivity> main = signIn("driver1", "Highway#101", "Omaha", false);
        RecyclerView before = openSettings(main.get()).requireView().findViewById(R.id.recyclerView);
        // Waits for the last group, so the saved state holds the full list.
        waitFor(() -> allRowTexts(before).contains("In-Cab"));
        MainActivity restored = restoredOnASlowNetwork(main); // the restored list shows until the server answers
        String shown = allRowTexts(waitForFragment(restored, SettingsFragment.class).requireView().findViewById(R.id.recyclerView));
        // The queue is started only after reading, so the checked list is the restored one.
        APIRequest.getDefaultQueue().start();
        assertTrue(shown, shown.matches("(?s)Manage Account.*In-App.*Load Assignments.*Pay Statements.*In-Cab.*Fleet Manager Messages.*"));
    }

    @Test
    @Config(qualifiers = "h900dp") // every row on screen
    public void switchingPushAndAnOptionSubscribesAndShowsWhenOpenedAgain() {
        MainActivity main = signInToMain();
        SettingsNotificationSettingsFragment detail = openSubscription(main, "Load Assignments");
        RecyclerView list = detail.requireView().findViewById(R.id.RecyclerView_Settings);
        // Turning push on adds one subscription entry for load assignments.
        switchOf(list, "Push Notifications").setChecked(true);
        waitFor(() -> ProfileEndpoints.subscribed(DRIVER1, "LOAD_ASSIGNED").size() == 1);
        // The sleeper option adds a filter entry next to the push entry.
        switchOf(list, "sleeper").setChecked(true);
        waitFor(() -> ProfileEndpoints.subscribed(DRIVER1, "LOAD_ASSIGNED").contains("filter:SLEEPER"));
        // The push entry comes first, ahead of the filter.
        assertTrue(ProfileEndpoints.subscribed(DRIVER1, "LOAD_ASSIGNED").get(0).startsWith("gcm_direct:"));

        // Pops every back stack entry, so settings is no longer visible and openSubscription opens
        // it afresh.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        SettingsNotificationSettingsFragment again = openSubscription(main, "Load Assignments");
        RecyclerView shown = again.requireView().findViewById(R.id.RecyclerView_Settings);
        // Both switches come back on from the server's state.
        assertTrue(switchOf(shown, "Push Notifications").isChecked());
        assertTrue(switchOf(shown, "sleeper").isChecked());

        switchOf(shown, "Push Notifications").setChecked(false);
        // Turning push off removes every entry, the filter included.
        waitFor(() -> ProfileEndpoints.subscribed(DRIVER1, "LOAD_ASSIGNED").isEmpty());
    }

    @Test
    public void emailCheckboxesUnsubscribeAndANewAddressSubscribes() {
        MainActivity main = signInToMain();
        SettingsNotificationSettingsFragment detail = openSubscription(main, "Pay Statements");
        RecyclerView list = detail.requireView().findViewById(R.id.RecyclerView_Settings);
        // The Sending to line names the address the subscription goes to, so the screen has its
        // data.
        waitFor(() -> allTexts(list).contains("Sending to dana.miller@mail.example"));
        tapRow(list, "Email Notifications");
        SettingsEmailsFragment emails = waitForFragment(main, SettingsEmailsFragment.class);
        ViewGroup boxes = emails.requireView().findViewById(R.id.ll_email_list);
        // One address is listed, and it is checked because it is subscribed.
        waitFor(() -> boxes.getChildCount() == 1);
        CheckBox box = boxes.getChildAt(0).findViewById(R.id.cb_checkbox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Unchecking the address unsubscribes it, which leaves no entries.
        waitFor(() -> ProfileEndpoints.subscribed(DRIVER1, "PAY_STATEMENT").isEmpty());

        ((EditText) emails.requireView().findViewById(R.id.et_new_email)).setText("dana.work@mail.example");
        // Saving a new address adds it to the driver's contacts and subscribes it.
        emails.requireView().findViewById(R.id.b_save_email).performClick();
        waitFor(() -> boxes.getChildCount() == 2);
        // Only the new address is subscribed; the unchecked one stays off.
        assertEquals(List.of("email:dana.work@mail.example"), ProfileEndpoints.subscribed(DRIVER1, "PAY_STATEMENT"));
        assertTrue(ProfileEndpoints.contacts(DRIVER1).contains("dana.work@mail.example"));
        assertTrue(((CheckBox) boxes.getChildAt(1).findViewById(R.id.cb_checkbox)).isChecked());
        // The rows are rebuilt with the address unchecked earlier still unchecked.
        assertFalse(((CheckBox) boxes.getChildAt(0).findViewById(R.id.cb_checkbox)).isChecked());
    }

    /** Leaving the app while the email addresses load lists them on return; leaving the screen while an uncheck is sent is safe. */
    @Test
    public void emailAddressesShowWhenTheAppComesBackWhileTheyLoaded() {
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        MainActivity main = app.get();
        RecyclerView list = openSubscription(main, "Pay Statements").requireView().findViewById(R.id.RecyclerView_Settings);
        waitFor(() -> allTexts(list).contains("Sending to dana.miller@mail.example"));
        APIRequest.getDefaultQueue().stop(); // a slow network: the profile's answer waits
        // The e-mail screen is opened while the queue holds its answer.
        tapRow(list, "Email Notifications");
        SettingsEmailsFragment emails = waitForFragment(main, SettingsEmailsFragment.class);
        // The activity pauses and resumes while the answer with the addresses is still held.
        app.pause().resume();
        // The held answer is let through after the screen has resumed.
        APIRequest.getDefaultQueue().start();
        ViewGroup boxes = emails.requireView().findViewById(R.id.ll_email_list);
        // The one address shows even though its answer came after the pause.
        waitFor(() -> boxes.getChildCount() == 1);

        // An uncheck still on its way when the driver goes back, and failing then, goes with the screen.
        APIRequest.getDefaultQueue().stop();
        shownView(boxes.getChildAt(0).findViewById(R.id.cb_checkbox)).performClick();
        // The driver goes back before the uncheck's call is sent.
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen slides away
        server.stop(); // no connection
        try {
            // The held unsubscribe now runs with no server, so its failure is handled after the
            // screen is gone.
            startQueueUntilEnded("notification/unsubscribe");
        } finally {
            startServer();
        }
        // The e-mail screen does not come back after the failure.
        assertNull(visible(main, SettingsEmailsFragment.class));
    }

    @Test
    public void smsEnrollmentFromTheNotificationSettings() {
        MainActivity main = signInToMain();
        SettingsNotificationSettingsFragment detail = openSubscription(main, "Load Assignments");
        RecyclerView list = detail.requireView().findViewById(R.id.RecyclerView_Settings);
        // With no SMS enrollment yet, turning Text Messages on asks to register a phone number
        // first.
        switchOf(list, "Text Messages").setChecked(true);
        waitFor(() -> alertText().contains("Register your phone number"));
        // OK leads into the enrollment: the agreement, the number choice, then the code.
        clickAlertOk();

        TwilioAgreementFragment agreement = waitForFragment(main, TwilioAgreementFragment.class);
        // The agreement's text arrives after the screen opens.
        waitFor(() -> allTexts(agreement.requireView()).contains("Reply STOP"));
        // bt_right accepts the agreement.
        agreement.requireView().findViewById(R.id.bt_right).performClick();
        TwilioPickNumberFragment pick = waitForFragment(main, TwilioPickNumberFragment.class);
        ViewGroup numbers = pick.requireView().findViewById(R.id.ll_phone_row_items);
        assertTrue(allTexts(numbers).contains("+1 (402) 555-0101"));
        // The first row is the profile's first phone.
        numbers.getChildAt(0).performClick();
        // bt_right on the pick screen sends the chosen number and moves on to verification.
        pick.requireView().findViewById(R.id.bt_right).performClick();

        TwilioVerifyNumberFragment verify = waitForFragment(main, TwilioVerifyNumberFragment.class);
        // The code the server issued first is kept, to be tried after a resend.
        String first = ProfileEndpoints.smsCode(DRIVER1);
        // The resend button sits inside ll_resend_button, so it is found from there.
        verify.requireView().findViewById(R.id.ll_resend_button).findViewById(R.id.bt_right).performClick();
        // A resend replaces the code, so the first code no longer matches.
        waitFor(() -> !first.equals(ProfileEndpoints.smsCode(DRIVER1)));
        ((EditText) verify.requireView().findViewById(R.id.et_enter_verification_code)).setText(first);
        // The old code is refused as incorrect.
        verify.requireView().findViewById(R.id.bt_next).performClick();
        waitFor(() -> alertText().contains("incorrect"));
        clickAlertOk();
        ((EditText) verify.requireView().findViewById(R.id.et_enter_verification_code)).setText(ProfileEndpoints.smsCode(DRIVER1));
        // The current code is entered next.
        verify.requireView().findViewById(R.id.bt_next).performClick();
        // Verification clears the server's pending code and closes the verify screen.
        waitFor(() -> ProfileEndpoints.smsCode(DRIVER1) == null && visible(main, TwilioVerifyNumberFragment.class) == null);
        // The flow returns to the notification settings it started from.
        waitForFragment(main, SettingsNotificationSettingsFragment.class);

        main.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView rows = openSubscription(main, "Load Assignments").requireView().findViewById(R.id.RecyclerView_Settings);
        // Now that the driver is enrolled, the switch subscribes by SMS directly, with no register
        // alert.
        switchOf(rows, "Text Messages").setChecked(true);
        waitFor(() -> ProfileEndpoints.subscribed(DRIVER1, "LOAD_ASSIGNED").contains("sms"));
        // The Sending to line names the enrolled number.
        waitFor(() -> allTexts(rows).contains("Sending to +1 (402) 555-0101"));
    }

    @Test
    public void smsEnrollmentOfANewNumberFromManageAccount() {
        MainActivity main = signInToMain();
        ManageAccountFragment account = openManageAccount(main);
        RecyclerView rows = account.requireView().findViewById(R.id.recyclerView);
        // With no registration yet, the SMS row offers setup.
        waitFor(() -> allRowTexts(rows).contains("Not registered, tap to set up"));
        tapRow(rows, "Text message (SMS)");
        TwilioAgreementFragment agreement = waitForFragment(main, TwilioAgreementFragment.class);
        waitFor(() -> allTexts(agreement.requireView()).contains("Reply STOP"));
        agreement.requireView().findViewById(R.id.bt_right).performClick();
        TwilioPickNumberFragment pick = waitForFragment(main, TwilioPickNumberFragment.class);
        ViewGroup numbers = pick.requireView().findViewById(R.id.ll_phone_row_items);
        // The last row of the pick screen is the one for typing a new number.
        View typed = numbers.getChildAt(numbers.getChildCount() - 1);
        // rb_row selects that row before a number is typed into it.
        typed.findViewById(R.id.rb_row).performClick();
        ((EditText) typed.findViewById(R.id.et_phone_number)).setText("(531) 555-0144");
        // The typed number is sent for verification.
        pick.requireView().findViewById(R.id.bt_right).performClick();

        TwilioVerifyNumberFragment verify = waitForFragment(main, TwilioVerifyNumberFragment.class);
        ((EditText) verify.requireView().findViewById(R.id.et_enter_verification_code)).setText(ProfileEndpoints.smsCode(DRIVER1));
        // The code the server issued for the typed number is entered.
        verify.requireView().findViewById(R.id.bt_next).performClick();
        waitFor(() -> visible(main, TwilioVerifyNumberFragment.class) == null);
        // The typed number joins the contacts with the +1 country code in front.
        assertTrue(ProfileEndpoints.contacts(DRIVER1).contains("+1 (531) 555-0144"));

        main.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView again = openManageAccount(main).requireView().findViewById(R.id.recyclerView);
        // Reopened, Manage Account reports SMS as registered with that number.
        waitFor(() -> allRowTexts(again).contains("Registered with +1 (531) 555-0144"));
    }

    // ------------------------------------------------------------ password and challenge answer

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() {
        MainActivity main = signInToMain();
        tapRow(openManageAccount(main).requireView().findViewById(R.id.recyclerView), "Change password");
        CurrentPasswordFragment current = waitForFragment(main, CurrentPasswordFragment.class);
        EditTextWithShowLayout currentField = current.requireView().findViewById(R.id.etCurrentPassword);
        // A wrong current password is refused before the new-password screen opens.
        currentField.setText("Highway#100");
        current.requireView().findViewById(R.id.btContinue).performClick();
        waitFor(() -> alertText().contains("incorrect"));
        clickAlertOk();
        currentField.setText("Highway#101");
        current.requireView().findViewById(R.id.btContinue).performClick();

        ChangePasswordFragment change = waitForFragment(main, ChangePasswordFragment.class);
        // The app's rules (checked before sending), then the server's: the new one must differ.
        setNewPassword(change, "interstate80");
        waitFor(() -> alertText().contains("An uppercase letter is required."));
        clickAlertOk();
        // The current password passes the app's rules, but the server refuses it as unchanged.
        setNewPassword(change, "Highway#101");
        waitFor(() -> alertText().contains("must differ"));
        clickAlertOk();
        // Neither refused attempt changed the stored password.
        assertEquals("Highway#101", ProfileEndpoints.password(DRIVER1));
        ((EditText) change.requireView().findViewById(R.id.tietNewPassword)).setText("Interstate80");
        ((EditText) change.requireView().findViewById(R.id.tietConfirmPassword)).setText("Interstate80");
        // These are the same steps as setNewPassword, with a password that meets both sets of
        // rules.
        change.requireView().findViewById(R.id.bSave).performClick();
        waitFor(() -> alertText().contains("changed"));
        clickAlertOk();
        // Both screens close after the change.
        waitFor(() -> visible(main, ChangePasswordFragment.class) == null && visible(main, CurrentPasswordFragment.class) == null);

        // Only the new password gets through sign-in now.
        assertEquals("success", signInOutcome("driver1", "Interstate80"));
        assertTrue(signInOutcome("driver1", "Highway#101").contains("incorrect"));
    }

    @Test
    public void backFromThePasswordRulesShowsTheNewPasswordScreen() {
        MainActivity main = signInToMain();
        tapRow(openManageAccount(main).requireView().findViewById(R.id.recyclerView), "Change password");
        CurrentPasswordFragment current = waitForFragment(main, CurrentPasswordFragment.class);
        ((EditTextWithShowLayout) current.requireView().findViewById(R.id.etCurrentPassword)).setText("Highway#101");
        current.requireView().findViewById(R.id.btContinue).performClick();
        ChangePasswordFragment change = waitForFragment(main, ChangePasswordFragment.class);
        // The info action is in the toolbar menu and is added after the screen shows.
        waitFor(() -> change.requireView().findViewById(R.id.action_password_info) != null);
        shownView(change.requireView().findViewById(R.id.action_password_info)).performClick();
        waitForFragment(main, PasswordInfoFragment.class);

        // Back from the rules returns to the new-password screen with its field visible.
        main.onBackPressed();
        assertTrue(waitForFragment(main, ChangePasswordFragment.class).requireView().findViewById(R.id.tietNewPassword).isShown());
    }

    @Test
    public void changedChallengeAnswerIsAskedAtTheNextSignIn() {
        MainActivity main = signInToMain();
        tapRow(openManageAccount(main).requireView().findViewById(R.id.recyclerView), "Change challenge question");
        ChallengeQuestionFragment question = waitForFragment(main, ChallengeQuestionFragment.class);
        // The screen shows the question the driver has set.
        assertTrue(allTexts(question.requireView()).contains("In what city were you born?"));
        ((TextInputLayout) question.requireView().findViewById(R.id.etAnswer)).getEditText().setText("Lincoln");
        // The new answer is saved.
        question.requireView().findViewById(R.id.button_right).performClick();
        waitFor(() -> alertText().contains("changed"));
        clickAlertOk();

        // Signing in on another device: this one keeps a mark that skips the question.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("challenge_question_" + DRIVER1).commit();
        // With that preference removed, this sign-in asks the question.
        LoginActivity login = startSignIn("driver1", "Highway#101");
        // The former answer is now refused.
        answer(login, "Omaha");
        waitFor(() -> alertText().contains("incorrect"));
        clickAlertOk();
        // The new answer, typed in lowercase, is accepted.
        answer(login, "lincoln");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The sign-in goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ PIN from Manage Account, demo user

    @Test
    public void pinIsChangedFromManageAccountAfterTheOldOneAndAConfirmation() {
        MainActivity main = signInToMain();
        ManageAccountFragment account = openManageAccount(main);
        tapRow(account.requireView().findViewById(R.id.recyclerView), "PIN");
        PinViewFragment verify = waitForFragment(main, PinViewFragment.class);
        // The current PIN unlocks the change.
        typePin(verify, "2468");
        PinViewFragment newPin = waitForFragment(main, PinViewFragment.class, f -> f != verify);
        typePin(newPin, "1122");
        PinViewFragment confirm = waitForFragment(main, PinViewFragment.class, f -> f != verify && f != newPin);
        // A confirmation that differs from the new PIN gets the did not match dialog.
        typePin(confirm, "1212");
        waitFor(() -> dialogFragmentText(main).contains("did not match"));
        dismissDialogFragments(main);
        // The retry is typed into the same confirm screen.
        typePin(confirm, "1122");
        waitFor(() -> alertText().contains("updated"));
        // The server now holds the new PIN.
        assertEquals("1122", ProfileEndpoints.pin(DRIVER1));
        clickAlertOk();
        waitFor(() -> visible(main, PinViewFragment.class) == null);
        // The flow returns to the same Manage Account instance it started from.
        assertEquals(account, visible(main, ManageAccountFragment.class));
    }

    @Test
    public void aUserWithoutPinAnswersTheQuestionAndCreatesOneAtThePayrollGate() {
        // With no PIN on the server, the payroll gate asks the question first.
        ProfileEndpoints.removePin(DRIVER1);
        MainActivity main = signInToMain();
        tapDrawerRow(main, "Payroll");
        ChallengeQuestionFragment question = waitForFragment(main, ChallengeQuestionFragment.class);
        ((TextInputLayout) question.requireView().findViewById(R.id.etAnswer)).getEditText().setText("Omaha");
        // The correct answer is submitted here and opens the new-PIN step.
        question.requireView().findViewById(R.id.button_right).performClick();
        PinViewFragment newPin = waitForFragment(main, PinViewFragment.class);
        // A PIN with a letter is typed first, and the valid one is typed into the same screen
        // after it.
        typePin(newPin, "12a4");
        typePin(newPin, "8642");
        PinViewFragment confirm = waitForFragment(main, PinViewFragment.class, f -> f != newPin);
        typePin(confirm, "8642");
        // The final alert reports the PIN as created rather than updated.
        waitFor(() -> alertText().contains("created"));
        assertEquals("8642", ProfileEndpoints.pin(DRIVER1));
        clickAlertOk();
        // Payroll opens after OK.
        waitForFragment(main, PayRollFragment.class);
    }

    @Test
    public void theDemoUserIsKeptOutOfPasswordQuestionAndPin() {
        // The demo user signs in and answers its own question.
        LoginActivity login = startSignIn("demo_driver", "Demo#404");
        answer(login, "Kenworth");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ManageAccountFragment account = openManageAccount(main);
        for (String row : List.of("Change password", "Change challenge question", "PIN")) {
            // Each row is tapped in turn and refused with the demo user alert.
            tapRow(account.requireView().findViewById(R.id.recyclerView), row);
            waitFor(() -> alertText().contains("As a demo user you are not allowed"));
            clickAlertOk();
        }
        // None of the three screens opened.
        assertEquals(null, visible(main, CurrentPasswordFragment.class));
        assertEquals(null, visible(main, ChallengeQuestionFragment.class));
        assertEquals(null, visible(main, PinViewFragment.class));
    }

    // ------------------------------------------------------------ helpers

    static SettingsFragment openSettings(MainActivity main) {
        // Settings is opened from the drawer.
        tapDrawerRow(main, "Settings");
        return waitForFragment(main, SettingsFragment.class);
    }

    static ManageAccountFragment openManageAccount(MainActivity main) {
        SettingsFragment settings = openSettings(main);
        // Manage Account is a row of the settings list.
        tapRow(settings.requireView().findViewById(R.id.recyclerView), "Manage Account");
        return waitForFragment(main, ManageAccountFragment.class);
    }

    static SettingsNotificationSettingsFragment openSubscription(MainActivity main, String name) {
        // Settings already on screen are reused, so another settings screen is not pushed onto the
        // back stack.
        SettingsFragment settings = visible(main, SettingsFragment.class) != null ? visible(main, SettingsFragment.class) : openSettings(main);
        RecyclerView list = settings.requireView().findViewById(R.id.recyclerView);
        waitFor(() -> allRowTexts(list).contains(name));
        // A one-element array lets the lambda hand the opened fragment back.
        SettingsNotificationSettingsFragment[] opened = new SettingsNotificationSettingsFragment[1];
        waitFor(() -> {
            tapRow(list, name); // a tap does nothing until the SMS enrollment has arrived
            // The tap is repeated on each try until the fragment is visible.
            opened[0] = visible(main, SettingsNotificationSettingsFragment.class);
            return opened[0] != null;
        });
        return opened[0];
    }

    /**
     * The switch of the shown row whose texts contain this text. Rows are not scrolled: a rebound
     * switch row reports its old state as a toggle.
     */
    static Switch switchOf(RecyclerView list, String text) {
        // A one-element array lets the lambda return the switch it found.
        Switch[] found = new Switch[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The row must hold both the text and a switch_value, so other rows that mention
                // the text are passed over.
                if (allTexts(row).contains(text) && row.findViewById(R.id.switch_value) != null) {
                    found[0] = row.findViewById(R.id.switch_value);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void setNewPassword(ChangePasswordFragment change, String password) {
        ((EditText) change.requireView().findViewById(R.id.tietNewPassword)).setText(password);
        ((EditText) change.requireView().findViewById(R.id.tietConfirmPassword)).setText(password);
        change.requireView().findViewById(R.id.bSave).performClick();
    }

    /** Signs in on a new login screen up to the challenge question. */
    static LoginActivity startSignIn(String user, String password) {
        // setup runs the activity up to resumed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        // Sign-in is accepted when a dialog with positive_button shows, and that dialog is the
        // EULA.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        // Accepting the EULA leads on to the challenge question.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        return login;
    }

    static void answer(LoginActivity login, String answer) {
        // The answer field exists only once the question screen is shown.
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText(answer);
        login.findViewById(R.id.button_right).performClick();
    }

    /** "success" when the password reaches the EULA, else the login alert's text. */
    static String signInOutcome(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        // Waits for either the EULA's button or an alert with some text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null || !alertText().isBlank()));
        // The EULA's button means the password was accepted.
        return ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null ? "success" : alertText();
    }

    static UserProfile sessionProfile(DriveWernerApplication app) {
        try {
            // getCurrentUser throws a checked SQLException, and rethrowing it as AssertionError
            // lets lambdas and tests call this without a try.
            return app.getSessionManager().getCurrentUser();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of all rows of the list, each bound in turn. */
    static String allRowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Loops over adapter positions rather than attached children, so every row is included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(allTexts(row(list, i)));
        }
        return out.toString();
    }

    /** Taps the drawer row that shows this text. */
    static void tapDrawerRow(MainActivity main, String text) {
        tapRow(main.findViewById(R.id.drawerListView), text);
    }

    /** Taps the first row of the list that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        // The list may still be refilled (the drawer after its menu arrives): look again until a row shows the text.
        waitFor(() -> {
            // A null adapter counts as no rows and is checked again on the next try.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // A row that never lays out is skipped.
                View row = rowOrNull(list, i);
                if (row != null && allTexts(row).contains(text)) {
                    row.performClick();
                    // A second of looper time lets the screen change set off by the click settle
                    // before the caller goes on.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    return true;
                }
            }
            return false;
        });
    }

    /** The row at that position after a few frames of layout, or null. */
    static View rowOrNull(RecyclerView list, int position) {
        // Scrolls first so the row at that position gets bound.
        list.scrollToPosition(position);
        // This allows up to 25 frames of 20 ms each, 500 ms of looper time in all.
        for (int frame = 0; frame < 25; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        // Returns null when no holder appears for that position within those frames.
        return null;
    }

    static void typePin(Fragment pinView, String pin) {
        EditText field = pinView.requireView().findViewById(R.id.etPin);
        // Setting the text is enough to submit, with no button pressed.
        field.setText(pin);
        // Lets the PIN check start on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of all TextViews under the view, joined by new lines. */
    static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        // Buttons and edit texts are TextViews too, so their texts count; each text ends with a
        // new line, so a row with texts A and B gives "A\nB\n".
        if (view instanceof TextView text) {
            out.append(text.getText()).append('\n');
        }
        // Children are walked depth first, in their order in the group.
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(allTexts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the dialog fragments (SimpleMessageDialogFragment) now shown. */
    static String dialogFragmentText(MainActivity main) {
        StringBuilder out = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog is showing are read.
            if (f instanceof DialogFragment d && d.getDialog() != null && d.getDialog().isShowing()) {
                out.append(allTexts(d.getDialog().getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    static void dismissDialogFragments(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment d) {
                // dismissAllowingStateLoss works even after the activity's state has been saved.
                d.dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the latest plain dialog (AlertDialogUtils), "" when none is showing. */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty string for no dialog lets contains checks inside waits simply return false.
        return dialog == null || !dialog.isShowing() ? "" : allTexts(dialog.getWindow().getDecorView());
    }

    static void clickAlertOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Requires the androidx AlertDialog, whose getButton gives the positive button.
        assertTrue(dialog instanceof AlertDialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the follow-up to the click run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaving the app while the SMS agreement loads shows its text on return. */
    @Test
    public void smsAgreementShowsItsTextWhenTheAppComesBackWhileItLoaded() {
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        MainActivity main = app.get();
        RecyclerView list = openSubscription(main, "Load Assignments").requireView().findViewById(R.id.RecyclerView_Settings);
        // With no enrollment, turning Text Messages on asks to register first.
        shownView(switchOf(list, "Text Messages")).setChecked(true);
        waitFor(() -> alertText().contains("Register your phone number"));
        shownView(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Runs main-looper tasks one at a time until the agreement fragment is added, so the pause
        // comes before its text is handled.
        while (main.getSupportFragmentManager().getFragments().stream().noneMatch(TwilioAgreementFragment.class::isInstance)) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the screen's opening, not to its answer
        }
        // The activity pauses and resumes while the agreement's text is still pending.
        app.pause().resume();
        TwilioAgreementFragment agreement = waitForFragment(main, TwilioAgreementFragment.class);
        // The text still shows after the return.
        waitFor(() -> allTexts(agreement.requireView()).contains("Reply STOP"));
    }

    /** A save cut short by leaving the app leaves the Save button working on return. */
    @Test
    public void saveChangesThePasswordAfterTheAppWasLeftDuringAnEarlierSave() {
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        MainActivity main = app.get();
        tapRow(openManageAccount(main).requireView().findViewById(R.id.recyclerView), "Change password");
        CurrentPasswordFragment current = waitForFragment(main, CurrentPasswordFragment.class);
        ((EditTextWithShowLayout) shownView(current.requireView().findViewById(R.id.etCurrentPassword))).setText("Highway#101");
        shownView(current.requireView().findViewById(R.id.btContinue)).performClick();
        View change = waitForFragment(main, ChangePasswordFragment.class).requireView();
        ((EditText) shownView(change.findViewById(R.id.tietNewPassword))).setText("Interstate80");
        ((EditText) shownView(change.findViewById(R.id.tietConfirmPassword))).setText("Interstate80");
        // The first save is sent.
        shownView(change.findViewById(R.id.bSave)).performClick();
        app.pause().resume(); // the driver leaves the app and comes back before the answer
        ((EditText) shownView(change.findViewById(R.id.tietNewPassword))).setText("Interstate81");
        ((EditText) shownView(change.findViewById(R.id.tietConfirmPassword))).setText("Interstate81");
        // The second password is typed over the first, and Save still works after the return.
        shownView(change.findViewById(R.id.bSave)).performClick();
        waitFor(() -> alertText().contains("changed"));
        // The server ends with the second password.
        assertEquals("Interstate81", ProfileEndpoints.password(DRIVER1));
    }
}
