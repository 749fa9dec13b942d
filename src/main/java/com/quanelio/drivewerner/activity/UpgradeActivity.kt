/*
 * Shows the upgrade prompt. onCreate reads the application's version status and the caller's
 * activityFrom extra, records a screen view, then calls initialize to wire both buttons and decide
 * whether "later" is offered. Update now hands off to the store through IntentHelper. Later
 * returns to one of two activities, chosen by activityFrom.
 */
package com.quanelio.drivewerner.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.VersionStatus
import kotlinx.android.synthetic.main.activity_upgrade.*

class UpgradeActivity : BaseActivity(), View.OnClickListener {

    private var versionStatus: VersionStatus? = null
    private var application: DriveWernerApplication? = null
    private var activityFrom: Int? = null

    companion object {
        private val TAG = WLog.makeLogTag(UpgradeActivity::class.java)
    }

    private fun initialize() {
        tvUpdateNow.setOnClickListener(this)
        tvLater.setOnClickListener(this)
        // Falls back to a fresh VersionStatus when the application has none or is not a
        // DriveWernerApplication.
        versionStatus = if (versionStatus != null) versionStatus else VersionStatus()
        // Later is shown only when the status flag is true, so without it the only choice is to
        // update.
        tvLater!!.visibility = if (versionStatus != null && versionStatus!!.status) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
        application = getApplication() as? DriveWernerApplication
        versionStatus = application?.versionStatus
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, and 0 leads to LoginActivity.
            activityFrom = extras.getInt("activityFrom")
        }
        trackScreenView()
        initialize()
    }

    private fun trackScreenView() {
        AnalyticsUtils.getInstance().trackScreenView("/security/upgrade")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvUpdateNow) {
            IntentHelper.updateInStore(this)
        } else if (v.id == R.id.tvLater) {
            // activityFrom indexes this array: 0 opens LoginActivity and 1 opens MainActivity.
            val classes = arrayOf<Class<*>>(LoginActivity::class.java, MainActivity::class.java)
            // With no extras at all, activityFrom stays null and tapping later does nothing.
            activityFrom?.let {
                val intent = Intent(application?.applicationContext, classes[it])
                // CLEAR_TOP reuses an existing instance of the target in the task and finishes the
                // activities above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }

}
