/*
 * Sends the user's registration model to the server, parses the reply, and fails with the server's
 * error text if one is present. On success it caches the user model, stores the returned
 * authorization token as the password and marks registration as sent. It then runs a config fetch
 * inline. Failures of that fetch are only logged, so the registration result is still returned.
 */
package com.vellaria.transflodocscan.processor.operations.impl;

import android.content.Context;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.RegistrationModel;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.data.provider.ProviderHelper;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

public class UpdateRegistrationOperation extends Operation<RegistrationModel> {

    private static final String TAG = Log.getNormalizedTag(UpdateRegistrationOperation.class);
    private final UserHelper mUserHelper;
    /**
     * This flag is passed through to the API call; the two-argument constructor sets it to false.
     */
    private final boolean mPutDefaultHeaders;

    public UpdateRegistrationOperation(Context context, UserHelper user) {
        this(context, user, false);
    }

    public UpdateRegistrationOperation(Context context, UserHelper user, boolean putDefaultHeaders) {
        super(context);
        mUserHelper = user;
        mPutDefaultHeaders = putDefaultHeaders;
    }

    @Override
    protected RegistrationModel doWork() throws JustThrowable {

        String result = TransFloApi.updateRegistration(mContext, mUserHelper.getRegisterUserModel(), mPutDefaultHeaders);
        Log.d(TAG, "result = " + result);

        RegistrationModel r = new JsonHandler<RegistrationModel>().fromJsonString(result, RegistrationModel.class);
        if (!StringUtils.isEmpty(r.getError())) {
            throw new JustThrowable(r.getError());
        }
        try {
            ProviderHelper.cacheModel(mContext, mUserHelper);
            Chest.RegistrationInfo.setPassword(r.getAuthorizationToken());
            Chest.RegistrationInfo.setRegistrationSend(true);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new JustThrowable(t.getMessage());
        }

        try {
            // Calling doWork directly, not through an Observable, runs the config fetch
            // synchronously on this thread before the result is returned.
            new GetConfigOperation(mContext).doWork();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return r;
    }
}
