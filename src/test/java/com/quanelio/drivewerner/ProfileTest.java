package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment;
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment;
import com.quanelio.drivewerner.fragment.profile.ChangeProfileInfoFragment;
import com.quanelio.drivewerner.fragment.profile.ContactFragment;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.repository.profile.ProfileRepository;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.fragment.profile.PinViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import stubs.ProfileEndpoints;

/** Profile and settings: the profile, its edits, notification settings, SMS, password, challenge answer and PIN. */
public class ProfileTest extends AppTest {

    private static final String DRIVER1 = "driver1@company.example";

    @Before
    public void startFromTheSeed() {
        ProfileEndpoints.restoreSeed();
    }

    // ------------------------------------------------------------ profile

    @Test
    public void profileShowsTheServersProfileAndKeepsItInTheTables() {
        MainActivity main = MainScreenTest.signInToMain();
        tapRow(main.findViewById(R.id.hf_tiles), "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        RecyclerView list = profile.requireView().findViewById(R.id.rvProfileItems);
        DriveWernerApplication app = (DriveWernerApplication) main.getApplication();
        waitFor(() -> sessionProfile(app).getProfilePhoto() != null);
        String shown = allRowTexts(list);
        for (String text : List.of("Dana Miller", DRIVER1, "+1 (402) 555-0101", "+1 (402) 555-0102",
                "dana.miller@mail.example", "100 Elm Street", "Alex Miller", "Pat Jordan", "Sam Lee", "Chris Young")) {
            assertTrue(text, shown.contains(text));
        }

        UserProfile stored = new ProfileRepository(app).retrieveProfileFromDatabase(app.getSessionManager().getCredential());
        assertEquals("ID-100101", stored.getIdentityId());
        assertEquals(2, stored.getPhones().size());
        assertEquals(2, stored.getFleetManagers().size());
        assertEquals("Chris", stored.getTrainees().get(0).getFirstName());
    }

    @Test
    public void aFleetManagerRowOpensItsDetailsWhichDialAndMail() {
        MainActivity main = MainScreenTest.signInToMain();
        Application app = main.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), new ResolveInfo());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), new ResolveInfo());
        tapDrawerRow(main, "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        tapRow(profile.requireView().findViewById(R.id.rvProfileItems), "Pat Jordan");
        ContactFragment contact = waitForFragment(main, ContactFragment.class);
        RecyclerView rows = contact.requireView().findViewById(R.id.recyclerview);

        row(rows, 1).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(402) 555-0190", dial.getData().toString());
        row(rows, 3).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:pat.jordan@company.example", mail.getData().toString());
    }

    @Test
    public void editedPhoneAndEmailAreSentAndShownAfterANewStart() {
        MainActivity main = MainScreenTest.signInToMain();
        tapDrawerRow(main, "Profile");
        ProfileFragment profile = waitForFragment(main, ProfileFragment.class);
        profile.requireView().findViewById(R.id.button_right).performClick();
        ChangeProfileInfoFragment edit = waitForFragment(main, ChangeProfileInfoFragment.class);
        RecyclerView rows = edit.requireView().findViewById(R.id.recyclerview);
        // Rows: title, name, the two phones, the e-mail, user name, hint.
        ((EditText) row(rows, 2).findViewById(R.id.etPhoneNumber)).setText("5550177");
        ((EditText) row(rows, 4).findViewById(R.id.etValue)).setText("dana.new@mail.example");
        edit.requireView().findViewById(R.id.toolbar_button_right).performClick();

        waitForFragment(main, ProfileFragment.class, f -> f != profile);
        assertEquals(List.of("+1 (402) 555-0177", "+1 (402) 555-0102", "dana.new@mail.example"),
                ProfileEndpoints.contacts(DRIVER1));

        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        tapDrawerRow(again, "Profile");
        ProfileFragment shown = waitForFragment(again, ProfileFragment.class);
        RecyclerView list = shown.requireView().findViewById(R.id.rvProfileItems);
        waitFor(() -> allRowTexts(list).contains("555-0177"));
        assertTrue(allRowTexts(list).contains("dana.new@mail.example"));
    }

    // ------------------------------------------------------------ PIN

    @Test
    public void payrollAsksForThePinAndAWrongOneShowsTheServersWord() {
        MainActivity main = MainScreenTest.signInToMain();
        tapDrawerRow(main, "Payroll");
        PinViewFragment pin = waitForFragment(main, PinViewFragment.class);

        typePin(pin, "1357");
        waitFor(() -> dialogFragmentText(main).contains("incorrect"));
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
        assertEquals(null, visible(main, PayRollFragment.class));
    }

    @Test
    public void theRightPinOpensPayroll() {
        MainActivity main = MainScreenTest.signInToMain();
        tapDrawerRow(main, "Payroll");
        typePin(waitForFragment(main, PinViewFragment.class), "2468");
        waitForFragment(main, PayRollFragment.class);
    }

    @Test
    public void forgotPinAnswersTheQuestionAndSetsANewPin() {
        MainActivity main = MainScreenTest.signInToMain();
        tapDrawerRow(main, "Payroll");
        PinViewFragment verify = waitForFragment(main, PinViewFragment.class);
        verify.requireView().findViewById(R.id.forgotPinBtn).performClick();
        ChallengeQuestionFragment question = waitForFragment(main, ChallengeQuestionFragment.class);
        ((TextInputLayout) question.requireView().findViewById(R.id.etAnswer)).getEditText().setText("omaha");
        question.requireView().findViewById(R.id.button_right).performClick();

        PinViewFragment newPin = waitForFragment(main, PinViewFragment.class, f -> f != verify);
        typePin(newPin, "9753");
        PinViewFragment confirm = waitForFragment(main, PinViewFragment.class, f -> f != verify && f != newPin);
        typePin(confirm, "9753");
        waitFor(() -> alertText().contains("updated"));
        assertEquals("9753", ProfileEndpoints.pin(DRIVER1));
        clickAlertOk();
        waitForFragment(main, PayRollFragment.class);
    }

    // ------------------------------------------------------------ helpers

    static UserProfile sessionProfile(DriveWernerApplication app) {
        try {
            return app.getSessionManager().getCurrentUser();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The row view at that adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of all rows of the list, each bound in turn. */
    static String allRowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(texts(row(list, i)));
        }
        return out.toString();
    }

    /** Taps the drawer row that shows this text. */
    static void tapDrawerRow(MainActivity main, String text) {
        tapRow(main.findViewById(R.id.drawerListView), text);
    }

    /** Taps the first row of the list that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + allRowTexts(list).replace('\n', '|'));
    }

    static <T extends Fragment> T waitForFragment(MainActivity main, Class<T> type) {
        return waitForFragment(main, type, f -> true);
    }

    static <T extends Fragment> T waitForFragment(MainActivity main, Class<T> type, Predicate<T> which) {
        waitFor(() -> {
            T f = visible(main, type);
            return f != null && which.test(f);
        });
        return visible(main, type);
    }

    /** The newest resumed and visible fragment of that class, or null. */
    static <T extends Fragment> T visible(MainActivity main, Class<T> type) {
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.isVisible()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    static void typePin(Fragment pinView, String pin) {
        EditText field = pinView.requireView().findViewById(R.id.etPin);
        field.setText(pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of all TextViews under the view, joined by new lines. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView text) {
            out.append(text.getText()).append('\n');
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the dialog fragments (SimpleMessageDialogFragment) now shown. */
    static String dialogFragmentText(MainActivity main) {
        StringBuilder out = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment d && d.getDialog() != null && d.getDialog().isShowing()) {
                out.append(texts(d.getDialog().getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    static void dismissDialogFragments(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment d) {
                d.dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the latest plain dialog (AlertDialogUtils), "" when none is showing. */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    static void clickAlertOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof AlertDialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
