package com.vellaria.transflodocscan.util.image.converter.dummy;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflodocscan.util.image.converter.content.BaseUriToPathConverter;

/**
 * For a null Uri or one of no known scheme: the Uri's path as it is (null for a null Uri).
 */
public class DummyUriToPathConverter extends BaseUriToPathConverter {
    public DummyUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    @Override
    public String getMediaPath(ContentResolver contentResolver) {
        return contentUri != null ? contentUri.getPath() : null;
    }
}
