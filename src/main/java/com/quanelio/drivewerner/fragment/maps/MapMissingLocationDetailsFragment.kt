/*
 * A form for the details of a missing map location, driven by an activity-scoped
 * MapMissingLocationViewModel. Send only asks the view model for the user profile. When the
 * profile arrives, the observer reads the form fields, builds the feedback object and calls
 * onSaveDetailsClicked. The view model's LiveData then drives the progress dialog and the success
 * and error alerts. The OK button of the success alert calls finishMissingLocation, and the
 * resulting emission pops the back stack through "MapMissingLocationFragment".
 */
package com.quanelio.drivewerner.fragment.maps

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.android.volley.VolleyError
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.Validator
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.map.CustomAlert
import com.quanelio.drivewerner.network.GenericSuccessResponse
import com.quanelio.drivewerner.viewmodel.map.MapMissingLocationViewModel

class MapMissingLocationDetailsFragment : BaseFragment() {

  /**
   * Obtained from the activity's ViewModelProvider, so other fragments of the same activity share
   * this instance and its selected stop type.
   */
  private lateinit var mapMissingLocationVM : MapMissingLocationViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity?.let {
      mapMissingLocationVM = ViewModelProviders.of(it).get(MapMissingLocationViewModel::class.java)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_map_location_details, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Example: a selectedStopType of "Fuel" gives the title "Fuel Details".
    setupToolbar(view, "${mapMissingLocationVM.selectedStopType} Details")

    // The toolbar's right button is reused as the Send button.
    requireView().findViewById<Button>(R.id.button_right).apply {
      text = getString(R.string.send)
      visibility = View.VISIBLE
    }

    requireView().findViewById<Button>(R.id.button_right).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Nothing is submitted here; submission continues in setupProfileObservers once the
        // profile LiveData emits.
        mapMissingLocationVM.retrieveUserProfile()
      }
    })

    setupProfileObservers()
    setupFeedbackObservers()
    setupFinishMissingLocationObservers()

    // Alerts the view model asks for are routed through showAlert, which resolves their resource
    // ids.
    mapMissingLocationVM.showAlert.observe(viewLifecycleOwner, object : Observer<CustomAlert>{
      override fun onChanged(t: CustomAlert?) {
        showAlert(t!!)
      }

    })
  }
  
  private fun setupProfileObservers() {
    // Each profile emission triggers a submit using the field values current at that moment.
    mapMissingLocationVM.userProfileLiveData.observe(viewLifecycleOwner, object : Observer<UserProfile> {
      override fun onChanged(t: UserProfile?) {
        // The value passed as isPhoneValid is the negated result of Validator.isPhoneNumber, and
        // it is handed to onSaveDetailsClicked unchanged.
        val isPhoneValid = Validator.isPhoneNumber(requireView().findViewById<EditText>(R.id.et_phone).text.toString(), mActivity).not()
        // The feedback body is built from the same three fields plus the profile and is labelled
        // "New Location Request".
        val feedbackObject = WernerUtils.buildFeedbackObject(mActivity, t, mapMissingLocationVM.buildLocationDetailPostBody(requireView().findViewById<EditText>(R.id.et_location_name).text.toString(), requireView().findViewById<EditText>(R.id.et_phone).text.toString(), requireView().findViewById<EditText>(R.id.et_comments).text.toString()), "New Location Request")
        mapMissingLocationVM.onSaveDetailsClicked(requireView().findViewById<EditText>(R.id.et_location_name).text.toString(), requireView().findViewById<EditText>(R.id.et_phone).text.toString(), isPhoneValid, feedbackObject)
      }
    })
  }

  private fun setupFeedbackObservers() {
    mapMissingLocationVM.feedbackSuccessLiveData.observe(viewLifecycleOwner, object : Observer<GenericSuccessResponse> {
      override fun onChanged(t: GenericSuccessResponse?) {
        // The R.string.success title is what showAlert matches in order to attach the finishing
        // click listener.
        showAlert(CustomAlert(R.string.success, "", R.string.successfully_requested_new_location_message, "", 100))
      }
    })

    mapMissingLocationVM.feedbackErrorLiveData.observe(viewLifecycleOwner, object : Observer<VolleyError> {
      override fun onChanged(t: VolleyError?) {
        t!!.let {
          var errorMessage = it.message ?: ""
          // When the error has a message, messageId is null and the raw message is shown.
          // Otherwise the generic feedback message replaces the empty text.
          showAlert(CustomAlert(R.string.generic_error_title, "", if (it.message != null) null else R.string.generic_feedback_error_message, errorMessage, 0))
        }
      }
    })

    mapMissingLocationVM.isSubmittingFeedbackLiveData.observe(viewLifecycleOwner, object : Observer<Boolean>{
      override fun onChanged(t: Boolean?) {
        // Shows the progress dialog while a submission is running and dismisses it otherwise.
        if(t!!) {
          showProgressDialog()
        } else {
          dismissProgressDialog()
        }
      }
    })
  }

  private fun setupFinishMissingLocationObservers() {
    mapMissingLocationVM.finishMissingLocationLiveData?.observe(viewLifecycleOwner, object : Observer<Boolean> {
      override fun onChanged(t: Boolean?) {
        activity?.let {
          // POP_BACK_STACK_INCLUSIVE removes the entry named "MapMissingLocationFragment" as well
          // as every entry above it.
          it.supportFragmentManager?.popBackStack("MapMissingLocationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
      }
    })
  }

  private fun showAlert(alertData: CustomAlert) {
    var title = alertData.title
    var message = alertData.message
    // A resource id, when present, overrides the literal title or message.
    alertData.titleId?.let {
      title = getString(it)
    }
    alertData.messageId?.let {
      message = getString(it)
    }

    var serializableClickListenerInterface: SimpleMessageDialogFragment.SerializableClickListenerInterface? = null
    // Success is detected by comparing the resolved title with the success string. Only that alert
    // finishes the flow when dismissed; every other alert has no click listener.
    if( title == getString(R.string.success)) {
      serializableClickListenerInterface = object : SimpleMessageDialogFragment.SerializableClickListenerInterface {
        override fun onClick(d: DialogInterface?, which: Int) {
          mapMissingLocationVM.finishMissingLocation()
        }
      }
    }

    val dialog = SimpleMessageDialogFragment.newInstance(message,
        title,false, null,
        serializableClickListenerInterface, null, null, false)

    // The dialog is shown on the activity's fragment manager with an empty tag.
    dialog.show(activity?.supportFragmentManager, "")
  }
}
