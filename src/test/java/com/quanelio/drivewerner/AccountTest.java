/*
 * Robolectric tests of the account screens, driven through real views against the AccountEndpoints
 * stub. Each test builds LoginActivity or MainActivity, types and taps as a user would, and waits
 * with waitFor until the expected dialog or fragment shows. It then checks both the screen and
 * what the stub or the shared preferences recorded. The helpers find a screen by fragment class
 * rather than by view id, since several fragments share ids. The help test switches the shared
 * stub into maintenance and restores it in a finally block so later tests see it working.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.driver_referral.DriverReferralFragment;
import com.quanelio.drivewerner.fragment.help.HelpFragment;
import com.quanelio.drivewerner.fragment.help.TechnicalDetailsFragment;
import com.quanelio.drivewerner.fragment.login.ChallengeQuestionChooseFragment;
import com.quanelio.drivewerner.fragment.login.NewPasswordFragment;
import com.quanelio.drivewerner.fragment.login.RegisterInfoFragment;
import com.quanelio.drivewerner.fragment.login.RegisterNewPasswordFragment;
import com.quanelio.drivewerner.fragment.login.ResetPasswordFragment;
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoveryFailureFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoveryFirstFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoverySecondFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoverySuccessFragment;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.AccountEndpoints;

/** The EULA, challenge questions, recovery, registration, password reset, help. */
public class AccountTest extends AppTest {

