package com.vellaria.transflodocscan.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.util.StringUtils;

/**
 * A {@link DialogFragment} for displaying error messages to the user.
 * <p>
 * To use this fragment class should create a new instance of
 * {@link ErrorDialogFragment} by using the {@code getInstance()} methods below.
 *
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Text is kept in the arguments so the dialog can be rebuilt after recreation.
     */
    private static final String EXTRA_MESSAGE_STRING = "message_string_extra";
    private static final String EXTRA_MESSAGE_TITLE_STRING = "message_title_string_extra";

    /**
     * Create an instance of this fragment dialog that will display the given
     * message.
     *
     * @param errorMessage the message to display to the user
     * @return the new dialog to display to the user
     */
    public static ErrorDialogFragment getInstance(String errorMessage) {

        // The capacity is only a hint; the bundle grows if more entries are added.
        Bundle arguments = new Bundle(1);
        arguments.putString(EXTRA_MESSAGE_STRING, errorMessage);
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * Create an instance of this fragment dialog that will display the given
     * message.
     *
     * @param errorMessage   the message to display to the user
     * @param errorMsgTitle the title to place on this error dialog's message
     * @return the new dialog to display to the user
     */
    public static ErrorDialogFragment getInstance(String errorMsgTitle, String errorMessage) {

        // Holds two entries despite the capacity of 1; the bundle grows as needed.
        Bundle arguments = new Bundle(1);
        arguments.putString(EXTRA_MESSAGE_STRING, errorMessage);
        arguments.putString(EXTRA_MESSAGE_TITLE_STRING, errorMsgTitle);
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // Arguments exist only when the fragment is built through getInstance. Without them this
        // line throws.
        String message = args.getString(EXTRA_MESSAGE_STRING);
        String title = args.getString(EXTRA_MESSAGE_TITLE_STRING);

        // A missing or empty message falls back to the generic unknown-error text, so the dialog
        // never shows blank.
        if (StringUtils.isEmpty(message)) {
            message = getString(R.string.error_unknown);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The title is left out when empty, so the one-argument getInstance gives a dialog without
        // a title.
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message)
                .setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // It only dismisses; the caller gets no callback when the user closes the
                        // error.
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
