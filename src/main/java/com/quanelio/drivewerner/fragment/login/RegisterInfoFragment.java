/*
 * Collects the profile fields and the challenge question needed to register, then hands a partly
 * filled request to RegisterNewPasswordFragment. The form is a list of nine RegisterInputItem rows
 * at fixed indexes: headers at 0 and 5, email 1, first name 2, last name 3, phone 4, question
 * button 6, answer 7 and footer 8. Every handler addresses rows by these indexes. Edits are copied
 * into the items as the user types. Tapping the question row pushes
 * ChallengeQuestionChooseFragment with the questions fetched from the API, and the chosen question
 * is read back from LoginActivity on the next resume. The Next button validates all fields and, if
 * they pass, pushes the password screen.
 */
package com.quanelio.drivewerner.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.adapter.RegisterInputRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.InputErrorHandler;
import com.quanelio.drivewerner.helper.Validator;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.register.RegisterInputItem;
import com.quanelio.drivewerner.model.register.RegisterRequestObject;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.GetAllChallengeQuestionsRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment for displaying the profile information fields.
 */

public class RegisterInfoFragment extends BaseFragment {

    static final String TAG = WLog.makeLogTag(RegisterInfoFragment.class);

    /**
     * Form rows in display order. The list is created empty in onCreate, filled once by
     * populateItems, and kept on the instance so typed values survive a trip to the question
     * chooser.
     */
    List<RegisterInputItem> items;
    /**
     * Questions returned by the API. While this list is null or empty, each resume triggers a new
     * fetch, and the current list is passed to the chooser as is.
     */
    List<ChallengeQuestion> cQuestions;
    /**
     * One flag per row index 0 to 7. A row's first text-change callback only clears its flag, so
     * its warning state is left unchanged until a later edit.
     */
    boolean firstTime[] = {true, true, true, true, true, true, true, true };

    /**
     * Question last chosen in the chooser. populateItems sets this together with row 6's text, and
     * isFormValid requires that text, so this field is set whenever buildInitialRequest runs after
     * validation.
     */
    ChallengeQuestion cQuestion;

    // Adapter.
    RegisterInputRecyclerViewAdapter mAdapter;

    /*---------------- Helper Methods ----------------*/

    /**
     * Builds the initial request object.
     * Next fragment will add the password and confirm password.
     *
     * @return  the initial request object
     */
    private RegisterRequestObject buildInitialRequest() {

        // Copies the form values into a new request object, reading each one from its fixed row
        // index.
        RegisterRequestObject rObject = new RegisterRequestObject();

        // Grab all the info from the items.
        rObject.setUsername(items.get(1).getText()); // email
        rObject.setFirstName(items.get(2).getText());
        rObject.setLastName(items.get(3).getText());
        // The phone number is normalized by trimming and removing spaces, parentheses and hyphens,
        // so " (555) 123-4567" becomes "5551234567".
        String temp = items.get(4).getText();
        temp = temp.trim();
        temp = temp.replace(" ", "");
        temp = temp.replace("(", "");
        temp = temp.replace(")", "");
        temp = temp.replace("-", "");

        rObject.setPhoneNumber(temp);
        // The question id is cast to int for the request object.
        rObject.setChallengeQuestionID((int) cQuestion.getQuestionId()); // current question
        rObject.setChallengeQuestionAnswer(items.get(7).getText()); // Answer

        return rObject;
    }

