/*
 * Keeps the feedback form's chosen subject and message text; an index of -1 means no subject is
 * chosen yet.
 */
package com.quanelio.drivewerner.viewmodel.feedback

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class FeedbackViewModel(application: Application) : AndroidViewModel(application) {
    var selectedSubjectIndex = -1
    var message = ""
}
