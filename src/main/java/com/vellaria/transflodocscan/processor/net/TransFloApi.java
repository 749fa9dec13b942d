/*
 * Static calls to the server API, each building a request object for one endpoint and returning
 * the response text from perform(context), with failures surfacing as JustThrowable. Request
 * bodies are model objects serialized to JSON with JsonHandler. The category and suffix constants,
 * sometimes followed by an id, are passed to the request class to name the endpoint.
 */
package com.vellaria.transflodocscan.processor.net;

import android.content.Context;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientValidationModel;
import com.vellaria.transflodocscan.data.model.user.RegisterUserModel;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.methods.MethodGet;
import com.vellaria.transflodocscan.processor.net.methods.MethodMultipartPut;
import com.vellaria.transflodocscan.processor.net.methods.MethodPost;
import com.vellaria.transflodocscan.processor.net.methods.MethodPut;
import com.vellaria.transflodocscan.util.Log;

import java.net.HttpURLConnection;

public class TransFloApi {
    /**
     * Multipart part name under which uploadBatch sends the content at batchPathString.
     */
    private static final String PARAM_BATCH_PART_NAME = "batch";

    private static final String SUFX_VALIDATION = "validation";

    private static final String CAT_INDEX = "index";
    private static final String CAT_SYSTEM = "system";
    private static final String CAT_RECIPIENTS = "recipients";
    private static final String CAT_REGISTRATION = "registration";
    private static final String CAT_BATCH = "batches";
    private static final String SUFX_CONFIG = "config";

    @SuppressWarnings("unused")
    private static final String TAG = Log.getNormalizedTag(TransFloApi.class);

    public static String getConfig(final Context context) throws JustThrowable {
        // GET requests pass null as the body.
        return new MethodGet(null, CAT_SYSTEM, SUFX_CONFIG).perform(context);
    }

    public static String getRecipientInfo(final Context context, final String recipientId) throws JustThrowable {
        return new MethodGet(null, CAT_RECIPIENTS, recipientId).perform(context);
    }

    public static String submitIndexFieldToValidate(final Context context, final IndexFieldValidationRequestModel model)
            throws JustThrowable {
        // A JsonHandler is created per call, but the Gson inside it is shared.
        final String json = new JsonHandler<IndexFieldValidationRequestModel>().toJsonString(model);

        return new MethodPost(json, CAT_INDEX, SUFX_VALIDATION).perform(context);
    }

    public static String updateRegistration(final Context context, final RegisterUserModel model, final boolean shouldSendAuthorization)
            throws JustThrowable {
        final String json = new JsonHandler<RegisterUserModel>().toJsonString(model);

        // With shouldSendAuthorization set, an anonymous subclass overrides addAuthHeader to send
        // the Authorization header from the stored registration info; otherwise MethodPut's own
        // addAuthHeader applies.
        final MethodPut methodPut = shouldSendAuthorization ? new MethodPut(json, CAT_REGISTRATION) {
            @Override
            protected void addAuthHeader(HttpURLConnection urlConnection) {
                urlConnection.addRequestProperty("Authorization", Chest.RegistrationInfo
                        .getBaseAuthorizationHeader());
            }
        } : new MethodPut(json, CAT_REGISTRATION);

        return methodPut.perform(context);
    }

    public static String uploadBatch(final Context context, final String batchPathString) throws JustThrowable {
        // The batch is passed as a path string rather than as loaded content, along with its part
        // name and category.
        return new MethodMultipartPut(batchPathString, PARAM_BATCH_PART_NAME, CAT_BATCH).perform(context);
    }

    public static String validateRecipient(final Context context, final String recipientId, final RecipientValidationModel model)
            throws JustThrowable {
        final String json = new JsonHandler<RecipientValidationModel>().toJsonString(model);

        // The recipient id follows the validation suffix in the endpoint arguments, unlike
        // getRecipientInfo, where it is the suffix itself.
        return new MethodPost(json, CAT_RECIPIENTS, SUFX_VALIDATION, recipientId).perform(context);
    }
}
