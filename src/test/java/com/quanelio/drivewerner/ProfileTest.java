package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
        RecyclerView list = main.findViewById(R.id.drawerListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                row.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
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
