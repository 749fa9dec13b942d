/*
 * Fetches one recipient's details from the server by id, parses the JSON reply into a
 * RecipientModel, and sorts its fields before returning it. doWork logs both the raw reply and the
 * parsed model at debug level. The sort means callers receive the fields in ascending getOrder()
 * sequence rather than in the order the server sent them.
 */
package com.vellaria.transflodocscan.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflodocscan.data.model.fields.FieldModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientModel;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.Log;

import java.util.Collections;
import java.util.Comparator;

public class GetRecipientInfoOperation extends Operation<RecipientModel>{

    private static final String TAG = Log.getNormalizedTag(GetRecipientInfoOperation.class);

    /**
     * Set in the constructor and sent unchanged as the lookup key on each run.
     */
    private String mRecipientId;

    public GetRecipientInfoOperation(Context mContext, String recipientId) {
        super(mContext);

        mRecipientId = recipientId;
    }

    /**
     * The actual responsibility for this operation.
     * <p>
     * If an error occurs while doing the work, throw an
     * exception.
     *
     * @return The result of this operation.
     */
    @Override
    protected RecipientModel doWork() throws JustThrowable {
        String result = TransFloApi.getRecipientInfo(mContext, mRecipientId);

        Log.d(TAG, "result = " + result);

        RecipientModel recipientModel = new JsonHandler<RecipientModel>().fromJsonString(result,RecipientModel.class);

        Log.d(TAG, "parsed result = " + recipientModel.toString());

        // Sorts the list returned by getFields in place, in ascending getOrder(). Equal orders
        // compare as 0, and Collections.sort is stable, so ties keep the server's order. Example:
        // fields with orders 3, 1, 2 come back as 1, 2, 3.
        Collections.sort(recipientModel.getFields(), new Comparator<FieldModel>() {
            @Override
            public int compare(FieldModel lhs, FieldModel rhs) {
                if(lhs.getOrder() > rhs.getOrder()) return 1;
                if(lhs.getOrder() < rhs.getOrder()) return -1;
                return 0;
            }
        });

        return recipientModel;
    }
}
