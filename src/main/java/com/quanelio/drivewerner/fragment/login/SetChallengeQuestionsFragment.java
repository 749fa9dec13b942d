/*
 * Has the user choose one security question and give an answer, then stores the choice through the
 * API and opens the main activity. onActivityCreated reads the username and profile from
 * LoginActivity and asks the application to fetch questions from the API. onResume rebuilds the
 * spinner from the local ChallengeQuestion table, with a placeholder entry at position 0. The next
 * button maps the spinner position back to a question id by matching text. It rejects a missing
 * question or an empty answer, encrypts the answer with the username, and sends a
 * SetChallengeQuestionRequest.
 */
package com.quanelio.drivewerner.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.SetChallengeQuestionRequest;
import com.quanelio.drivewerner.security.SecurityUtils;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChallengeQuestionsFragment extends BaseFragment {
    private static final String TAG = WLog.makeLogTag(SetChallengeQuestionsFragment.class);
    private Spinner spQuestion1;
    /**
     * Zero means no real question is chosen; both the spinner listener and the next button set it
     * from the current position.
     */
    private long selectedId;
    private String username;
    private UserProfile userProfile;
    private String answer;
    /**
     * Filled from the local table; questionStrings mirrors it in the same order after the
     * placeholder.
     */
    private List<ChallengeQuestion> challengeQuestions = new ArrayList<>();
    private List<String> questionStrings = new ArrayList<>();

    /**
     * Resolves an id by text, not by index. With entries ["Select question...", "A", "B"],
     * position 2 gives "B", and the id of the first stored question whose text equals "B" is
     * returned. Position 0, a position out of range, or no matching text gives 0.
     */
    private long getChallengeQuestionId(int position) {
        long value = 0;
        // Position 0 is the "Select question..." placeholder
        if (position > 0 && position < questionStrings.size()) {
            String questionString = questionStrings.get(position);
            for (ChallengeQuestion challengeQuestion : challengeQuestions) {
                if (questionString.equals(challengeQuestion.getQuestion())) {
                    return challengeQuestion.getQuestionId();
                }
            }
        }
        return value;
    }

    private void initView() {
        View view = getView();
        if (view != null) {
            spQuestion1 = (Spinner) view.findViewById(R.id.spinner_question1);
            setupChallengeQuestions();
            final EditTextWithShowLayout etAnswer = (EditTextWithShowLayout) view.findViewById(R.id.et_answer);

            Button next = (Button) view.findViewById(R.id.button_next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recomputed on click, not taken from the listener, so the id matches what the
                    // spinner currently shows.
                    selectedId = getChallengeQuestionId(spQuestion1.getSelectedItemPosition());
                    // Trimming means an answer of only spaces counts as empty and is rejected
                    // below.
                    answer = etAnswer.getText().trim();
                    if (selectedId != 0 && !"".equals(answer)) {
                        setChallengeQuestion();
                    } else {
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "Please select a question and provide an answer.", mActivity);
                    }
                }
            });
        }
    }


    private void setChallengeQuestion() {
        showProgressDialog();
        // The profile is read once in onActivityCreated; without it there is no identity id to
        // send, so an error is shown instead.
        if (userProfile == null) {
            dismissProgressDialog();
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "An error occurred while retrieving your profile", mActivity);
        } else {
            try {
                // The answer is sent only in encrypted form, keyed with the username; the raw
                // username and identity id travel alongside it.
                SetChallengeQuestionRequest request = new SetChallengeQuestionRequest(mApplication, username, userProfile.getIdentityId(), selectedId, SecurityUtils.encryptAnswer(answer,username), new APIRequest.APIResponseListener<JSONObject>() {
                    @Override
                    public void onError(DriveWernerApplication application, VolleyError error) {
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                        dismissProgressDialog();
                    }
                    @Override
                    public void onSuccess(DriveWernerApplication application, JSONObject response) {
                        ((LoginActivity) mActivity).showMainActivity();
                        // Same post-login step as after registration: the profile's identity id
                        // goes into the static field, then transFloRegister runs with the default
                        // recipient.
                        WernerUtils.transfloUser = ((LoginActivity) mActivity).getUserProfile().getIdentityId();
                        WernerUtils.transFloRegister(((LoginActivity) mActivity), WernerUtils.DEFAULT_RECIPIENT);
                        dismissProgressDialog();

                    }
                });
                request.send();
            } catch (JSONException e) {
                WLog.e(TAG, "Error parsing JSON", e);
                dismissProgressDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
            }
        }
    }

    private void setupChallengeQuestions() {
        // A fresh list on each call, so repeated resumes don't stack placeholders or duplicate
        // questions.
        questionStrings = new ArrayList<>();
        try {
            // Reads whatever the local table holds right now. If it is empty, only the placeholder
            // shows and no selection can pass the check.
            challengeQuestions = mApplication.getDAOConnection().getDAO(ChallengeQuestion.class).queryForAll();
            questionStrings.add("Select question...");
            for (ChallengeQuestion question : challengeQuestions) {
                questionStrings.add(question.getQuestion());
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, questionStrings);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spQuestion1.setAdapter(spinnerArrayAdapter);
            spQuestion1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedId = getChallengeQuestionId(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedId = 0;
                }
            });
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException", e);
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "We could retrieve the challenge questions. Please try logging in again.", mActivity,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On a database error, confirming the alert pops this fragment off the
                            // back stack.
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        username = ((LoginActivity) mActivity).getUsername();
        userProfile = ((LoginActivity) mActivity).getUserProfile();
        // Starts the API fetch, but its result is not awaited; the spinner is filled from the
        // local table in onResume.
        mApplication.getChallengeQuestionsFromApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_challenge_questions, container, false);
        setupToolbar(view, getString(R.string.fragment_title_login_security_settings));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the spinner and resets the selection to the placeholder, so a
        // question chosen before leaving the screen must be picked again.
        initView();
    }
}
