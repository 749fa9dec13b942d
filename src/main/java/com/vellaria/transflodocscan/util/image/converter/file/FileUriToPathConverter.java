package com.vellaria.transflodocscan.util.image.converter.file;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflodocscan.util.image.converter.content.BaseUriToPathConverter;

public class FileUriToPathConverter extends BaseUriToPathConverter {
    public FileUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    @Override
    public String getMediaPath(ContentResolver contentResolver) {
        return contentUri.getAuthority() + contentUri.getPath();
    }
}
