package com.vellaria.transflodocscan.util.image.converter;

import android.content.ContentResolver;

import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * Resolves a Uri to the path of a local file.
 */
public interface UriToPathConverter {

    String getMediaPath(ContentResolver contentResolver) throws RemoteStorageNotSupportedException, FileNotFoundException;
}
