/*
 * Base for safety requests. Both constructors forward their arguments unchanged to APIRequest and
 * add the fixed safety API number as the last argument.
 */
package com.quanelio.drivewerner.network.category

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener

/**
 * Base class for safety API requests.
 * Passes the safety API number on to APIRequest.
 */

abstract class APISafetyRequest<T> : APIRequest<T> {

    /**
     * This form takes a separate pureUrl. CsaInformationRequest uses it to pass the unformatted
     * template next to the formatted URL.
     */
    constructor(method: Int,
                url: String,
                pureUrl: String,
                queryParams: Map<String, String>,
                application: DriveWernerApplication,
                listener: APIResponseListener<T>) : super(method, url, pureUrl, queryParams, application, listener, API_NUM_SAFETY_DATA)

    /**
     * This form has no pureUrl and is the one used by SafeMilesRequest.
     */
    constructor(method: Int, url: String, queryParams: Map<String, String>, application: DriveWernerApplication, listener: APIResponseListener<T>) : super(method, url, queryParams, application, listener, API_NUM_SAFETY_DATA)

    companion object {
        // It is a String, not an Int, and both super calls pass it.
        private const val API_NUM_SAFETY_DATA = "2"
    }
}