    /**
     * setup runs create, start, resume and visible, so the form is laid out and its buttons
     * respond to performClick.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the name and password on the login form and taps Sign in; returns when the EULA shows. */
    private static Dialog signInToEula(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The login request runs asynchronously, so the dialog is awaited rather than read at
        // once.
        login.findViewById(R.id.btSignIn).performClick();
        // Only the EULA among these dialogs has positive_button, which keeps a plain alert from
        // being taken for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the alert on top shows a message containing this text. */
    private static void waitForAlert(String text) {
        // A dialog that is missing, dismissed or without a message view counts as not yet shown,
        // so the wait goes on.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(text);
        });
    }

    /** The view of the added fragment of this class (several screens share view ids). */
    private static View screen(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first added fragment of the class that has a view; a fragment still being
        // torn down without a view is skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static View waitForScreen(FragmentActivity activity, Class<? extends Fragment> type) {
        // The lookup runs again after the wait because the lambda can only report whether the
        // screen exists.
        waitFor(() -> screen(activity, type) != null);
        return screen(activity, type);
    }

    /**
     * The id must name an EditText within that screen's view, or the cast fails.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) shownView(screen.findViewById(id))).setText(text);
    }

    /** The token of the session the app keeps (and sends from then on). */
    private static String sessionToken(android.app.Activity activity) {
        // The token comes from the application's session manager, the one later requests use.
        return ((DriveWernerApplication) activity.getApplication()).getSessionManager().getCredential().getSessionToken();
    }

    private static String pref(String key) {
        // Missing keys read as "", so an empty result means the app stored nothing.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static MainActivity mainFrom(LoginActivity login) {
        // getNextStartedActivity consumes the recorded intent, so peek is used to wait for it
        // without losing it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity with the recorded intent passes along any extras the login put in
        // it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    // Cancel closes the EULA and leaves the user on the login form; accepting records it.
    @Test
    public void eulaCancelStaysOnLoginAndAcceptRecordsIt() {
        LoginActivity login = login();
        Dialog eula = signInToEula(login, "driver1", "Highway#101");
        // The negative button declines the EULA.
        eula.findViewById(R.id.negative_button).performClick();
        waitFor(() -> !eula.isShowing());
        assertTrue(login.findViewById(R.id.btSignIn).isShown());
        // No acceptance is stored for this user after declining.
        assertEquals("", pref("eula_driver1@company.example"));
        // etAnswer only exists once the challenge question screen is shown, so null means the user
        // never got past the EULA.
        assertNull(login.findViewById(R.id.etAnswer));

        // The same login screen can sign in again after a cancel.
        signInToEula(login, "driver1", "Highway#101").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        assertNotEquals("", pref("eula_driver1@company.example"));
        // This account already has a question, so its question is asked instead of a chooser.
        assertEquals("In what city were you born?", ((TextView) login.findViewById(R.id.tvQuestionText)).getText().toString());
    }

    // The question takes the login form's place: a tap where "Forgot username?" was reaches nothing beneath.
    @Test
    public void aTapOnTheQuestionScreenDoesNotReachTheLoginForm() {
        LoginActivity login = login();
        View forgot = login.findViewById(R.id.btAccountRecovery);
        int[] at = new int[2];
        forgot.getLocationInWindow(at);
        // The point is taken at the button's centre in window coordinates, which is where the tap
        // is sent later.
        float x = at[0] + forgot.getWidth() / 2f;
        float y = at[1] + forgot.getHeight() / 2f;
        // A zero width would mean the button was never laid out and the tap point would be
        // meaningless.
        assertTrue(shownView(forgot).getWidth() > 0);
        signInToEula(login, "driver1", "Highway#101").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null && login.findViewById(R.id.etAnswer).isShown());

        View window = login.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sending the touch to the decor view lets whatever is on top at that point receive it, as
        // a real finger would.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets any click handler or fragment transaction set off by the tap run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(screen(login, RecoveryFirstFragment.class));
        assertTrue(login.findViewById(R.id.etAnswer).isShown());
    }

    // A wrong answer shows the server's message; the right one signs in with its own token.
    @Test
    public void challengeAnswerSignsInWithItsToken() {
        LoginActivity login = login();
        signInToEula(login, "driver1", "Highway#101").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        // Kept to show that the challenge answer produces a new session token rather than reusing
        // this one.
        String loginToken = login.getToken();

        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText("Denver");
        login.findViewById(R.id.button_right).performClick();
        waitForAlert("The answer to the challenge question is incorrect.");
        ShadowDialog.getLatestDialog().dismiss();
        // A wrong answer must not move on to the main screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText("omaha");
        login.findViewById(R.id.button_right).performClick();
        MainActivity main = mainFrom(login);
        String token = sessionToken(main);
        // A different token proves the session comes from the challenge step, and the stub maps it
        // to the user below.
        assertNotEquals(loginToken, token);
        assertEquals("driver1@company.example", AccountEndpoints.running().sessionUserName(token));
        // Passing the challenge is recorded in the preferences for this user.
        assertNotEquals("", pref("challenge_question_driver1@company.example"));
    }

    // A user without a question picks one and answers it, then reaches the main screen.
    @Test
    public void firstSignInSetsAChallengeQuestion() {
        LoginActivity login = login();
        signInToEula(login, "driver2", "Roadtrip#202").findViewById(R.id.positive_button).performClick();
        // Waits for the spinner to fill with its six entries, which the app loads from the server
        // after the EULA.
        waitFor(() -> login.findViewById(R.id.spinner_question1) != null
                && ((Spinner) login.findViewById(R.id.spinner_question1)).getCount() == 6);
        Spinner questions = login.findViewById(R.id.spinner_question1);
        EditTextWithShowLayout answer = login.findViewById(R.id.et_answer);

        answer.setText("Rex");
        // Next with an answer but no chosen question must be refused with an alert.
        login.findViewById(R.id.button_next).performClick();
        waitForAlert("Please select a question and provide an answer.");
        ShadowDialog.getLatestDialog().dismiss();

        // Position 3 is chosen, and the assertions below expect the stub to receive question id 3.
        questions.setSelection(3);
        assertEquals("What is the name of your first pet?", questions.getSelectedItem());
        login.findViewById(R.id.button_next).performClick();
        mainFrom(login);
        JsonObject challenge = AccountEndpoints.running().account("driver2@company.example").getAsJsonObject("challenge");
        assertEquals(3, challenge.get("questionId").getAsInt());
        // The answer was typed with a capital letter and is stored in lower case.
        assertEquals("rex", challenge.get("answer").getAsString());
    }

    // Employee number and ZIP, then a trip of that driver, give the username for the login form.
    @Test
    public void recoveryFindsTheUsernameForTheLoginForm() {
        LoginActivity login = login();
        login.findViewById(R.id.btAccountRecovery).performClick();
        // Employee number and ZIP match a driver with trips, so a second step asking for a trip
        // follows.
        View first = waitForScreen(login, RecoveryFirstFragment.class);
        type(first, R.id.et_recovery_employee_num, "100101");
        type(first, R.id.et_recovery_zip_code, "68102");
        first.findViewById(R.id.btProceed).performClick();

        View second = waitForScreen(login, RecoverySecondFragment.class);
        type(second, R.id.et_recovery_tractor_number, "31245");
        type(second, R.id.et_recovery_trip_id, "t-48190");
        second.findViewById(R.id.btProceed).performClick();

        View found = waitForScreen(login, RecoverySuccessFragment.class);
        assertEquals("driver1@company.example", ((TextView) found.findViewById(R.id.tvUserName)).getText().toString());
        found.findViewById(R.id.btRecoveryContinue).performClick();
        // Continue closes the success screen; the username must then be filled in on the login
        // form.
        waitFor(() -> screen(login, RecoverySuccessFragment.class) == null);
        assertEquals("driver1@company.example", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
    }

    // Which step follows which answer: no trips on record ends at once; a wrong ZIP or trip fails.
    @Test
    public void recoveryStepsFollowTheServersAnswers() {
        LoginActivity login = login();
        login.findViewById(R.id.btAccountRecovery).performClick();
        View first = waitForScreen(login, RecoveryFirstFragment.class);
        // This employee has no trips on record, so the first step goes straight to the found
        // username.
        type(first, R.id.et_recovery_employee_num, "900001");
        type(first, R.id.et_recovery_zip_code, "68102");
        first.findViewById(R.id.btProceed).performClick();
        View found = waitForScreen(login, RecoverySuccessFragment.class);
        assertEquals("employee1@company.example", ((TextView) found.findViewById(R.id.tvUserName)).getText().toString());
        // The trip step was skipped.
        assertNull(screen(login, RecoverySecondFragment.class));
        // Popping returns to the first recovery screen for the next case.
        login.getSupportFragmentManager().popBackStackImmediate();

        // The first screen's view is made anew on return, with what was typed.
        first = waitForScreen(login, RecoveryFirstFragment.class);
        // Only the ZIP is changed; the employee number typed before is kept, and the wrong ZIP
        // must fail.
        type(first, R.id.et_recovery_zip_code, "68101");
        first.findViewById(R.id.btProceed).performClick();
        waitForScreen(login, RecoveryFailureFragment.class);
        login.getSupportFragmentManager().popBackStackImmediate();

        first = waitForScreen(login, RecoveryFirstFragment.class);
        // A driver whose first step passes but whose trip check fails.
        type(first, R.id.et_recovery_employee_num, "100202");
        type(first, R.id.et_recovery_zip_code, "75201");
        first.findViewById(R.id.btProceed).performClick();
        View second = waitForScreen(login, RecoverySecondFragment.class);
        type(second, R.id.et_recovery_tractor_number, "31245");
        // This trip id does not pass for this driver, so the flow ends on the failure screen.
        type(second, R.id.et_recovery_trip_id, "T-50022");
        second.findViewById(R.id.btProceed).performClick();
        waitForScreen(login, RecoveryFailureFragment.class);
    }
    /** The row view at this position of a list on the screen, scrolled into view. */
    private static View row(View screen, int position) {
        // Registration and question chooser screens show their fields as rows of the same list id.
        return row((RecyclerView) screen.findViewById(R.id.rv_list), position);
    }

    /** Opens registration from recovery's first-time button and fills the form (question 5); returns the password screen. */
    private static View fillRegisterForm(LoginActivity login, String email) {
        shownView(login.findViewById(R.id.btAccountRecovery)).performClick();
        // Registration opens from the first recovery screen.
        shownView(waitForScreen(login, RecoveryFirstFragment.class).findViewById(R.id.btFirstTimeShopper)).performClick();
        View form = waitForScreen(login, RegisterInfoFragment.class);
        // Rows 1 to 4 are e-mail, first name, last name and phone; row 7 holds the challenge
        // answer.
        type(row(form, 1), R.id.editText, email);
        type(row(form, 2), R.id.editText, "Jamie");
        type(row(form, 3), R.id.editText, "Rivera");
        type(row(form, 4), R.id.editText, "(308) 555-0177");
        ((EditTextWithShowLayout) shownView(row(form, 7).findViewById(R.id.editText))).setText("Little America");
        // Row 6 opens the question chooser rather than taking text.
        shownView(row(form, 6)).performClick();
        View chooser = waitForScreen(login, ChallengeQuestionChooseFragment.class);
        // Waits until all five questions are loaded so the tap below lands on a real row.
        waitFor(() -> ((RecyclerView) chooser.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 5);
        shownView(row(chooser, 4)).performClick();
        waitFor(() -> screen(login, ChallengeQuestionChooseFragment.class) == null);
        View form2 = waitForScreen(login, RegisterInfoFragment.class);
        // The chosen question's text is shown back in row 6 of the form.
        assertEquals("What is your favorite truck stop?", ((EditText) row(form2, 6).findViewById(R.id.editText)).getText().toString());
        // Done submits the form and leads to the password screen.
        shownView(form2.findViewById(R.id.btn_toolbar_done)).performClick();
        return waitForScreen(login, RegisterNewPasswordFragment.class);
    }

    private static void savePassword(View screen, String password, String confirm) {
        ((EditTextWithShowLayout) shownView(screen.findViewById(R.id.et_register_password))).setText(password);
        ((EditTextWithShowLayout) shownView(screen.findViewById(R.id.et_register_password_confirm))).setText(confirm);
        // Save validates both fields before anything is sent to the server.
        shownView(screen.findViewById(R.id.save_button)).performClick();
    }

    // The form, a question and a password create an account that signs in, now and again later.
    @Test
    public void registrationCreatesAnAccountThatSignsIn() {
        LoginActivity login = login();
        savePassword(fillRegisterForm(login, "jamie.rivera@mail.example"), "Gravel#2024", "Gravel#2024");
        // After a successful save, the EULA with its positive_button is awaited before going on.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        mainFrom(login);
        JsonObject account = AccountEndpoints.running().account("jamie.rivera@mail.example");
        // Self-registered accounts are created with user type PUBLIC.
        assertEquals("PUBLIC", account.get("userType").getAsString());
        // The stored phone number holds only the seven local digits, with the area code and
        // punctuation removed.
        assertEquals("5550177", account.getAsJsonObject("profile").getAsJsonArray("phones").get(0).getAsJsonObject().get("number").getAsString());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_LOGIN_REMEMBER_ME", false).commit();
        LoginActivity again = login();
        signInToEula(again, "jamie.rivera@mail.example", "Gravel#2024").findViewById(R.id.positive_button).performClick();
        waitFor(() -> again.findViewById(R.id.etAnswer) != null);
        // The second sign-in asks the question chosen at registration, showing it was saved with
        // the account.
        assertEquals("What is your favorite truck stop?", ((TextView) again.findViewById(R.id.tvQuestionText)).getText().toString());
        ((TextInputLayout) again.findViewById(R.id.etAnswer)).getEditText().setText("Little America");
        again.findViewById(R.id.button_right).performClick();
        mainFrom(again);
    }

    // Password rules on the form, then the server's refusal of a name that is taken.
    @Test
    public void registrationChecksPasswordRulesAndTakenNames() {
        LoginActivity login = login();
        View passwords = fillRegisterForm(login, "driver1@company.example");
        // No uppercase letter, so the app rejects the password before calling the server.
        savePassword(passwords, "gravel#2024", "gravel#2024");
        waitForAlert("An uppercase letter is required.");
        ShadowDialog.getLatestDialog().dismiss();
        // Valid password but a different confirmation.
        savePassword(passwords, "Gravel#2024", "Gravel#2025");
        waitForAlert("Passwords do not match.");
        ShadowDialog.getLatestDialog().dismiss();
        // Both fields are valid now, so the request reaches the server, which refuses the name
        // that is already taken.
        savePassword(passwords, "Gravel#2024", "Gravel#2024");
        waitForAlert("An account already exists for driver1@company.example.");
        // The existing account's password is left unchanged by the refused registration.
        assertEquals("Highway#101", AccountEndpoints.running().account("driver1@company.example").get("password").getAsString());
    }
    // Login help, reset password: an unknown address gets the server's answer, a known one its question.
    @Test
    public void resetPasswordAnswersTheAccountsQuestion() {
        LoginActivity login = login();
        login.findViewById(R.id.btLoginHelp).performClick();
        waitForScreen(login, HelpFragment.class).findViewById(R.id.tvResetPassword).performClick();
        View reset = waitForScreen(login, ResetPasswordFragment.class);
        // A user name the stub does not know.
        type(reset, R.id.etEmailAddress, "driver9");
        reset.findViewById(R.id.button1).performClick();
        waitForAlert("No account was found for that user name.");
        ShadowDialog.getLatestDialog().dismiss();

        // A bare user name, without the domain, finds the account.
        type(reset, R.id.etEmailAddress, "driver1");
        reset.findViewById(R.id.button1).performClick();
        View question = waitForScreen(login, ChallengeQuestionFragment.class);
        assertEquals("In what city were you born?", ((TextView) question.findViewById(R.id.tvQuestionText)).getText().toString());
        ((TextInputLayout) question.findViewById(R.id.etAnswer)).getEditText().setText("Omaha");
        question.findViewById(R.id.button_right).performClick();
        waitForScreen(login, NewPasswordFragment.class);
        // The right answer leaves a session of that user in place before the new password is set.
        String token = sessionToken(login);
        assertEquals("driver1@company.example", AccountEndpoints.running().sessionUserName(token));
    }

    private static String techRow(LoginActivity login, int position, int id) {
        RecyclerView rows = screen(login, TechnicalDetailsFragment.class).findViewById(R.id.rvTechDetails);
        // Rows off screen have no view holder, so the list is scrolled and the holder is awaited.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    // One question open at a time; technical details show the device rows and the API status.
    @Test
    public void helpQuestionsExpandAndTechnicalDetailsShowTheApiStatus() {
        LoginActivity login = login();
        login.findViewById(R.id.btLoginHelp).performClick();
        View help = waitForScreen(login, HelpFragment.class);
        // Waits a second so expand and collapse animations finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second question starts open.
        assertTrue(help.findViewById(R.id.question2details).isShown());
        help.findViewById(R.id.question1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(help.findViewById(R.id.question1details).isShown());
        // Opening the first question closes the second, so only one is open at a time.
        assertFalse(help.findViewById(R.id.question2details).isShown());

        help.findViewById(R.id.question4).performClick();
        waitForScreen(login, TechnicalDetailsFragment.class);
        // The API status row is filled in asynchronously, so the wait is for its value.
        waitFor(() -> techRow(login, 1, R.id.tvValue).equals("Reachable"));
        assertEquals("API status", techRow(login, 1, R.id.tvKey));
        assertEquals("Version", techRow(login, 0, R.id.tvKey));
        assertEquals("Model", techRow(login, 4, R.id.tvKey));

        // In maintenance the stub is not reachable, and a fresh details screen must say so.
        AccountEndpoints.running().setMaintenance(true);
        try {
            login.getSupportFragmentManager().popBackStackImmediate();
            help.findViewById(R.id.question4).performClick();
            waitFor(() -> screen(login, TechnicalDetailsFragment.class) != null
                    && techRow(login, 1, R.id.tvValue).equals("Not reachable"));
        } finally {
            // Restored even if the wait fails, since the stub is shared with the other tests.
            AccountEndpoints.running().setMaintenance(false);
        }
    }

    // Name and phone enable Send, a bad e-mail is caught, the referral is kept by the server.
    @Test
    public void driverReferralIsSentAndKept() {
        // This test starts already signed in on the main screen.
        MainActivity main = signInToMain();
        ProfileTest.tapDrawerRow(main, "Refer a Driver");
        View form = waitForScreen(main, DriverReferralFragment.class);
        type(form, R.id.et_full_name, "Morgan Lee");
        // Send stays disabled with only a name typed.
        assertFalse(form.findViewById(R.id.button_right).isEnabled());
        type(form, R.id.et_referree_phone, "(402) 555-0133");
        assertTrue(form.findViewById(R.id.button_right).isEnabled());

        // An address without a full domain is refused before anything is sent.
        type(form, R.id.et_email, "morgan.lee@mail");
        form.findViewById(R.id.button_right).performClick();
        waitForAlert("Please enter a valid email address");
        ShadowDialog.getLatestDialog().dismiss();
        // The failed attempt stored no referral.
        assertEquals(0, AccountEndpoints.running().referrals().size());

        type(form, R.id.et_email, "morgan.lee@mail.example");
        type(form, R.id.et_message, "Met at the Omaha terminal.");
        form.findViewById(R.id.button_right).performClick();
        waitForAlert("You have successfully referred a driver!");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success alert closes the referral screen.
        waitFor(() -> screen(main, DriverReferralFragment.class) == null);
        JsonObject referral = AccountEndpoints.running().referrals().get(0).getAsJsonObject();
        assertEquals("driver1@company.example", referral.get("referredBy").getAsString());
        // The phone is stored as its ten digits, without punctuation.
        assertEquals("4025550133", referral.get("phone").getAsString());
        assertEquals("morgan.lee@mail.example", referral.get("email").getAsString());
    }

    /** Leaving the app while the profile loads after the EULA still goes on to the next screen on return. */
    @Test
    public void theNextScreenOpensWhenTheUserComesBackWhileTheProfileLoaded() {
        // The controller is kept so the activity can be paused and resumed.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog eula = signInToEula(controller.get(), "employee1", "Office#303");
        shownView(eula.findViewById(R.id.positive_button)).performClick();
        controller.pause().resume(); // the user leaves the app and comes back before the profile arrives
        mainFrom(controller.get());

        // A first sign-in's profile, loaded after the EULA, goes on to the challenge questions.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        // A user without a question, so after the same pause the screen must go on to the question
        // chooser instead of the main screen.
        shownView(signInToEula(first.get(), "driver2", "Roadtrip#202").findViewById(R.id.positive_button)).performClick();
        first.pause().resume();
        waitFor(() -> first.get().findViewById(R.id.spinner_question1) != null);
    }
}
