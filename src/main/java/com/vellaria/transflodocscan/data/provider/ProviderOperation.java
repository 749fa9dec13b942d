package com.vellaria.transflodocscan.data.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * One insert (type 0), update (1) or delete (2) for the TransFlo provider. The row is addressed by
 * the Uri, so there is no selection.
 */
public class ProviderOperation {

    private final Uri mUri;
    private final int mType;
    private final ContentValues mValues = new ContentValues();

    public ProviderOperation(Uri uri, int type) {
        mUri = uri;
        mType = type;
    }

    public void addValue(String key, String value) {
        mValues.put(key, value);
    }

    public void addValue(String key, int value) {
        mValues.put(key, value);
    }

    /** Stored as 1 or 0. */
    public void addValue(String key, boolean value) {
        mValues.put(key, value ? 1 : 0);
    }

    public int getType() {
        return mType;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getSelection() {
        return null;
    }

    public String[] getSelectionArg() {
        return null;
    }

    public ContentValues getValues() {
        return mValues;
    }
}
