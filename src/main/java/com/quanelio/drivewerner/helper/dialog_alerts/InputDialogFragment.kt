/*
 * Shows a dialog with one text field whose confirm button passes the typed text to a Serializable
 * listener. newInstance sets cancelable, listener and initial text on a fresh fragment.
 * onSaveInstanceState writes the listener and text to the bundle, and onCreateDialog reads them
 * back when the fragment is recreated. onActivityCreated and onDismiss depend on onCreateDialog
 * having run, since it assigns the lateinit etLabel and mActivity. Both buttons hide the keyboard,
 * and onDismiss hides it again for any other way of closing.
 */
package com.quanelio.drivewerner.helper.dialog_alerts

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.helper.AlertDialogHelper
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog

import java.io.Serializable

class InputDialogFragment : DialogFragment() {


    /**
     * Taken from the host in onCreateDialog. The cast throws if the host is not a BaseActivity.
     */
    private lateinit var mActivity: BaseActivity
    private var positiveListener: InputDialogPositiveListener?=null

    /**
     * Serializable so the listener can be written into the saved-state bundle.
     */
    interface InputDialogPositiveListener : Serializable {
        fun onClick(text: String)
    }

    private var initialText: String?=null

    private lateinit var etLabel: EditText

    companion object {
        @Suppress("unused")
        private val logTag = WLog.makeLogTag(InputDialogFragment::class.java)

        @JvmStatic
        fun newInstance(
                cancelable: Boolean,
                initialText: String?,
                positiveListener: InputDialogPositiveListener?
        ): InputDialogFragment {
            // Values are set on fields rather than an arguments bundle, so after recreation they
            // return only through onSaveInstanceState.
            val dialogFragment = InputDialogFragment()
            dialogFragment.isCancelable = cancelable
            dialogFragment.positiveListener = positiveListener
            dialogFragment.initialText = initialText
            return dialogFragment
        }
    }

    /**
     * etLabel is already assigned here by onCreateDialog.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //Focus on edittext
        etLabel.requestFocus()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mActivity = activity as BaseActivity

        @SuppressLint("InflateParams")
        val dialogView = mActivity.layoutInflater.inflate(R.layout.dialog_input_label, null)
        val dialog = AlertDialogHelper.createDialog(dialogView, mActivity)

        // On recreation the fields start as null. The listener is restored only if the stored
        // object still implements the interface, and otherwise it stays null and the confirm click
        // does nothing.
        if (savedInstanceState != null) {
            initialText = savedInstanceState.getString("INITIAL_TEXT")

            savedInstanceState.getSerializable("POSITIVE_LISTENER")?.let {
                if (it is InputDialogPositiveListener) positiveListener = it
            }
        }

        val btnPositive = dialogView.findViewById<Button>(R.id.dialog_edit_scan_btn_positive)
        btnPositive.setOnClickListener {
            // Hide keyboard and execute listener
            ViewUtils.hideKeyboard(mActivity)
            // Looks up the same field as etLabel. An empty field passes "".
            positiveListener?.onClick(dialogView.findViewById<EditText>(R.id.et_scan_label).text.toString())
            dismiss()
        }

        val btnNegative = dialogView.findViewById<Button>(R.id.dialog_edit_scan_btn_negative)
        btnNegative.setOnClickListener {
            // Hide keyboard
            ViewUtils.hideKeyboard(mActivity)
            this.dismiss()
        }

        // Assigned after the click handlers are set, which is fine because those handlers run only
        // on a later click.
        etLabel = dialogView.findViewById(R.id.et_scan_label)

        initialText?.let {
            etLabel.setText(it)
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every dismissal, including cancel by back press or an outside touch, so the keyboard
     * is hidden there too.
     */
    override fun onDismiss(di: DialogInterface?) {
        ViewUtils.hideKeyboard(mActivity)

        super.onDismiss(di)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null listener is stored as null, which getSerializable returns and the let block
        // skips.
        outState.putSerializable("POSITIVE_LISTENER", positiveListener)
        outState.putString("INITIAL_TEXT", initialText)
    }
}
