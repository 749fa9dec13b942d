/*
 * Downloads an image from a URL chosen by the caller, through the profile request base class, and
 * decodes the response bytes into a Bitmap for the listener.
 */
package com.quanelio.drivewerner.network.api.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener
import com.quanelio.drivewerner.network.category.APIProfileRequest

/**
 * The URL is used exactly as passed, with an empty query map, so it must already be complete.
 */
class ProfilePhotoRequest
/**
 * Constructor accepts APIResponseListener for callback to the app
 */
(application: DriveWernerApplication, url: String, listener: APIResponseListener<Bitmap>) : APIProfileRequest<Bitmap>(
        Request.Method.GET,
        url,
        HashMap<String, String>(),
        application,
        listener
) {

    /**
     * Decodes the response bytes into a Bitmap
     */
    override fun parseSuccessResponse(response: NetworkResponse): Bitmap {
        // The whole byte array is decoded, from offset 0 to its full size.
        val bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.size)
        return bitmap
    }
}
