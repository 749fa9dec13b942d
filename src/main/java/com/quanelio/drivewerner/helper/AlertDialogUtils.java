package com.quanelio.drivewerner.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.model.ButtonInfo;
import com.quanelio.drivewerner.view.WernerAlertDialog;

/**
 * Handles Alert Dialog creation and visibility changes.
 */
@Deprecated
public class AlertDialogUtils
{
    /**
     * Generate a default AlertDialog builder.
     *
     * @param context
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder createDialogBuilder(Context context)
    {
        // Every dialog built here uses the app's AlertDialog style, so the look stays consistent
        // across overloads.
        return new AlertDialog.Builder(context, R.style.AlertDialog);
    }

    /**
     * creates an alert dialog with a wait spinner in it.
     * @param context context
     * @return the alert dialog instance
     */
    public static AlertDialog createProgressDialog(Context context)
    {
        // The layout's root must be a ProgressBar, or this cast throws a ClassCastException.
        ProgressBar pb = (ProgressBar) View.inflate(context, R.layout.progress_bar, null);
        WernerAlertDialog alert = new WernerAlertDialog(context);
        alert.setView(pb);
        // The spinner has no buttons, so it cannot be cancelled by the user; the caller has to
        // dismiss it when the work ends.
        alert.setCancelable(false);
        return alert;
    }

    /**
     * convenience method to create basic alert dialog
     * @param errorMessage error message
     * @param context context
     * @return AlertDialog
     */
    public static AlertDialog showAlertMessage(String errorMessage, Context context)
    {
        // An empty title is skipped by the full overload, so the dialog shows no title bar.
        return showAlertMessage("", errorMessage, context);
    }

    /**
     * convenience method to create alert dialog
     * @param errorMessage error message
     * @param context context
     * @return AlertDialog
     */
    public static AlertDialog showAlertMessage(String title, String errorMessage, Context context)
    {
        // This dialog can be cancelled and has a single OK button whose tap only closes it; no
        // negative or neutral button is added.
        return showAlertMessage(title, errorMessage, context, true, context.getString(android.R.string.ok), null, null, null, false);
    }

    public static AlertDialog showAlertMessage(String title, String errorMessage, Context context, DialogInterface.OnClickListener listener) {
         // The negative text is unused because the negative listener is null. The dialog cannot be
         // cancelled, so it closes only through OK.
         return showAlertMessage(title, errorMessage, context, false, context.getString(android.R.string.ok), listener, "", null, false);
    }

    public static AlertDialog showAlertMessage(String title, String errorMessage, Context context, DialogInterface.OnClickListener listener, String okButtonText, boolean hideCancel) {
        // hideCancel is passed as isBasicDialog, so true adds the neutral Cancel button and false
        // leaves only the positive one.
        return showAlertMessage(title, errorMessage, context, false, okButtonText, listener, "", null, hideCancel);
    }

    /**
     * convenience method to create alert dialog
     * @param errorMessage error message
     * @param context context
     * @param setCancelable
     * @param positiveListener yes/ok listener if null treat as ok with no action
     * @param negativeButtonText negative button. text.
     * @param negativeListener negative button listener
     * @return AlertDialog
     */
    public static AlertDialog showAlertMessage(String title, String errorMessage, Context context,
                                               boolean setCancelable,
                                               String positiveButtonText,
                                               DialogInterface.OnClickListener positiveListener,
                                               String negativeButtonText,
                                               DialogInterface.OnClickListener negativeListener, boolean isBasicDialog)
    {
        // A null or empty title or message is left off rather than shown blank.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        if (!StringUtils.isNullOrEmpty(title))
            alertDialogBuilder.setTitle(title);

        if (!StringUtils.isNullOrEmpty(errorMessage))
            alertDialogBuilder.setMessage(errorMessage);

        alertDialogBuilder.setCancelable(setCancelable);
        // typically set only positiveListener

        alertDialogBuilder.setPositiveButton(positiveButtonText, positiveListener);
        // The negative button is added only when it has a listener, even if negativeButtonText is
        // given.
        if (negativeListener != null)
        {
            alertDialogBuilder.setNegativeButton(negativeButtonText, negativeListener);
        }

        if(isBasicDialog) {
            // The neutral button has no listener, so tapping it only dismisses the dialog.
            alertDialogBuilder.setNeutralButton(android.R.string.cancel, null);
        }

        AlertDialog dialog = null;
        try
        {
            // show() sits inside the try, so if it throws, dialog stays null. Callers must handle
            // a null return.
            dialog = alertDialogBuilder.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The content description is the button's own label in upper case, for example "OK"
            // for a label of "Ok".
            positiveButton.setContentDescription(positiveButton.getText().toString().toUpperCase());
        }
        catch (Throwable e)
        {
            // failures while showing the dialog are ignored; null is returned then
        }
        return dialog;
    }

    /**
     * title must not be null, because its length is read below. Each ButtonInfo must have a
     * non-null click listener.
     */
    public static AlertDialog showAlertMessage(String title, String errorMessage, final BaseActivity context, boolean setCancelable, final ButtonInfo... buttonInfos){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        LayoutInflater inflater = context.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_buttons, null);
        TextView title_tv = (TextView) rootView.findViewById(R.id.title);
        title_tv.setText(title);
        // An empty title hides the title view, so no blank gap is left.
        title_tv.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        alertDialogBuilder.setView(rootView);

        // The dialog is shown before the buttons are added. They are added to the same live root
        // view, so they still appear.
        final AlertDialog alertDialog = alertDialogBuilder.show();

        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.buttons_container);
        // Any children the layout declares are cleared, so only the given buttons are shown. With
        // no ButtonInfo the dialog has no buttons at all.
        container.removeAllViews();
        for(final ButtonInfo buttonInfo : buttonInfos){
            LinearLayout btnContainer = (LinearLayout) inflater.inflate(R.layout.view_button_image_dialog, null);
            TextView title_button_tv = btnContainer.findViewById(R.id.tv_title);
            title_button_tv.setText(buttonInfo.getTitle());
            ImageView imageView = (ImageView)btnContainer.findViewById(R.id.button_image);
            imageView.setImageResource(buttonInfo.getImageRes());
            btnContainer.setContentDescription(buttonInfo.getTitle());
            btnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own listener runs first, and then the dialog is dismissed.
                    buttonInfo.getOnClickListener().onClick(v);
                    alertDialog.dismiss();
                }
            });
            container.addView(btnContainer);
        }

        // This is set on the dialog itself, since show() has already built it.
        alertDialog.setCancelable(setCancelable);


        return alertDialog;
    }
}
