/*
 * Opens the app's SQLite database file and hands creation and upgrades to each table class's
 * static onCreate and onUpgrade, with recipients always handled before registration fields. The
 * registration fields table refers to recipients through a foreign key. onOpen then turns on
 * SQLite foreign key enforcement on each connection so that the cascading delete actually takes
 * effect.
 */
package com.vellaria.transflodocscan.data.provider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellaria.transflodocscan.data.provider.db.tables.fields.RegistrationFieldsTable;
import com.vellaria.transflodocscan.data.provider.db.tables.recipients.RecipientsTable;
import com.vellaria.transflodocscan.util.Log;

public class TransFloDatabase extends SQLiteOpenHelper {
    /**
     * Static tag used for debug logs
     */
    private static final String TAG = Log.getNormalizedTag(TransFloDatabase.class);

    /** The DB name */
    public static final String DATABASE_NAME = "trans.flo";
    /** The DB version */
    public static final int DATABASE_VERSION = 7;


    /**
     * The application context is passed on, so the helper does not keep the caller's context
     * alive; the null factory gives default cursors.
     */
    public TransFloDatabase(final Context context){
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists yet; the recipients table is created first, then the
     * table that refers to it.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        RecipientsTable.onCreate(db);
        RegistrationFieldsTable.onCreate(db);
    }

    @Override
    public void onOpen(final SQLiteDatabase db){
        super.onOpen(db);

        // Foreign keys are needed for the cascading delete of registration fields
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Both tables get the same version range and each one decides which of its own steps apply.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        RecipientsTable.onUpgrade(db, oldVersion, newVersion);
        RegistrationFieldsTable.onUpgrade(db, oldVersion, newVersion);
    }
}
