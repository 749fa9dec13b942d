/*
 * Defines the table holding registration field definitions and their entered values, one row per
 * field. Each row is tied to a recipient through recipient_id_fk, which has a cascading-delete
 * foreign key. When foreign keys are on, deleting a recipient removes its fields. Column names
 * come from FieldColumns and RecipientColumns plus the local field_value column. The upgrade hook
 * makes no change at any version.
 */
package com.vellaria.transflodocscan.data.provider.db.tables.fields;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflodocscan.data.provider.db.tables.utils.FieldColumns;
import com.vellaria.transflodocscan.data.provider.db.tables.utils.RecipientColumns;
import com.vellaria.transflodocscan.data.provider.db.tables.utils.TransFloTable;

public class RegistrationFieldsTable extends TransFloTable implements FieldColumns, RecipientColumns {
    /**
     * Database table name
     */
    public static final String TABLE_NAME = "registration_fields";

    public static final String COLUMN_FIELD_VALUE = "field_value";

    /**
     * RECIPIENT_ID_REFERENCE supplies both the recipient_id_fk column and the FOREIGN KEY table
     * constraint, so it must stay last: SQLite requires table constraints after all column
     * definitions. Rows inserted without intention or usage_type get 'None', and required defaults
     * to 0.
     */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + RegistrationFieldsTable.TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FieldColumns.COLUMN_FIELD_ID + " TEXT NOT NULL, " +
                FieldColumns.COLUMN_FIELD_NAME + " TEXT, " +
                COLUMN_FIELD_VALUE + " TEXT, " +
                FieldColumns.COLUMN_DATA_TYPE + " TEXT , " +
                FieldColumns.COLUMN_DEFAULT_VALUE + " TEXT, " +
                FieldColumns.COLUMN_ORDER + " INTEGER, " +
                FieldColumns.COLUMN_MAX_LENGTH + " INTEGER, " +
                FieldColumns.COLUMN_MIN_LENGTH + " INTEGER, " +
                FieldColumns.COLUMN_INTENTION + " TEXT DEFAULT 'None', " +
                FieldColumns.COLUMN_USAGE_TYPE + " TEXT DEFAULT 'None', " +
                FieldColumns.COLUMN_REQUIRED + " INTEGER DEFAULT 0, " +
                RecipientColumns.RECIPIENT_ID_REFERENCE + ")";


    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /**
     * Empty, so every version step leaves this table as the v1 script built it; a schema change
     * here would need version-gated steps like those in RecipientsTable.
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
