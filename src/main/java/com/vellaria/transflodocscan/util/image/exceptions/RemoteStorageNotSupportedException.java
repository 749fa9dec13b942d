/*
 * Checked error, thrown for a file picked from remote storage. It also carries a string-resource
 * id that the UI can show.
 */
package com.vellaria.transflodocscan.util.image.exceptions;

import android.net.Uri;

import com.vellaria.transflodocscan.R;

public class RemoteStorageNotSupportedException extends Throwable {

	public static final int RESOURCE_ERROR_ID = R.string.error_remote_storage_exception;

	public RemoteStorageNotSupportedException(final Uri uri) {
		// The message ends with the Uri text, or with nothing when the Uri is null.
		super("Files from remote storage not supported. Choose Another one. " + (uri != null ? uri.toString() : ""));
	}

}
