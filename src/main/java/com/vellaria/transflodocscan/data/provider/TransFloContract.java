/*
 * Builds every content Uri under one authority, using table names as path segments. Recipients
 * have a table-wide Uri and a separate path for recipients marked for remote registration.
 * Registration fields have a table-wide Uri, and getUriForFields appends a recipient id for one
 * recipient's fields. The COLUMNS_ALL arrays are fixed-order projections that readers index by
 * position.
 */
package com.vellaria.transflodocscan.data.provider;

import android.net.Uri;

import com.vellaria.transflodocscan.data.provider.db.tables.fields.RegistrationFieldsTable;
import com.vellaria.transflodocscan.data.provider.db.tables.recipients.RecipientsTable;

/**
 * Uris and column lists of the TransFlo provider. AUTHORITY is the same as the string
 * config_authority and the provider's authority in the manifest.
 */
public final class TransFloContract {

    /**
     * Every Uri below is built from this value when the class loads, so changing it moves all of
     * them together.
     */
    public static final String AUTHORITY = "com.quanelio.drivewerner.transflodocscan";

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private TransFloContract() {
    }

    public static final class Recipients {

        /**
         * The table name doubles as the path segment, so CONTENT_URI is the root followed by
         * RecipientsTable.TABLE_NAME.
         */
        static final String PATH = RecipientsTable.TABLE_NAME;

        /**
         * Package-private like PATH, so only code in this package sees the raw segments; other
         * code uses the Uris.
         */
        static final String PATH_REMOTE_REGISTRATION = "remote_registration_recipients";

        /** Every recipient; CONTENT_URI/{recipient_id} is one recipient. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        /** The recipients marked remote_registration. */
        public static final Uri CONTENT_URI_REMOTE_REGISTRATION =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_REMOTE_REGISTRATION).build();

        /** Read by position in ProviderHelper.createRecipient, so the order is fixed. */
        public static final String[] COLUMNS_ALL = {
                RecipientsTable.COLUMN_RECIPIENT_ID,
                RecipientsTable.COLUMN_RECIPIENT_NAME,
                RecipientsTable.COLUMN_RECIPIENT_TYPE,
                RecipientsTable.COLUMN_LOGO_URL,
                RecipientsTable.COLUMN_IS_DEFAULT,
                RecipientsTable.COLUMN_DOC_SCAN,
                RecipientsTable.COLUMN_ACCIDENTS,
                RecipientsTable.COLUMN_CLAIMS,
                RecipientsTable.COLUMN_LOADS,
                RecipientsTable.COLUMN_MESSAGING,
                RecipientsTable.COLUMN_DEALS,
                RecipientsTable.COLUMN_SETTLEMENTS,
                RecipientsTable.COLUMN_PASSENGER_UNLOCK,
                RecipientsTable.COLUMN_LOCATION_SERVICE,
                RecipientsTable.COLUMN_INTEGRATION_APP_LOCK,
                RecipientsTable.COLUMN_PHOTO_WITH_DOCUMENT,
                RecipientsTable.COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED,
                RecipientsTable.COLUMN_REMOTE_DELIVERY,
                RecipientsTable.COLUMN_REMOTE_REGISTRATION
        };
    }

    /**
     * Follows the same pattern as Recipients: a path taken from the table name and a projection in
     * a fixed order.
     */
    public static final class RegistrationFields {

        static final String PATH = RegistrationFieldsTable.TABLE_NAME;

        /** Every registration field; CONTENT_URI/{recipient_id} is the fields of one recipient. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        /** Read by position in ProviderHelper.createRegistrationField, so the order is fixed. */
        public static final String[] COLUMNS_ALL = {
                RegistrationFieldsTable.COLUMN_FIELD_ID,
                RegistrationFieldsTable.COLUMN_FIELD_NAME,
                RegistrationFieldsTable.COLUMN_FIELD_VALUE,
                RegistrationFieldsTable.COLUMN_DATA_TYPE,
                RegistrationFieldsTable.COLUMN_DEFAULT_VALUE,
                RegistrationFieldsTable.COLUMN_ORDER,
                RegistrationFieldsTable.COLUMN_MAX_LENGTH,
                RegistrationFieldsTable.COLUMN_MIN_LENGTH,
                RegistrationFieldsTable.COLUMN_INTENTION,
                RegistrationFieldsTable.COLUMN_USAGE_TYPE,
                RegistrationFieldsTable.COLUMN_REQUIRED
        };

        /**
         * Appends recipientId after the table path, e.g. id 42 gives the table Uri followed by
         * /42, the per-recipient form described on CONTENT_URI.
         */
        public static Uri getUriForFields(String recipientId) {
            return Uri.withAppendedPath(CONTENT_URI, recipientId);
        }
    }
}
