/*
 * Holds two static lookups that subclasses use to turn a content URI into a filesystem path from
 * the MediaStore DATA column. getMediaFilePath treats the URI as a document and looks up its id in
 * the external images table. getSupportMediaPath queries the URI itself. Both close their cursor
 * in finally on every return and throw.
 */
package com.vellaria.transflodocscan.util.image.converter.content;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class ContentUriToPathConverter extends BaseUriToPathConverter {
    public ContentUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    @TargetApi(19)
    protected static String getMediaFilePath(Uri uri, ContentResolver contentResolver) throws RemoteStorageNotSupportedException, FileNotFoundException {
        Cursor cursor = null;
        try {
            String documentId;
            try {
                // A URI that is not a document URI makes getDocumentId throw. Returning null here
                // tells the caller to try another lookup rather than fail.
                documentId = DocumentsContract.getDocumentId(uri);
            } catch (IllegalArgumentException e) {
                return null;
            }
            // For the id "image:42", parts is ["image","42"] and "42" is used. An id with no colon
            // throws RemoteStorageNotSupportedException.
            String[] parts = documentId.split(":");
            if (parts.length < 2) {
                throw new RemoteStorageNotSupportedException(uri);
            }
            String mediaImageId = parts[1];
            String[] projection = {MediaStore.Images.Media.DATA};

            // The id is bound as a selection argument against _ID in the external images table.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media._ID + "=?", new String[]{mediaImageId}, null);
            if (cursor == null) {
                throw new FileNotFoundException("File for uri " + uri + " not found");
            }

            int columnIndex = cursor.getColumnIndex(projection[0]);

            // An empty cursor means no matching row and throws FileNotFoundException. The DATA
            // value is returned as is, without the existence check that getSupportMediaPath makes.
            if (cursor.moveToFirst()) {
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                } else {
                    throw new RemoteStorageNotSupportedException(uri);
                }
            } else {
                throw new FileNotFoundException("File for uri " + uri + " not found");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected static String getSupportMediaPath(Uri uri, ContentResolver contentResolver) throws RemoteStorageNotSupportedException, FileNotFoundException {
        Cursor cursor = null;
        try {
            // A null projection asks for all columns, so DATA is then found by name.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                throw new FileNotFoundException("File for uri " + uri + " not found");
            }

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // If the provider exposes no DATA column, the content has no local path and
            // RemoteStorageNotSupportedException is thrown.
            if (columnIndex >= 0) {
                if (!cursor.moveToFirst()) {
                    throw new FileNotFoundException("File for uri " + uri + " not found");
                }
                String image_path = cursor.getString(columnIndex);
                if (image_path == null) {
                    // A null DATA value, too, means the content has no local file path.
                    throw new RemoteStorageNotSupportedException(uri);
                }
                File file = new File(image_path);
                // A path is returned only if a file exists there. Otherwise the exception message
                // includes the path.
                if (file.exists()) {
                    return image_path;
                }
                throw new FileNotFoundException("File for uri " + uri + " with path " + image_path + " not found");
            } else {
                throw new RemoteStorageNotSupportedException(uri);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
