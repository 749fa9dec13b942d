/*
 * Stores the Uri in contentUri for subclasses to resolve in getMediaPath; the Uri may be null.
 */
package com.vellaria.transflodocscan.util.image.converter.content;

import android.net.Uri;

import com.vellaria.transflodocscan.util.image.converter.UriToPathConverter;

/**
 * Holds the Uri that a converter resolves.
 */
public abstract class BaseUriToPathConverter implements UriToPathConverter {

    protected final Uri contentUri;

    public BaseUriToPathConverter(Uri contentUri) {
        this.contentUri = contentUri;
    }
}
