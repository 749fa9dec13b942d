/*
 * Wraps three network calls (the user profile, its photo and the safe-miles stats) behind small
 * callback interfaces, so callers get plain results and message strings instead of Volley types.
 * getProfile sends a ProfileRequest and, when the returned profile has a photo URL, chains
 * getProfilePhoto before handing the profile on, so the caller sees one completion for both
 * requests. Each Volley error becomes a message string: the error's own message, or a localized
 * no-connection text when it has none. Each method returns the request it sent, or null if
 * building or sending it threw a JSONException.
 */
package com.quanelio.drivewerner.network.helper

import android.graphics.Bitmap
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.safety.StatsData
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.performance.SafeMilesRequest
import com.quanelio.drivewerner.network.api.profile.ProfilePhotoRequest
import com.quanelio.drivewerner.network.api.profile.ProfileRequest
import org.json.JSONException

class ProfileHelper() {

    companion object {
        /**
         * Created once when the companion object is loaded; getInstance returns this same object
         * on every call.
         */
        private val ourInstance = ProfileHelper()
        @JvmStatic
        fun getInstance(): ProfileHelper {
            return ourInstance
        }
    }

    /**
     * On success the handler gets onComplete with the profile, whether or not the photo download
     * works; onError is reached only when the profile request itself fails or throws.
     */
    fun getProfile(mApplication: DriveWernerApplication, completionHandler: CompleteProfileRequest) : ProfileRequest? {
        var profileRequest : ProfileRequest? = null
        try {
            profileRequest = ProfileRequest(mApplication, object : APIRequest.APIResponseListener<UserProfile> {
                override fun onSuccess(application: DriveWernerApplication, userProfile: UserProfile) {
                    val url = userProfile.profilePhotoUrl
                    // A null or empty URL skips the photo request, so the profile completes at
                    // once and has no photo set.
                    if(!url.isNullOrEmpty()) {
                        getProfilePhoto(mApplication, object: CompleteProfileRequest {
                            override fun onComplete(userProfile: UserProfile) {
                                completionHandler.onComplete(userProfile)
                            }
                            // A failed photo download still completes with the profile itself
                            override fun onError(message: String) {
                                completionHandler.onComplete(userProfile)
                            }

                        }, userProfile)
                    }else{
                        completionHandler.onComplete(userProfile)
                    }

                }

                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    // Volley errors can carry a null message, so the localized no-connection
                    // string is used instead and the handler still receives a non-null text.
                    completionHandler.onError(error.message ?: application.getString(R.string.network_error_no_connection))
                }
            })
            profileRequest.send()
        } catch (e: JSONException) {
            if (e.message != null) {
                completionHandler.onError(e.message!!)
            }
        }

        return profileRequest
    }


    /**
     * Downloads the image at profile.profilePhotoUrl and stores it on the same profile object
     * before passing that object on, so getProfile's caller receives the profile it already
     * fetched, now holding the bitmap.
     */
    fun getProfilePhoto(mApplication: DriveWernerApplication, photoCompletionHandler: CompleteProfileRequest,
                        profile: UserProfile) : ProfilePhotoRequest? {
        var profilePhotoRequest : ProfilePhotoRequest? = null
        try {
            profilePhotoRequest = ProfilePhotoRequest(mApplication, profile.profilePhotoUrl,
                object : APIRequest.APIResponseListener<Bitmap> {
                override fun onSuccess(application: DriveWernerApplication, photo: Bitmap) {
                    profile.setProfilePhoto(photo);
                    photoCompletionHandler.onComplete(profile)
                }
                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    photoCompletionHandler.onError(error.message ?: application.getString(R.string.network_error_no_connection))
                }
            })
            profilePhotoRequest.send()
        } catch (e: JSONException) {
            if (e.message != null) {
                photoCompletionHandler.onError(e.message!!)
            }
        }

        return profilePhotoRequest
    }

    fun getStatsMilesDataRequest(mApplication: DriveWernerApplication, statsMilesDataRequestHandler: StatsMilesDataRequest) : SafeMilesRequest? {
        var statsMilesDataRequest : SafeMilesRequest? = null
        try {
            statsMilesDataRequest = SafeMilesRequest(mApplication, object : APIRequest.APIResponseListener<StatsData> {
                override fun onSuccess(application: DriveWernerApplication, statsData: StatsData) {
                    // onComplete follows both onSuccess and onError, so a handler can put shared
                    // end-of-request work there once.
                    statsMilesDataRequestHandler.onSuccess(statsData)
                    statsMilesDataRequestHandler.onComplete()
                }

                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    statsMilesDataRequestHandler.onError(error.message ?: application.getString(R.string.network_error_no_connection))
                    statsMilesDataRequestHandler.onComplete()
                }
            })

            statsMilesDataRequest.send()
        } catch (e: JSONException) {
            // The catch path calls onError only, and only when the exception has a message.
            if (e.message != null) {
                statsMilesDataRequestHandler.onError(e.message!!)
            }
        }

        return statsMilesDataRequest
    }


    interface CompleteProfileRequest{
        fun onComplete(userProfile: UserProfile)
        fun onError(message: String)
    }

    interface StatsMilesDataRequest{
        fun onSuccess(statsData: StatsData)
        fun onComplete()
        fun onError(message: String)
    }
}
