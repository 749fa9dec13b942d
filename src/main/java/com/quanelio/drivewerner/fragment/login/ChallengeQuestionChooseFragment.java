/*
 * Shows a list of challenge questions supplied by the previous screen and reports the one the user
 * taps to the hosting login activity. The caller must pass the questions through
 * setChallengeQustions before the fragment resumes, because each resume rebuilds the list from
 * that field. After a configuration change, the field is restored from the saved bundle instead.
 * Tapping a row stores the matching question object on LoginActivity and pops this fragment off
 * the back stack, so the previous screen picks up the choice when it resumes.
 */
package com.quanelio.drivewerner.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.adapter.ChallengeQuestionsRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for choosing a challenge question.
 */

public class ChallengeQuestionChooseFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(ChallengeQuestionChooseFragment.class);

    /**
     * Questions to display. Adapter row positions map one to one to indexes in this list, and the
     * click handler relies on that to find the tapped question.
     */
    private List<ChallengeQuestion> challengeQuestions;

    /**---------------- Helper Methods ----------------*/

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
            // When the adapter has no rows, for example because an empty question list was passed
            // in, the empty view shows the no-results text instead.
            rv.setEmptyView(emptyView);

            LinearLayoutManager lm = new LinearLayoutManager(mActivity);
            rv.setLayoutManager(lm);

            ChallengeQuestionsRecyclerViewAdapter mAdapter;
            // The adapter takes plain strings, so each question is reduced to its question text in
            // the same order as challengeQuestions.
            List<String> challengeQuestionStrings = new ArrayList<>();

            // Get strings for list from challenge questions.
            for (ChallengeQuestion item : this.challengeQuestions) {
                challengeQuestionStrings.add(item.getQuestion());
            }

            mAdapter = new ChallengeQuestionsRecyclerViewAdapter(challengeQuestionStrings);
            rv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.setRowOnItemClickListener(
                    new ChallengeQuestionsRecyclerViewAdapter.OnRowClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Set question to activity variable.
                            LoginActivity activity = (LoginActivity) mActivity;
                            activity.setRegisterChallengeQuestion(
                                    challengeQuestions.get(position));
                            // Popping returns to the screen that pushed this one, and that screen
                            // reads the stored question in its own onResume.
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    });
        }
    }

    /*------------------ Lifecycle Methods -------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores only when saved state exists; on a fresh creation the list comes from
        // setChallengeQustions instead.
        if (savedInstanceState != null) {
            challengeQuestions = savedInstanceState.getParcelableArrayList("challenge_questions");
        }
    }

    /**
     * Inflates the layout and initializes the toolbar for this fragment.
     *
     * @param inflater  the layout inflater object
     * @param container the parent view group
     * @param savedInstanceState the fragment bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout.
        View view = inflater.inflate(R.layout.fragment_register_info, null, false);
        setupToolbar(view, getString(R.string.fragment_title_questions), R.drawable.ic_cross_ffffff);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The adapter and listener are rebuilt on every resume, so returning to this fragment
        // recreates the rows from the current list.
        super.onResume();

        // Init views.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is copied into an ArrayList because putParcelableArrayList requires that type;
        // the key must match the one read in onCreate.
        outState.putParcelableArrayList("challenge_questions", new ArrayList<>(
                challengeQuestions));

        super.onSaveInstanceState(outState);
    }

    /*------------------ Accessor/Mutator Methods -------------------*/

    // Set challenge questions
    public void setChallengeQustions(List<ChallengeQuestion> recievedQuestions) {
        challengeQuestions = recievedQuestions;
    }
}
