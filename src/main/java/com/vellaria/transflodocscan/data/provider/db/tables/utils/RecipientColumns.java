package com.vellaria.transflodocscan.data.provider.db.tables.utils;

import com.vellaria.transflodocscan.data.provider.db.tables.recipients.RecipientsTable;

/**
 * RECIPIENT_ID_REFERENCE is a column definition followed by a table constraint, so it must come
 * last in a CREATE TABLE column list.
 */
public interface RecipientColumns {

    /**
     * Column used in the db to reference the recipients table so that the cascade
     * delete functionality and update constraints can be leveraged
     */
    public static final String COLUMN_RECIPIENT_ID_FK = "recipient_id_fk";

    /**
     * Reference between column recipient_id_fk and the recipients table recipient_id column
     */
    public static final String RECIPIENT_ID_REFERENCE = COLUMN_RECIPIENT_ID_FK + " TEXT, " +
        "FOREIGN KEY (" + COLUMN_RECIPIENT_ID_FK + ") REFERENCES " +
        RecipientsTable.TABLE_NAME + "(" + RecipientsTable.COLUMN_RECIPIENT_ID + ") ON DELETE CASCADE";
}
