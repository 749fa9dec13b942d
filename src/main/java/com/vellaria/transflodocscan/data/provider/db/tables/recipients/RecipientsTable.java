/*
 * Defines the recipients table, keyed by the text recipient_id, with one integer flag column per
 * feature that defaults to 0. A new database gets its table from the single create script. An
 * existing database gains columns through ALTER TABLE steps in onUpgrade, each run only when its
 * target version falls inside the upgrade range. The recipient_id column is the target of the
 * registration fields foreign key, so deleting a recipient row cascades to its fields.
 */
package com.vellaria.transflodocscan.data.provider.db.tables.recipients;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflodocscan.data.provider.db.tables.utils.TransFloTable;

public class RecipientsTable extends TransFloTable {
    /**
     * Database table name
     */
    public static final String TABLE_NAME = "recipients";

    public static final String COLUMN_RECIPIENT_ID = "recipient_id";

    public static final String COLUMN_RECIPIENT_NAME = "recipient_name";

    public static final String COLUMN_RECIPIENT_TYPE = "recipient_type";

    public static final String COLUMN_LOGO_URL = "logo_url";

    public static final String COLUMN_IS_DEFAULT = "is_default";

    public static final String COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED = "performRegistrationValidation";

    public static final String COLUMN_DOC_SCAN = "doc_scan";

    public static final String COLUMN_ACCIDENTS = "accidents";

    public static final String COLUMN_CLAIMS = "claims";

    public static final String COLUMN_REMOTE_DELIVERY = "remote_delivery";

    public static final String COLUMN_PHOTO_WITH_DOCUMENT = "photo_scan";

    public static final String COLUMN_LOADS = "loads";

    public static final String COLUMN_MESSAGING = "messaging";

    public static final String COLUMN_REMOTE_REGISTRATION = "remote_registration";

    public static final String COLUMN_DEALS = "deals";

    /**
     * @since DB v3
     */
    public static final String COLUMN_SETTLEMENTS = "settlements";

    /**
     * @since DB v4
     */
    public static final String COLUMN_PASSENGER_UNLOCK = "passengerUnlock";
    /**
     * @since DB v4
     */
    public static final String COLUMN_PICKUP_STATUS = "pickup_status";
    /**
     * @since DB v4
     */
    public static final String COLUMN_DELIVERY_STATUS = "delivery_status";
    /**
     * @since DB v4
     */
    public static final String COLUMN_LOCATION_SERVICE = "requireLocationService";
    /**
     * @since DB v4
     */
    public static final String COLUMN_INTEGRATION_APP_LOCK = "allowIntegrationAppLock";



    /**
     * The UNIQUE clause names REPLACE as the conflict resolution for a duplicate recipient_id. The
     * flag columns are INTEGER with default 0, so a row inserted without a flag reads it as 0.
     */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + RecipientsTable.TABLE_NAME + "(" +
                    RecipientsTable.COLUMN_RECIPIENT_ID + " TEXT PRIMARY KEY, " +
                    RecipientsTable.COLUMN_RECIPIENT_NAME + " TEXT, " +
                    RecipientsTable.COLUMN_RECIPIENT_TYPE + " TEXT, " +
                    RecipientsTable.COLUMN_LOGO_URL + " TEXT DEFAULT '', " +
                    RecipientsTable.COLUMN_IS_DEFAULT + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_DOC_SCAN + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_ACCIDENTS + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_CLAIMS + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_REMOTE_DELIVERY + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_PHOTO_WITH_DOCUMENT + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_LOADS + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_MESSAGING + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_DEALS + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_SETTLEMENTS + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_PASSENGER_UNLOCK + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_LOCATION_SERVICE + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_INTEGRATION_APP_LOCK + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_REMOTE_REGISTRATION + " INTEGER DEFAULT 0, " +
                    "UNIQUE (" + RecipientsTable.COLUMN_RECIPIENT_ID + ") ON CONFLICT REPLACE)";

    /**
     * Each ALTER step adds a single column, because SQLite's ADD COLUMN takes one column per
     * statement. DEFAULT 0 makes rows that already exist read the new flag as 0.
     */
    private static final String SCRIPT_ALTER_TABLE_V3 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_SETTLEMENTS +
                    " INTEGER DEFAULT 0";


    private static final String SCRIPT_ALTER_TABLE_V4 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_PASSENGER_UNLOCK +
                    " INTEGER DEFAULT 0";

    /**
     * Pickup and delivery status are TEXT with no default, so rows that already exist read NULL
     * for them.
     */
    private static final String SCRIPT_ALTER_TABLE_V4_1 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_PICKUP_STATUS +
                    " TEXT";

    private static final String SCRIPT_ALTER_TABLE_V4_2 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_DELIVERY_STATUS +
                    " TEXT";

    private static final String SCRIPT_ALTER_TABLE_V4_3 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_LOCATION_SERVICE +
                    " INTEGER DEFAULT 0";

    private static final String SCRIPT_ALTER_TABLE_V4_4 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_INTEGRATION_APP_LOCK +
                    " INTEGER DEFAULT 0";

    private static final String SCRIPT_ALTER_TABLE_V5 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_PHOTO_WITH_DOCUMENT +
                    " INTEGER DEFAULT 0";

    private static final String SCRIPT_ALTER_TABLE_V5_1 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED +
                    " INTEGER DEFAULT 0";

    private static final String SCRIPT_ALTER_TABLE_V6 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_REMOTE_DELIVERY +
                    " INTEGER DEFAULT 0";

    private static final String SCRIPT_ALTER_TABLE_V7 =
            "ALTER TABLE " + RecipientsTable.TABLE_NAME +
                    " ADD COLUMN " + RecipientsTable.COLUMN_REMOTE_REGISTRATION +
                    " INTEGER DEFAULT 0";


    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /**
     * Each block runs when its target version N satisfies oldVersion <= N-1 and newVersion >= N.
     * The blocks are separate ifs, not else-ifs, so several can run in ascending order. For
     * example, going from 2 to 7 runs all five blocks, ten statements in all. Going from 4 to 7
     * skips the v3 and v4 blocks and runs only v5, v6 and v7. A step must never run on a table
     * that already has its column, because ADD COLUMN then fails with a duplicate column error.
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // A version 1 database also enters this block, since 1 <= 2; no recipients change is tied
        // to version 2.
        if (oldVersion <= 2 && newVersion >= 3) {
            db.execSQL(SCRIPT_ALTER_TABLE_V3);
        }
        // All five v4 columns are added together, because a database older than 4 lacks every one
        // of them.
        if (oldVersion <= 3 && newVersion >= 4) {
            db.execSQL(SCRIPT_ALTER_TABLE_V4);
            db.execSQL(SCRIPT_ALTER_TABLE_V4_1);
            db.execSQL(SCRIPT_ALTER_TABLE_V4_2);
            db.execSQL(SCRIPT_ALTER_TABLE_V4_3);
            db.execSQL(SCRIPT_ALTER_TABLE_V4_4);
        }
        if (oldVersion <= 4 && newVersion >= 5) {
            db.execSQL(SCRIPT_ALTER_TABLE_V5);
            db.execSQL(SCRIPT_ALTER_TABLE_V5_1);
        }
        if (oldVersion <= 5 && newVersion >= 6) {
            db.execSQL(SCRIPT_ALTER_TABLE_V6);
        }
        if (oldVersion <= 6 && newVersion >= 7) {
            db.execSQL(SCRIPT_ALTER_TABLE_V7);
        }
    }
}
