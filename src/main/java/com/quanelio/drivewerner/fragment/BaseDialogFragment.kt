/*
 * Base for full-screen dialog fragments. onCreate applies a full-screen style and captures the
 * host as a BaseActivity, and onCreateDialog adds window animations. Subclasses call setupToolbar
 * once their view exists to set the title and make the navigation icon dismiss the dialog.
 */
package com.quanelio.drivewerner.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.BaseActivity

open class BaseDialogFragment: DialogFragment() {

    protected lateinit var mActivity: BaseActivity

    private var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)

        // The cast throws if the host activity is not a BaseActivity, so these dialogs can only be
        // shown from one.
        mActivity = (activity as BaseActivity)

        (mActivity.application as DriveWernerApplication)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)


        //Provide animation to dialog
        dialog.window?.attributes?.windowAnimations = R.style.DialogFragmentAnimations

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pass a negative navigationIconResId, such as -1, to leave the navigation icon unset. A null
     * view or a layout without R.id.toolbar skips all toolbar work.
     */
    protected fun setupToolbar(view: View?, toolbarTitle: String?, navigationIconResId: Int) {
        if (view != null) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

            mToolbar = toolbar
            if (toolbar != null) {
                toolbar.title = toolbarTitle
                // The logo shows only for an empty, non-null title; a null title or any text hides
                // it.
                toolbar.findViewById<View>(R.id.logo)?.isVisible = toolbarTitle != null && toolbarTitle.isEmpty()
                if (navigationIconResId > -1) {
                    toolbar.setNavigationIcon(navigationIconResId)
                    toolbar.setNavigationOnClickListener {
                        this.dismiss()
                    }
                }
            }
        }

        // This runs even when no toolbar was found, so the host menu is rebuilt either way.
        mActivity.invalidateOptionsMenu()
    }
}
