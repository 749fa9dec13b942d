/*
 * Two-button OK/issue selector. Clicking a button records the selected state, recolors both
 * buttons through updateViews and passes the state to the listener, which must be set before the
 * first tap. setSelectedState recolors without notifying, so only user taps reach the listener.
 * With no state set, both buttons show white backgrounds with colored text.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.quanelio.drivewerner.R;

public class MultiStateView extends LinearLayout {

    AppCompatButton okButton;
    AppCompatButton issueButton;

    private MultiStateType selectedState;
    private MultiStateChangeListener multiStateChangeListener;

    public MultiStateView(Context context) {
        super(context);
        init(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the buttons directly into this LinearLayout, which must happen before the
        // findViewById calls below.
        inflater.inflate(R.layout.multi_state_view, this, true);

        okButton = findViewById(R.id.okButton);
        okButton.setContentDescription("OK".toUpperCase());
        issueButton = findViewById(R.id.issueButton);
        issueButton.setContentDescription("Issue".toUpperCase());

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedState = MultiStateType.OK;
                updateViews();
                multiStateChangeListener.onChangeListener(selectedState);
            }
        });

        issueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedState = MultiStateType.ISSUE;
                updateViews();
                multiStateChangeListener.onChangeListener(selectedState);
            }
        });

        // Draws the initial look, with nothing selected, since selectedState starts null.
        updateViews();
    }

    /**
     * colors[0] is the background tint and colors[1] the text color; callers must pass both.
     */
    private void updateButton(AppCompatButton button, int... colors) {
        button.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), colors[0]));
        button.setTextColor(ContextCompat.getColorStateList(getContext(), colors[1]));
    }

    private void updateViews() {
        // Set default state
        okButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.messages_pastel_red));
        okButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.white));

        // The selected button gets a solid color with white text; an unselected one gets a white
        // background with its own color as text.
        if (selectedState == MultiStateType.OK) {
            updateButton(okButton, R.color.green_500, R.color.white);
        } else if (selectedState == MultiStateType.ISSUE) {
            updateButton(issueButton, R.color.messages_pastel_red, R.color.white);
            updateButton(okButton, R.color.white, R.color.green_500);
            // Returns early so the final line does not reset the issue button to its unselected
            // colors.
            return;
        } else {
            updateButton(okButton, R.color.white, R.color.green_500);
        }

        // Reached for OK and for no selection, where the issue button is shown unselected.
        updateButton(issueButton, R.color.white, R.color.messages_pastel_red);
    }

    public void setOnChangeListener(MultiStateChangeListener multiStateChangeListener) {
        this.multiStateChangeListener = multiStateChangeListener;
    }

    /**
     * Updates the look only; the listener is not called.
     */
    public void setSelectedState(MultiStateType selectedState) {
        this.selectedState = selectedState;
        updateViews();
    }
}
