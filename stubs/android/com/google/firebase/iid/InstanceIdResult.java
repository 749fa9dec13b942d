// Stand-in for Firebase Instance ID's result type: the Firebase library isn't available here
// (no Play services, no network); FirebaseInstanceId.getInstanceId() completes with one of these.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /** The push token registered for this instance. */
    String getToken();
}
