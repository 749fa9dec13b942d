/*
 * Collects validation error messages and later shows them, either written into their own TextViews
 * or joined into one alert dialog. Callers run the format checks, add a message for each failure,
 * and can then call hasErrors and show.
 */
package com.quanelio.drivewerner.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanelio.drivewerner.R;

import java.util.ArrayList;
import java.util.List;

public class InputErrorHandler {
    private final List<String> errorMessages;
    private final Context mContext;
    private final List<TextView> textViews;

    public InputErrorHandler(Context context) {
        mContext = context;
        errorMessages = new ArrayList<>();
        textViews = new ArrayList<>();
    }

    private void showDialogError(String title, String description) {
        AlertDialogUtils.showAlertMessage(title, description, mContext);
    }

    public void add(TextView textView, String errorMessage) {
        // Inserting at textViews.size() keeps view-bound messages at the front, index-aligned with
        // their views and ahead of plain messages: add("A") then add(view, "B") gives messages [B,
        // A] and views [view].
        errorMessages.add(textViews.size(), errorMessage);
        textViews.add(textView);
    }

    public void add(String errorMessage) {
        errorMessages.add(errorMessage);
    }

    public boolean hasErrors() {
        return errorMessages.size() > 0;
    }

    public boolean isValidAreaCode(String areaCode) {
        if (areaCode != null) {
            return areaCode.matches("^[0-9]{3}$");
        }
        return false;
    }

    public boolean isValidEmailAddress(String email) {
        if (email != null) {
            // Accepts one to 256 local-part characters, then a domain label starting with a letter
            // or digit, then one or more dot-separated labels.
            String regex = "[a-zA-Z0-9._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
            return email.matches(regex);
        }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean isValidFullPhoneNumber(String phone) {
        if (phone != null) {
            return phone.matches("^[0-9]{10}$");
        }
        return false;
    }

    public boolean isValidPhoneNumber(String phone) {
        if (phone != null) {
            return phone.matches("^[0-9]{7}$");
        }
        return false;
    }

    public void show() {
        show(mContext.getString(R.string.generic_error_title));
    }

    public void show(String title) {
        // When any view was registered, only the messages paired with views are shown and each
        // view is made visible; otherwise all messages go into one dialog, one per line. Nothing
        // is cleared, so hasErrors stays true afterwards.
        if (errorMessages.size() > 0)
            if (textViews.size() > 0) {
                for (int i = 0; i < textViews.size(); i++) {
                    ViewUtils.setText(textViews.get(i), errorMessages.get(i));
                    textViews.get(i).setVisibility(View.VISIBLE);
                }
            } else {
                StringBuilder textBuilder = new StringBuilder();
                for (int i = 0, sep = 0; i < errorMessages.size(); i++, sep = 1) {
                    textBuilder.append(sep == 0 ? "" : "\n").append(errorMessages.get(i));
                }
                showDialogError(title, textBuilder.toString());
            }
    }
}
