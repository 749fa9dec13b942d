/*
 * Stores the user's recipients and their registration fields in the local TransFloProvider and
 * reads them back into helper models. Writes are gathered as lists of ProviderOperation objects,
 * each with a URI, values and a type code (0 insert, 1 update, 2 delete), and applyBatch runs them
 * in order against one provider instance kept in a static field. Reads query the provider and map
 * each cursor row to a model by fixed column positions, so those positions must match the
 * projection constants in TransFloContract. The user record itself lives in
 * Chest.RegistrationInfo, and cacheModel and restoreUser combine it with the recipients stored
 * here.
 */
package com.vellaria.transflodocscan.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.data.model.recipients.FeaturesModel;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderHelper {

    private static final String TAG = Log.getNormalizedTag(ProviderHelper.class);
    /**
     * Created on first use by getProviderInstance with whatever context that call received, then
     * shared by every later read and write in this class.
     */
    private static TransFloProvider mProvider;

    /**
     * Builds the operations that replace all stored registration fields of one recipient; it only
     * appends to the batch, and nothing is written until applyBatch runs it.
     */
    private static void appendRegistrationFieldsData(ArrayList<ProviderOperation> batch, RecipientHelper registered) {
        if (batch == null) {
            throw new IllegalArgumentException("Batch can't be null.");
        }

        if (registered == null) {
            throw new IllegalArgumentException("RecipientHelper can't be null.");
        }

        final String recipientId    = registered.getRecipientId();
        final List<FieldHelper> fields = registered.getRegistrationFields();
        // 2 = delete, 0 = insert
        batch.add(new ProviderOperation(TransFloContract.RegistrationFields.getUriForFields(recipientId), 2));
        for (FieldHelper field : fields) {
            // Each field becomes its own insert on the shared fields URI, tied to its recipient
            // through recipient_id_fk.
            ProviderOperation op = new ProviderOperation(TransFloContract.RegistrationFields.CONTENT_URI, 0);
            op.addValue("field_id", field.getFieldId());
            op.addValue("field_name", field.getFieldName());
            op.addValue("field_value", field.getFieldValue());
            op.addValue("data_type", field.getDataType());
            op.addValue("default_value", field.getDefaultValue());
            op.addValue("field_order", field.getOrder());
            op.addValue("max_length", field.getMaxLength());
            op.addValue("min_length", field.getMinLength());
            op.addValue("intention", field.getIntention());
            op.addValue("usage_type", field.getUsageType());
            // Booleans are stored as 1 or 0; createRegistrationField turns any value above 0 back
            // into true.
            op.addValue("required", field.isRequired() ? 1 : 0);
            op.addValue("recipient_id_fk", recipientId);
            batch.add(op);
        }
    }

    /**
     * Apply a batch of operations in the TransFlo provider.
     *
     * @param ctx       Application context.
     * @param batch     Batch of operations.
     */
    private static void applyBatch(Context ctx, ArrayList<ProviderOperation> batch) throws JustThrowable {
        try {
            // Operations run one at a time in list order; no rollback is done here, so when a
            // later one fails the earlier ones have already been applied.
            for (int index = 0; index < batch.size(); index++) {
                final ProviderOperation op = batch.get(index);
                performOperation(getProviderInstance(ctx), op);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e);
            // Any exception, runtime ones from the provider included, is logged and reported to
            // callers only as this generic error code.
            throw new JustThrowable(ErrorsFabric.STRANGE_ERROR_CODE);
        }
    }

    /**
     * Persist a recipient and its registration fields in the TransFlo provider.
     *
     * @param context Application context.
     */
    public static void cacheModel(Context context, RecipientHelper recipient) throws JustThrowable {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        if (recipient == null) {
            throw new IllegalArgumentException("RecipientHelper can't be null.");
        }

        // The recipient row is looked up first: if it exists it is updated, otherwise inserted
        // with its id; then its registration fields are replaced and the whole batch is applied at
        // once.
        Cursor cursor = null;

        try {
            final Context applicationContext = context.getApplicationContext();
            final String                        recipientId     = recipient.getRecipientId();
            final ArrayList<ProviderOperation>  batch           = new ArrayList<>();
            // Only the row count is used; the finally block closes the cursor even when applyBatch
            // throws.
            cursor = getProviderInstance(context).query(Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, recipientId),
                                                        null, null, null, null);
            final ProviderOperation op;
            if (cursor != null && cursor.getCount() != 0) {
                // Existing recipient: update
                op = new ProviderOperation(Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, recipientId), 1);
                // When the recipient being updated is the one Chest holds as active, that cached
                // copy is cleared; getRecipientActived is called twice, once for the null test and
                // once for the id comparison.
                if (Chest.getRecipientActived(context) != null
                 && Chest.getRecipientActived(context).getRecipientId().equals(recipientId)) {
                    Chest.setRecipientActived(null);
                }
            } else {
                // New recipient: insert
                op = new ProviderOperation(TransFloContract.Recipients.CONTENT_URI, 0);
                op.addValue("recipient_id", recipientId);
            }

            op.addValue("recipient_name", recipient.getRecipientName());
            op.addValue("recipient_type", recipient.getRecipientType());
            op.addValue("logo_url", recipient.getLogoUrl());
            // Flags go in as 1 or 0, and createRecipient reads them back with a greater-than-zero
            // test.
            op.addValue("is_default", recipient.isDefault() ? 1 : 0);
            op.addValue("performRegistrationValidation", recipient.isPerformRegistrationValidationEnabled() ? 1 : 0);
            op.addValue("remote_registration", recipient.ismRemoteRegistered() ? 1 : 0);
            final FeaturesModel recFea = recipient.getFeatures();
            // Feature columns are written only when features exist, so an update without features
            // leaves the stored feature columns at their earlier values.
            if (recFea != null) {
                op.addValue("doc_scan", recFea.canScanDocs());
                op.addValue("accidents", recFea.canCreateAccidents());
                op.addValue("claims", recFea.canCreateClaims());
                op.addValue("photo_scan", recFea.canAllowPhotosWithDocuments());
                op.addValue("loads", recFea.canSeeLoads());
                op.addValue("messaging", recFea.canMessaging());
                op.addValue("deals", recFea.canSeeDeals());
                op.addValue("settlements", recFea.canSettlements());
                op.addValue("passengerUnlock", recFea.canPassengerUnlock());
                op.addValue("requireLocationService", recFea.canRequireLocationServices());
                op.addValue("allowIntegrationAppLock", recFea.canAllowIntegrationAppLock());
                op.addValue("remote_delivery", recFea.canRemoteDelivery());
            }

            batch.add(op);

            // With no field list the stored fields are neither deleted nor replaced, whereas an
            // empty list deletes them all.
            if (recipient.getRegistrationFields() != null) {
                appendRegistrationFieldsData(batch, recipient);
            }

            // The batch is complete before anything is written, so a failure while reading the
            // recipient's getters leaves the provider untouched.
            applyBatch(applicationContext, batch);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Persist user data in the persistence.
     *
     * @param context       Application context.
     * @param userModel     User model.
     */
    public static void cacheModel(Context context, UserHelper userModel) throws JustThrowable {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        if (userModel == null) {
            throw new IllegalArgumentException("UserHelper can't be null.");
        }

        // Nothing here spans one batch: the user is cached in Chest first, then each recipient in
        // its own batch, so an error on the third recipient leaves the user and the first two
        // already stored.
        context = context.getApplicationContext();
        final long timeStart = System.currentTimeMillis();
        Chest.RegistrationInfo.cacheUser(userModel);
        for (RecipientHelper registered : userModel.getRecipients()) {
            cacheModel(context, registered);
        }

        // Elapsed time uses integer division, so 1900 ms logs as 1s and anything under a second as
        // 0s.
        Log.i(TAG, "User Helper cached in " + ((System.currentTimeMillis() - timeStart) / 1000) + "s");
    }

    /**
     * Build a {@link RecipientHelper} out of the current {@link Cursor}.
     *
     * @param cursor {@link Cursor} from the TransFlo provider.
     *
     * @return {@link RecipientHelper}
     */
    private static RecipientHelper createRecipient(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor can't be null");
        }

        // Reads the row the cursor is on, so the caller must have moved it to a valid row; indexes
        // follow the Recipients projection, not the setter order, e.g. 16 is the validation flag
        // and 17 remote delivery, and any value above 0 means true.
        final RecipientHelper registered = new RecipientHelper();
        registered.setRecipientId(cursor.getString(0));
        registered.setRecipientName(cursor.getString(1));
        registered.setRecipientType(cursor.getString(2));
        registered.setLogoUrl(cursor.getString(3));
        registered.setDefault(cursor.getInt(4) > 0);
        registered.setPerformRegistrationValidation(cursor.getInt(16) > 0);
        registered.setRemoteRegistered(cursor.getInt(18) > 0);
        final FeaturesModel features = new FeaturesModel();
        features.setDocScan(cursor.getInt(5) > 0);
        features.setAccidents(cursor.getInt(6) > 0);
        features.setClaims(cursor.getInt(7) > 0);
        features.setLoads(cursor.getInt(8) > 0);
        features.setMessaging(cursor.getInt(9) > 0);
        features.setDeals(cursor.getInt(10) > 0);
        features.setSettlements(cursor.getInt(11) > 0);
        features.setRemoteDelivery(cursor.getInt(17) > 0);
        features.setPassengerUnlock(cursor.getInt(12) > 0);
        features.setRequireLocationServices(cursor.getInt(13) > 0);
        features.setAllowIntegrationAppLock(cursor.getInt(14) > 0);
        features.setAllowPhotosWithDocuments(cursor.getInt(15) > 0);
        registered.setFeatures(features);
        return registered;
    }

    /**
     * Build a {@link FieldHelper} out of the current {@link Cursor}.
     *
     * @param cursor {@link Cursor} from the TransFlo provider.
     *
     * @return {@link FieldHelper}
     */
    private static FieldHelper createRegistrationField(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor can't be null");
        }

        // Like createRecipient, this reads the current row by fixed index, so
        // RegistrationFields.COLUMNS_ALL must keep these positions.
        final FieldHelper modelResult = new FieldHelper();
        modelResult.setFieldId(cursor.getString(0));
        modelResult.setFieldName(cursor.getString(1));
        modelResult.setFieldValue(cursor.getString(2));
        modelResult.setDataType(cursor.getString(3));
        modelResult.setDefaultValue(cursor.getString(4));
        modelResult.setOrder(cursor.getInt(5));
        modelResult.setMaxLength(cursor.getInt(6));
        modelResult.setMinLength(cursor.getInt(7));
        modelResult.setIntention(cursor.getString(8));
        modelResult.setUsageType(cursor.getString(9));
        modelResult.setRequired(cursor.getInt(10) > 0);
        return modelResult;
    }

    /**
     * Delete a specific recipient.
     *
     * @param context       Application context.
     * @param recipientId   Unique id that identifies the recipient.
     */
    public static void deleteRecipient(Context context, String recipientId) throws JustThrowable {
        // Unlike the other entry points there is no null check, so a null context fails here with
        // NullPointerException.
        context = context.getApplicationContext();
        final ArrayList<ProviderOperation> batch = new ArrayList<>();
        // A single delete on the recipient's own URI, run through applyBatch so failures surface
        // as JustThrowable.
        batch.add(new ProviderOperation(Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, recipientId), 2));
        applyBatch(context, batch);
    }

    private static TransFloProvider getProviderInstance(Context context) {
        // Lazily creates the shared provider; later calls ignore their context argument.
        if (mProvider == null) {
            mProvider = new TransFloProvider(context);
        }
        return mProvider;
    }

    /**
     * Operate in the specific record in the TransFlo provider.
     *
     * @param provider  TransFlo provider.
     * @param op        Operation to apply in the selected record: 0 insert, 1 update, 2 delete.
     */
    private static void performOperation(TransFloProvider provider, ProviderOperation op) {
        // Type codes other than 0, 1 and 2 match no case, and the operation is skipped without
        // notice.
        switch (op.getType()) {
            case 2:
                provider.delete(op.getUri(), op.getSelection(), op.getSelectionArg());
                break;
            case 0:
                provider.insert(op.getUri(), op.getValues());
                break;
            case 1:
                provider.update(op.getUri(), op.getValues(), op.getSelection(), op.getSelectionArg());
                break;
        }
    }

    /**
     * Restore the list of registration fields of a certain recipient.
     *
     * @param context       Application context.
     * @param recipientId   Recipient unique identification number.
     *
     * @return List of {@link FieldHelper}, empty if there are none.
     */
    public static List<FieldHelper> restoreRecipientFields(Context context, String recipientId) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        // Both null and empty ids are rejected before any query runs.
        if (StringUtils.isEmpty(recipientId)) {
            throw new IllegalArgumentException("RecipientId can't be null or empty.");
        }

        Cursor cursor = null;
        try {
            context = context.getApplicationContext();
            cursor = getProviderInstance(context).query(TransFloContract.RegistrationFields.getUriForFields(recipientId),
                                                        TransFloContract.RegistrationFields.COLUMNS_ALL, null, null, null);
            // An empty list when the recipient has no stored fields: the field screens iterate it.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>();
            }
            // Sized from the row count; the loop then reads rows from the first until the cursor
            // passes the last.
            final List<FieldHelper> registrationFields = new ArrayList<>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                registrationFields.add(createRegistrationField(cursor));
                cursor.moveToNext();
            }

            return registrationFields;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Restore every single recipient in the database with its registration fields.
     *
     * @param context Application context.
     * @return List of recipients.
     */
    public static List<RecipientHelper> restoreRecipients(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        Cursor cursor = null;
        final List<RecipientHelper> registeredTry = new ArrayList<>();
        try {
            context = context.getApplicationContext();
            final TransFloProvider provider = getProviderInstance(context);
            cursor = provider.query(TransFloContract.Recipients.CONTENT_URI, TransFloContract.Recipients.COLUMNS_ALL, null, null, null);
            // moveToFirst is checked after the count so the loop starts on a real row; with no
            // rows the empty list is returned, never null.
            if(cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
                return registeredTry;
            }

            while (!cursor.isAfterLast()) {
                final RecipientHelper model = createRecipient(cursor);
                // Runs one extra query per recipient.
                model.setRegistrationFields(restoreRecipientFields(context, model.getRecipientId()));
                registeredTry.add(model);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return registeredTry;
    }

    /**
     * Return the IDs of the recipients returned by the remote registration query.
     *
     * @param context Application context.
     * @return List of recipients ID.
     */
    public static List<String> restoreRecipientsRemoteRegistered(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        Cursor cursor = null;
        final List<String> registeredTry = new ArrayList<>();
        try {
            context = context.getApplicationContext();
            final TransFloProvider provider = getProviderInstance(context);
            cursor = provider.query(TransFloContract.Recipients.CONTENT_URI_REMOTE_REGISTRATION,
                                    TransFloContract.Recipients.COLUMNS_ALL, null, null, null);
            if(cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
                return registeredTry;
            }

            while (!cursor.isAfterLast()) {
                // Only column 0 is read, the position createRecipient reads as the recipient id,
                // so the result is a list of ids.
                registeredTry.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return registeredTry;
    }

    /**
     * Restore into a model the current stored user data.
     *
     * @param context Application context.
     * @return {@link UserHelper}
     */
    public static UserHelper restoreUser(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }

        context = context.getApplicationContext();
        // The user comes from Chest, not the provider; when none is cached the method returns null
        // without querying recipients.
        final UserHelper userModel = Chest.RegistrationInfo.restoreUser();
        if (userModel == null) {
            return null;
        }

        // Whatever recipients the cached user held are replaced by those read back from the
        // provider, each with its registration fields.
        userModel.setRecipients(restoreRecipients(context));
        return userModel;
    }
}
