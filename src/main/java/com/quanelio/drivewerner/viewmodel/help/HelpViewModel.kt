/*
 * Shares the index of the selected help row as LiveData, which is empty until a caller sets it.
 */
package com.quanelio.drivewerner.viewmodel.help

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class HelpViewModel(application: Application) : AndroidViewModel(application) {

    val selectedRow: MutableLiveData<Int> = MutableLiveData()
}
