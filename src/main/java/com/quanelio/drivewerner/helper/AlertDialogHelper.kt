/*
 * Builds dialogs with the app's AlertDialog style. createAlertMessage configures a builder from
 * its optional parts, shows the dialog right away and then adjusts the positive button, which only
 * exists once the dialog is shown. createDialog wraps a custom view and returns an unshown dialog,
 * so the caller must show it.
 */
package com.quanelio.drivewerner.helper

import android.content.Context
import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.quanelio.drivewerner.R

object AlertDialogHelper {

    fun createAlertMessage(context: Context, message: String?, title: String?,
            cancelable: Boolean, buttonPositiveText: String?,
            positiveOnClick: DialogInterface.OnClickListener?, buttonNegativeText: String?,
            negativeOnClick: DialogInterface.OnClickListener?, withNeutralButton: Boolean): AlertDialog  {

        val builder = AlertDialog.Builder(context, R.style.AlertDialog)

        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            builder.setMessage(message)
        }
        builder.setCancelable(cancelable)
                .setPositiveButton(buttonPositiveText ?: context.getString(R.string.ok),
                        positiveOnClick)
        // The negative button is added only when a listener is given, and its text may still be
        // null.
        if (negativeOnClick != null) {
            builder.setNegativeButton(buttonNegativeText, negativeOnClick)
        }
        if (withNeutralButton) {
            // The neutral button has no listener of its own, so clicking it only dismisses the
            // dialog.
            builder.setNeutralButton(android.R.string.cancel, null)
        }
        val dialog = builder.show()

        // The uppercase call here is the null-tolerant String? extension in this package, so a
        // null button text gives an empty content description.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
            it.contentDescription = it.text?.toString().uppercase()
        }

        return dialog
    }

    fun createDialog(content: View, context: Context, title: String? = null): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.AlertDialog)
        if (title != null) {
            builder.setTitle(title)
        }
        builder.setView(content)
        return builder.create()
    }
}
