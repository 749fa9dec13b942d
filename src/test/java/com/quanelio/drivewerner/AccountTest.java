package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.recovery.RecoveryFailureFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoveryFirstFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoverySecondFragment;
import com.quanelio.drivewerner.fragment.recovery.RecoverySuccessFragment;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountEndpoints;

/** Issue 5: the EULA, challenge questions, recovery, registration, password reset, help. */
public class AccountTest extends AppTest {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the name and password on the login form and taps Sign in; returns when the EULA shows. */
    private static Dialog signInToEula(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the alert on top, once one with this text shows. */
    private static void waitForAlert(String text) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(text);
        });
    }

    /** The view of the added fragment of this class (several screens share view ids). */
    private static android.view.View screen(LoginActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static android.view.View waitForScreen(LoginActivity activity, Class<? extends Fragment> type) {
        waitFor(() -> screen(activity, type) != null);
        return screen(activity, type);
    }

    private static void type(android.view.View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static MainActivity mainFrom(LoginActivity login) {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    // Job 1: cancel closes the EULA and leaves the user on the login form; accepting records it.
    @Test
    public void eulaCancelStaysOnLoginAndAcceptRecordsIt() {
        LoginActivity login = login();
        Dialog eula = signInToEula(login, "driver1", "Highway#101");
        eula.findViewById(R.id.negative_button).performClick();
        waitFor(() -> !eula.isShowing());
        assertTrue(login.findViewById(R.id.btSignIn).isShown());
        assertEquals("", pref("eula_driver1@company.example"));
        assertNull(login.findViewById(R.id.etAnswer));

        signInToEula(login, "driver1", "Highway#101").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        assertNotEquals("", pref("eula_driver1@company.example"));
        assertEquals("In what city were you born?", ((TextView) login.findViewById(R.id.tvQuestionText)).getText().toString());
    }

    // Job 2: a wrong answer shows the server's message; the right one signs in with its own token.
    @Test
    public void challengeAnswerSignsInWithItsToken() {
        LoginActivity login = login();
        signInToEula(login, "driver1", "Highway#101").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        String loginToken = login.getToken();

        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText("Denver");
        login.findViewById(R.id.button_right).performClick();
        waitForAlert("The answer to the challenge question is incorrect.");
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText("omaha");
        login.findViewById(R.id.button_right).performClick();
        MainActivity main = mainFrom(login);
        String token = main.getApplicationContext() instanceof DriveWernerApplication app
                ? app.getSessionManager().getCredential().getSessionToken() : null;
        assertNotEquals(loginToken, token);
        assertEquals("driver1@company.example", AccountEndpoints.running().sessionUserName(token));
        assertNotEquals("", pref("challenge_question_driver1@company.example"));
    }

    // Job 3: a user without a question picks one and answers it, then reaches the main screen.
    @Test
    public void firstSignInSetsAChallengeQuestion() {
        LoginActivity login = login();
        signInToEula(login, "driver2", "Roadtrip#202").findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.spinner_question1) != null
                && ((Spinner) login.findViewById(R.id.spinner_question1)).getCount() == 6);
        Spinner questions = login.findViewById(R.id.spinner_question1);
        EditTextWithShowLayout answer = login.findViewById(R.id.et_answer);

        answer.setText("Rex");
        login.findViewById(R.id.button_next).performClick();
        waitForAlert("Please select a question and provide an answer.");
        ShadowDialog.getLatestDialog().dismiss();

        questions.setSelection(3);
        assertEquals("What is the name of your first pet?", questions.getSelectedItem());
        login.findViewById(R.id.button_next).performClick();
        mainFrom(login);
        assertEquals(3, AccountEndpoints.running().account("driver2@company.example").getAsJsonObject("challenge").get("questionId").getAsInt());
        assertEquals("rex", AccountEndpoints.running().account("driver2@company.example").getAsJsonObject("challenge").get("answer").getAsString());
    }
    // Job 4: employee number and ZIP, then a trip of that driver, give the username for the login form.
    @Test
    public void recoveryFindsTheUsernameForTheLoginForm() {
        LoginActivity login = login();
        login.findViewById(R.id.btAccountRecovery).performClick();
        android.view.View first = waitForScreen(login, RecoveryFirstFragment.class);
        type(first, R.id.et_recovery_employee_num, "100101");
        type(first, R.id.et_recovery_zip_code, "68102");
        first.findViewById(R.id.btProceed).performClick();

        android.view.View second = waitForScreen(login, RecoverySecondFragment.class);
        type(second, R.id.et_recovery_tractor_number, "31245");
        type(second, R.id.et_recovery_trip_id, "t-48190");
        second.findViewById(R.id.btProceed).performClick();

        android.view.View found = waitForScreen(login, RecoverySuccessFragment.class);
        assertEquals("driver1@company.example", ((TextView) found.findViewById(R.id.tvUserName)).getText().toString());
        found.findViewById(R.id.btRecoveryContinue).performClick();
        waitFor(() -> screen(login, RecoverySuccessFragment.class) == null);
        assertEquals("driver1@company.example", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
    }

    // Which step follows which answer: no trips on record ends at once; a wrong ZIP or trip fails.
    @Test
    public void recoveryStepsFollowTheServersAnswers() {
        LoginActivity login = login();
        login.findViewById(R.id.btAccountRecovery).performClick();
        android.view.View first = waitForScreen(login, RecoveryFirstFragment.class);
        type(first, R.id.et_recovery_employee_num, "900001");
        type(first, R.id.et_recovery_zip_code, "68102");
        first.findViewById(R.id.btProceed).performClick();
        android.view.View found = waitForScreen(login, RecoverySuccessFragment.class);
        assertEquals("employee1@company.example", ((TextView) found.findViewById(R.id.tvUserName)).getText().toString());
        assertNull(screen(login, RecoverySecondFragment.class));
        login.getSupportFragmentManager().popBackStackImmediate();

        type(first, R.id.et_recovery_zip_code, "68101");
        first.findViewById(R.id.btProceed).performClick();
        waitForScreen(login, RecoveryFailureFragment.class);
        login.getSupportFragmentManager().popBackStackImmediate();

        type(first, R.id.et_recovery_employee_num, "100202");
        type(first, R.id.et_recovery_zip_code, "75201");
        first.findViewById(R.id.btProceed).performClick();
        android.view.View second = waitForScreen(login, RecoverySecondFragment.class);
        type(second, R.id.et_recovery_tractor_number, "31245");
        type(second, R.id.et_recovery_trip_id, "T-50022");
        second.findViewById(R.id.btProceed).performClick();
        waitForScreen(login, RecoveryFailureFragment.class);
    }
}
