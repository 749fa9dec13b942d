/*
 * Serves two SQLite tables, recipients and their registration fields, to content resolver calls. A
 * static UriMatcher maps each Uri to one of five codes. query, insert, update, delete and getType
 * switch on that code to pick the table, and for per-recipient Uris they add a condition on the id
 * taken from the Uri's last segment. The database helper in mDatabase is made either by the
 * Context constructor or by onCreate, and it must exist before any other call. A Uri that a method
 * does not handle throws IllegalArgumentException: insert takes only the two collection Uris,
 * update rejects the remote-registration and per-recipient fields Uris, and delete rejects the
 * remote-registration Uri.
 */
package com.vellaria.transflodocscan.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vellaria.transflodocscan.data.provider.db.TransFloDatabase;
import com.vellaria.transflodocscan.data.provider.db.tables.fields.RegistrationFieldsTable;
import com.vellaria.transflodocscan.data.provider.db.tables.recipients.RecipientsTable;
import com.vellaria.transflodocscan.util.QueryUtils;

/**
 * Recipients and their registration fields in the "trans.flo" database. ProviderHelper creates it
 * with a Context; as a declared provider the system creates it and onCreate opens the database.
 */
public class TransFloProvider extends ContentProvider {

    /**
     * Match codes returned by sUriMatcher; each method's switch relies on them being distinct.
     */
    private static final int RECIPIENTS = 1;
    private static final int RECIPIENT_ID = 2;
    private static final int RECIPIENTS_REMOTE_REGISTRATION = 3;
    private static final int REGISTRATION_FIELDS = 4;
    private static final int REGISTRATION_FIELDS_RECIPIENT_ID = 5;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(TransFloContract.AUTHORITY, TransFloContract.Recipients.PATH, RECIPIENTS);
        // "*" matches any single segment, so recipient ids need not be numeric; the segment is
        // used as given.
        sUriMatcher.addURI(TransFloContract.AUTHORITY, TransFloContract.Recipients.PATH + "/*", RECIPIENT_ID);
        sUriMatcher.addURI(TransFloContract.AUTHORITY, TransFloContract.Recipients.PATH_REMOTE_REGISTRATION, RECIPIENTS_REMOTE_REGISTRATION);
        sUriMatcher.addURI(TransFloContract.AUTHORITY, TransFloContract.RegistrationFields.PATH, REGISTRATION_FIELDS);
        sUriMatcher.addURI(TransFloContract.AUTHORITY, TransFloContract.RegistrationFields.PATH + "/*", REGISTRATION_FIELDS_RECIPIENT_ID);
    }

    /**
     * Null until onCreate or the Context constructor runs; every data method dereferences it.
     */
    private TransFloDatabase mDatabase;

    /**
     * Used when the system creates the declared provider; onCreate then sets mDatabase.
     */
    public TransFloProvider() {
    }

    public TransFloProvider(Context context) {
        mDatabase = new TransFloDatabase(context);
    }

    /** The row's id from the Uri, followed by the caller's selection arguments. */
    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        // The id goes first because the id condition comes first in the combined where clause. For
        // example, caller selection "x=?" with args {"a"} on recipient Uri ".../R7" gives where
        // "(recipient_id=?) AND (x=?)" and args {"R7","a"}.
        final String[] idArg = {uri.getLastPathSegment()};
        // With no caller args, the id is the only argument.
        return selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
    }

    @Override
    public boolean onCreate() {
        mDatabase = new TransFloDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // A single recipient is an item type; registration fields are a dir type even per
        // recipient, since one recipient has many field rows.
        switch (sUriMatcher.match(uri)) {
            case RECIPIENT_ID:
                return "vnd.android.cursor.item/vnd." + TransFloContract.AUTHORITY + "." + RecipientsTable.TABLE_NAME;
            case RECIPIENTS:
            case RECIPIENTS_REMOTE_REGISTRATION:
                return "vnd.android.cursor.dir/vnd." + TransFloContract.AUTHORITY + "." + RecipientsTable.TABLE_NAME;
            case REGISTRATION_FIELDS:
            case REGISTRATION_FIELDS_RECIPIENT_ID:
                return "vnd.android.cursor.dir/vnd." + TransFloContract.AUTHORITY + "." + RegistrationFieldsTable.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection and projection are carried into the query; each case below picks
        // the table and may add its own condition.
        final QueryUtils query = new QueryUtils(selection, selectionArgs).setTableProjection(projection);
        switch (sUriMatcher.match(uri)) {
            case RECIPIENTS:
                query.setTableName(RecipientsTable.TABLE_NAME);
                break;
            case RECIPIENT_ID:
                query.setTableName(RecipientsTable.TABLE_NAME)
                        .addSelection(RecipientsTable.COLUMN_RECIPIENT_ID, uri.getLastPathSegment());
                break;
            case RECIPIENTS_REMOTE_REGISTRATION:
                query.setTableName(RecipientsTable.TABLE_NAME)
                        .addSelection(RecipientsTable.COLUMN_REMOTE_REGISTRATION, "1");
                break;
            case REGISTRATION_FIELDS:
                query.setTableName(RegistrationFieldsTable.TABLE_NAME);
                break;
            case REGISTRATION_FIELDS_RECIPIENT_ID:
                query.setTableName(RegistrationFieldsTable.TABLE_NAME)
                        .addSelection(RegistrationFieldsTable.COLUMN_RECIPIENT_ID_FK, uri.getLastPathSegment())
                        .addOrderBy(RegistrationFieldsTable.COLUMN_ORDER);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // A caller sortOrder is added after any built-in order, so it only breaks ties for the
        // per-recipient fields query.
        if (sortOrder != null) {
            query.addOrderBy(sortOrder);
        }
        return query.query(mDatabase.getReadableDatabase());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table;
        switch (sUriMatcher.match(uri)) {
            case RECIPIENTS:
                table = RecipientsTable.TABLE_NAME;
                break;
            case REGISTRATION_FIELDS:
                table = RegistrationFieldsTable.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // insertOrThrow throws on a failed insert instead of returning -1, so no Uri is built for
        // a row that was not written.
        mDatabase.getWritableDatabase().insertOrThrow(table, null, values);
        // The returned Uri ends with the recipient id, not the SQLite row id; a field row returns
        // its recipient's id, so all fields of one recipient return the same Uri.
        final String recipientId = values.getAsString(RecipientsTable.TABLE_NAME.equals(table)
                ? RecipientsTable.COLUMN_RECIPIENT_ID : RegistrationFieldsTable.COLUMN_RECIPIENT_ID_FK);
        return Uri.withAppendedPath(uri, Uri.encode(recipientId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case RECIPIENTS:
                return db.update(RecipientsTable.TABLE_NAME, values, selection, selectionArgs);
            case RECIPIENT_ID:
                // The id condition is joined with AND to any caller selection; the count of
                // changed rows is returned.
                return db.update(RecipientsTable.TABLE_NAME, values,
                        DatabaseUtils.concatenateWhere(RecipientsTable.COLUMN_RECIPIENT_ID + "=?", selection),
                        withIdArg(uri, selectionArgs));
            case REGISTRATION_FIELDS:
                return db.update(RegistrationFieldsTable.TABLE_NAME, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case RECIPIENTS:
                return db.delete(RecipientsTable.TABLE_NAME, selection, selectionArgs);
            case RECIPIENT_ID:
                // The recipient's registration fields go with it (ON DELETE CASCADE).
                return db.delete(RecipientsTable.TABLE_NAME,
                        DatabaseUtils.concatenateWhere(RecipientsTable.COLUMN_RECIPIENT_ID + "=?", selection),
                        withIdArg(uri, selectionArgs));
            case REGISTRATION_FIELDS:
                return db.delete(RegistrationFieldsTable.TABLE_NAME, selection, selectionArgs);
            // Removes every field row of the recipient named by the last segment, together with
            // any further caller condition.
            case REGISTRATION_FIELDS_RECIPIENT_ID:
                return db.delete(RegistrationFieldsTable.TABLE_NAME,
                        DatabaseUtils.concatenateWhere(RegistrationFieldsTable.COLUMN_RECIPIENT_ID_FK + "=?", selection),
                        withIdArg(uri, selectionArgs));
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }
}