    /**
     * Initializes the view's variables and references.
     */
    private void initViews() {

        View view = getView();

        if (view != null) {

            // Make no results text box
            TextView emptyView = (TextView) view.findViewById(R.id.empty_recycler_view);
            emptyView.setText(getString(R.string.empty_message_no_results));

            // Configure recycler view.
            EmptyRecyclerView rv = (EmptyRecyclerView) view.findViewById(R.id.rv_list);
            // When the list has no rows, the empty view shows the no-results text in its place.
            rv.setEmptyView(emptyView);

            RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity);
            rv.setLayoutManager(lm);

            // Get items.
            populateItems();

            // A new adapter is built on each resume over the same items list, so text typed
            // earlier is shown again after returning from the chooser.
            mAdapter = new RegisterInputRecyclerViewAdapter(items);
            rv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // The row-click callback ignores the position and always opens the question chooser.
            mAdapter.setRowOnItemClickListener(new RegisterInputRecyclerViewAdapter.OnRowClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    presentQuestions();
                }
            });
            mAdapter.setTextChangeListener(new RegisterInputRecyclerViewAdapter.OnTextChangeListener() {
                @Override
                public void onTextChange(View view, Editable editable, int position) {
                    // Each editable row copies its text into its item and decides whether it is
                    // invalid. Positions without a case, such as the headers and the question
                    // button, count as valid.
                    boolean show = true;
                    switch(position) {
                        case 1:
                            show = !(Validator.isEmail(editable.toString(), getActivity()));
                            items.get(1).setText(editable.toString());
                            break;
                        case 2:
                            show = !(editable.length() > 0);
                            items.get(2).setText(editable.toString());
                            break;
                        case  3:
                            show = !(editable.length() > 0);
                            items.get(3).setText(editable.toString());
                            break;
                        case 4:
                            show = !(Validator.isPhoneNumber(editable.toString(),
                                    getActivity()));
                            items.get(4).setText(editable.toString());
                            break;
                        case 7:
                            show = !(editable.length() > 0);
                            items.get(7).setText(editable.toString());
                            break;
                        default:
                            show = false;
                            break;
                    }
                    // Warnings change only after a row's first callback. For example, the first
                    // change on row 2 just clears firstTime[2], and a later change that empties it
                    // sets the warning and shows the error icon.
                    if (!firstTime[position]) {
                        items.get(position).setShowWarning(show);
                        // The error icon is looked up inside the row view passed to the callback,
                        // so it toggles in place without refreshing the whole list.
                        View errView = view.findViewById(R.id.iv_error);
                        if (show) {
                            errView.setVisibility(View.VISIBLE);
                        }
                        else {
                            errView.setVisibility(View.GONE);
                        }
                    }
                    firstTime[position] = false;
                }
            });
            mAdapter.setOnErrorClickListener(new RegisterInputRecyclerViewAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick(View v, int position) {
                    // An empty message means no dialog is shown. Row 6 opens the chooser instead
                    // of explaining the error.
                    String errorMsg = "";
                    switch (position) {
                        case 1:
                            errorMsg = getString(R.string.error_input_email);
                            break;
                        case 2:
                            errorMsg = getString(R.string.error_input_firstname);
                            break;
                        case 3:
                            errorMsg = getString(R.string.error_input_lastname);
                            break;
                        case 4:
                            errorMsg = getString(R.string.error_input_phone);
                            break;
                        case 6:
                            presentQuestions();
                            break;
                        case 7:
                            errorMsg = getString(R.string.error_input_answer);
                        default:
                            break;
                    }
                    if (!errorMsg.equals("")) {
                        AlertDialogUtils.showAlertMessage(errorMsg, mActivity);
                    }
                }
            });

            // Show the toolbar button as a next button.
            Button doneButton = (Button) mToolbar.findViewById(R.id.btn_toolbar_done);
            // The done button is shown, relabeled as Next and given its click handler only when
            // the toolbar contains it.
            if (doneButton != null) {
                doneButton.setVisibility(View.VISIBLE);
                doneButton.setText(getString(R.string.next));
                doneButton.setContentDescription("Next".toUpperCase());
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check for valid form.
                        if (isFormValid()) {

                            // The initial request is handed to the next screen by assigning its
                            // rObject field before the push.
                            Fragment frag = new RegisterNewPasswordFragment();
                            ((RegisterNewPasswordFragment) frag).rObject = buildInitialRequest();

                            FragmentUtils.getInstance().pushFragment(
                                    mActivity.getSupportFragmentManager(),
                                    R.id.lovin_frag_container,
                                    RegisterInfoFragment.this, frag);
                        }
                    }
                });
            }
        }
    }

    /**
     * Check to see if the current form is valid.
     *
     * @return true if form is valid (no errors), false if errors
     */
    private boolean isFormValid() {

        // Error handler.
        InputErrorHandler errorHandler = new InputErrorHandler(getActivity());

        // Check email.
        if (!Validator.isEmail(items.get(1).getText(), getActivity())) {
            errorHandler.add(getString(R.string.error_input_email));
            items.get(1).setShowWarning(true);
        }

        // Check for first last name.
        if (!(items.get(2).getText().length() > 0)) {
            errorHandler.add(getString(R.string.error_input_firstname));
            items.get(2).setShowWarning(true);
        }
        if (!(items.get(3).getText().length() > 0)) {
            errorHandler.add(getString(R.string.error_input_lastname));
            items.get(3).setShowWarning(true);
        }

        // Check for phone number.
        if (!Validator.isPhoneNumber(items.get(4).getText(), getActivity())) {
            errorHandler.add(getString(R.string.error_input_phone));
            items.get(4).setShowWarning(true);
        }

        // Row 6 has text only after a question was chosen, so this check also ensures cQuestion is
        // set before buildInitialRequest reads it.
        if (!(items.get(6).getText().length() > 0)) {
            errorHandler.add("Challenge question missing, please select one.");
            items.get(6).setShowWarning(true);
        }

        if (!(items.get(7).getText().length() > 0)) {
            errorHandler.add(getString(R.string.error_input_answer));
            items.get(7).setShowWarning(true);
        }

        // Rebinds the rows so the warning flags set above become visible; mAdapter is null until
        // initViews has run with a view.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // If errors, show error dialog.
        if (errorHandler.hasErrors()) {
            errorHandler.show();

            return false;
        }

        return true;
    }

    /**
     * Populates our items.
     */
    private void populateItems() {
        // An empty list means first display; the rows are added in the fixed index order that
        // every handler depends on.
        if (items.isEmpty()) {
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.HEADER,
                    getString(R.string.fragment_title_profile).toUpperCase(), ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.EMAIL, "Email Address",
                    ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.NORMAL, "First Name",
                    ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.NORMAL, "Last Name", ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.PHONE, "Phone Number",
                    ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.HEADER,
                    "Challenge Question".toUpperCase(),
                    ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.BUTTON, "Question", ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.PASSWORD, "Answer", ""));
            items.add(new RegisterInputItem(RegisterInputItem.ItemType.FOOTER,
                "Setting a challenge question and answer helps keep your account secure.",
                ""));
        }
        else {
            // On later resumes, for example after popping back from the chooser, the question
            // stored on LoginActivity fills row 6 and clears its warning. A null or blank question
            // leaves the row unchanged.
            ChallengeQuestion question =
                    ((LoginActivity) mActivity).getRegisterChallengeQuestion();
            if ((question != null) && (!question.getQuestion().isEmpty())) {
                items.get(6).setText(question.getQuestion());
                items.get(6).setShowWarning(false);
                cQuestion = question;
            }
        }
    }

    private void presentQuestions() {
        // Passes the current cQuestions, which may still be empty while the fetch is in flight.
        Fragment frag = new ChallengeQuestionChooseFragment();
        ((ChallengeQuestionChooseFragment) frag).setChallengeQustions(cQuestions);

        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.lovin_frag_container,
                this, frag,
                new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out,
                        R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
    }

    /**
     *  Requests the list of challenge questions from the API.
     */
    public void getChallengeQuestionsFromApi() {
        // A progress dialog covers the request; both callbacks and the JSONException path dismiss
        // it.
        try {

            // Build request and send
            showProgressDialog();

            final GetAllChallengeQuestionsRequest request =  new GetAllChallengeQuestionsRequest(
                    mApplication, new APIRequest.APIResponseListener<List<ChallengeQuestion>>() {

                @Override
                public void onSuccess(DriveWernerApplication context, List<ChallengeQuestion>
                        questions) {
                    dismissProgressDialog();
                    // Only stores the list. The chooser reads it the next time it opens, and a
                    // non-empty list stops later resumes from fetching again.
                    cQuestions = questions;
                }

                @Override
                public void onError(DriveWernerApplication context, VolleyError error) {
                    dismissProgressDialog();
                    // On failure cQuestions keeps its previous value, so the next resume fetches
                    // again if it is still empty.
                    WLog.e(TAG, "Error getting Challenge Questions", error);
                }
            });

            request.send();

        }

        catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "JSON exception", e);
        }
    }

    /*------------------ Lifecycle Methods -------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are created once per fragment instance, so rows and questions persist while
        // the view is destroyed and rebuilt.
        items = new ArrayList<>();
        cQuestions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout.
        View view = inflater.inflate(R.layout.fragment_recycler_view, null, false);
        setupToolbar(view, getString(R.string.fragment_title_register));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Init views.
        initViews();

        // Fetches on every resume until a non-empty list has been stored, which also covers a null
        // list delivered to the success callback.
        if ((cQuestions == null) || (cQuestions.isEmpty())) {
            getChallengeQuestionsFromApi();
        }
    }
}
