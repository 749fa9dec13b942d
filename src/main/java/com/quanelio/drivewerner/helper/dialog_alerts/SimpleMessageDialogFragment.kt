/*
 * Shows a message dialog with an optional title, positive and negative buttons and an optional
 * cancel button, built by AlertDialogHelper.createAlertMessage. newInstance stores every setting
 * in fields of a new fragment. onSaveInstanceState writes them to the bundle under fixed keys, and
 * onCreateDialog reads them back on recreation before building the dialog, so the keys must match
 * in both methods. Click listeners go through a Serializable interface so they can be written into
 * the bundle. Cancelability is not written by this class; it is kept through the DialogFragment
 * property.
 */
package com.quanelio.drivewerner.helper.dialog_alerts

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.helper.AlertDialogHelper
import com.quanelio.drivewerner.helper.WLog

import java.io.Serializable

class SimpleMessageDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateDialog from the host, and the cast throws if the host is not a
     * BaseActivity.
     */
    private lateinit var mActivity: BaseActivity


    private var message: String?=null
    private var title: String?=null
    private var positiveTitle: String?=null
    private var negativeTitle: String?=null
    /**
     * Defaults to false, so the cancel button appears only when requested.
     */
    private var showCancel: Boolean=false
    private var positiveListener: SerializableClickListenerInterface?=null
    private var negativeListener: SerializableClickListenerInterface?=null

    /**
     * Joins the dialog click callback with Serializable so a listener can be put into the
     * saved-state bundle.
     */
    interface SerializableClickListenerInterface : DialogInterface.OnClickListener, Serializable

    companion object {
        @Suppress("unused")
        private val logTag = WLog.makeLogTag(SimpleMessageDialogFragment::class.java)

        /**
         * JvmOverloads generates Java overloads that drop trailing defaults, so Java callers can
         * write newInstance(message) or newInstance(message, title).
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
                message: String?,
                title: String? = null,
                cancelable: Boolean = false,
                positiveTitle: String? = null,
                positiveListener: SerializableClickListenerInterface? = null,
                negativeTitle: String? = null,
                negativeListener: SerializableClickListenerInterface? = null,
                showCancel: Boolean = false
        ): SimpleMessageDialogFragment {
            val dialogFragment = SimpleMessageDialogFragment()
            dialogFragment.message = message
            dialogFragment.title = title
            // Stored on the DialogFragment property, not in a field of this class.
            dialogFragment.isCancelable = cancelable
            dialogFragment.positiveTitle = positiveTitle
            dialogFragment.positiveListener = positiveListener
            dialogFragment.negativeTitle = negativeTitle
            dialogFragment.negativeListener = negativeListener
            dialogFragment.showCancel = showCancel
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mActivity = activity as BaseActivity

        // Every field is overwritten from the bundle. A missing string key yields null, and a
        // missing SHOW_CANCEL yields false.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("MESSAGE")
            title = savedInstanceState.getString("TITLE")
            positiveTitle = savedInstanceState.getString("POSITIVE_TITLE")
            negativeTitle = savedInstanceState.getString("NEGATIVE_TITLE")
            showCancel = savedInstanceState.getBoolean("SHOW_CANCEL")

            // A stored object that does not implement the interface is ignored, leaving the
            // listener null.
            savedInstanceState.getSerializable("POSITIVE_LISTENER")?.let {
                if (it is SerializableClickListenerInterface) positiveListener = it
            }

            savedInstanceState.getSerializable("NEGATIVE_LISTENER")?.let {
                if (it is SerializableClickListenerInterface) negativeListener = it
            }
        }

        // isCancelable carries the value given to newInstance.
        return AlertDialogHelper.createAlertMessage(mActivity, message, title, isCancelable, positiveTitle,
                positiveListener, negativeTitle, negativeListener, showCancel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys must match those read in onCreateDialog, or values come back as null or false after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("MESSAGE", message)
        outState.putString("TITLE", title)
        outState.putString("POSITIVE_TITLE", positiveTitle)
        outState.putString("NEGATIVE_TITLE", negativeTitle)
        outState.putBoolean("SHOW_CANCEL", showCancel)
        outState.putSerializable("POSITIVE_LISTENER", positiveListener)
        outState.putSerializable("NEGATIVE_LISTENER", negativeListener)
    }
}
