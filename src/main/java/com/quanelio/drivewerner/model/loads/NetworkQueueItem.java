/*
 * Pairs a key with an APIRequestData that copies the method, body and URL fields from the given
 * APIRequest at construction. Later reassignments of those fields on the APIRequest are not seen
 * here.
 */
package com.quanelio.drivewerner.model.loads;

import com.quanelio.drivewerner.network.APIRequest;

public class NetworkQueueItem {
    public String key;
    public APIRequestData apiRequestData;

    public NetworkQueueItem(String key, APIRequest apiRequest) {
        this.key = key;
        this.apiRequestData = new APIRequestData();
        this.apiRequestData.method = apiRequest.method;
        this.apiRequestData.requestBody = apiRequest.requestBody;
        this.apiRequestData.url = apiRequest.url;
    }
}
