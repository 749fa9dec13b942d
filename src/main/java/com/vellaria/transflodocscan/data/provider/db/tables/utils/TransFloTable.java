package com.vellaria.transflodocscan.data.provider.db.tables.utils;

/**
 * "_id" is the primary key name Android's CursorAdapter expects.
 */
public class TransFloTable {
    /**
     * Column primary key id of table
     */
    public static final String _ID = "_id";
}
