/*
 * Holds a submit flag that starts false and is set true on submit, plus two editable string
 * fields.
 */
package com.quanelio.drivewerner.viewmodel.paperwork

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class PaperworkViewModel (application: Application) : AndroidViewModel(application) {

    // LiveData
    val submitEditLabel = MutableLiveData<Boolean>()

    var confirmationCode: String = ""
    var labelValue: String = ""

    init {
        submitEditLabel.value = false
    }

    fun submitEditLabel(){
        // postValue delivers the change later on the main thread, so this can be called from any
        // thread.
        submitEditLabel.postValue(true)
    }

}
