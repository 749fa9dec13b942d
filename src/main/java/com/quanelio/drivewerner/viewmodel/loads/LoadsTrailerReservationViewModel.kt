/*
 * Holds the trailer reservation model; it is lateinit, so assign it before the first read.
 */
package com.quanelio.drivewerner.viewmodel.loads

import androidx.lifecycle.ViewModel

import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation

class LoadsTrailerReservationViewModel : ViewModel() {

    lateinit var loadModelTrailerReservation: LoadModelTrailerReservation
}
