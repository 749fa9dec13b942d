package com.quanelio.drivewerner.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.helper.WLog;

/**
 * Fails on the first retry: retry() logs and rethrows. maxNumRetries and the backoff then have no
 * effect, and only the timeout applies.
 */
public class NoRetryPolicy extends DefaultRetryPolicy {

    public static final String TAG = WLog.makeLogTag(NoRetryPolicy.class);


    /**
     * Constructs a new retry policy.
     */
    public NoRetryPolicy() {
        this(
                DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT
        );
    }

    /**
     * Constructor with custom settings
     *
     * @param initialTimeoutMs              The initial timeout for the policy.
     * @param maxNumRetries                 The maximum number of retries.
     * @param backoffMultiplier             Backoff multiplier for the policy.
     */
    public NoRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        WLog.e(TAG, "Entering retry() -> " + error.getMessage(), error);
        throw error;
    }
}
