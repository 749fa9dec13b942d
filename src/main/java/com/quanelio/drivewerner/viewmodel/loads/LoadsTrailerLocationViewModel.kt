/*
 * Holds the load stop for a trailer location screen; assign it before reading.
 */
package com.quanelio.drivewerner.viewmodel.loads

import androidx.lifecycle.ViewModel

import com.quanelio.drivewerner.model.loads.LoadStop

class LoadsTrailerLocationViewModel : ViewModel() {

    lateinit var loadStop: LoadStop
}
