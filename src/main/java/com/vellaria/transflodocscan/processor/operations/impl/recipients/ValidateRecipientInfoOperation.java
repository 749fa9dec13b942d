/*
 * Asks the server to validate a recipient's information and parses the JSON reply into a
 * RecipientValidationResponseModel. The recipient id and the request body both come from the
 * RecipientHelper. The body is built from the UserHelper only when doWork runs, not when the
 * operation is constructed.
 */
package com.vellaria.transflodocscan.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.data.model.recipients.RecipientValidationResponseModel;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;

public class ValidateRecipientInfoOperation extends Operation<RecipientValidationResponseModel>{

    /**
     * Supplies both the recipient id and the validation body that are sent.
     */
    private final RecipientHelper mRecipientHelper;
    /**
     * Passed to getValidationModel so the body can include user data.
     */
    private final UserHelper userHelper;

    public ValidateRecipientInfoOperation(Context mContext,RecipientHelper recipientHelper, UserHelper helper) {
        super(mContext);

        mRecipientHelper = recipientHelper;
        userHelper = helper;
    }

    /**

     * The actual responsibility for this operation.
     * <p>
     * If an error occurs while doing the work, throw an
     * exception.

     * @return The result of this operation.
     */
    @Override
    protected RecipientValidationResponseModel doWork() throws JustThrowable {
        // Both helper calls happen here, at run time, so changes made to either helper after
        // construction but before doWork runs are included in the request.
        String responseString = TransFloApi.validateRecipient(mContext, mRecipientHelper.getRecipientId(), mRecipientHelper.getValidationModel(userHelper));

        RecipientValidationResponseModel responseModel = new JsonHandler<RecipientValidationResponseModel>().fromJsonString(responseString, RecipientValidationResponseModel.class);
        return responseModel;
    }
}
