package com.vellaria.transflodocscan.util.image.converter;

import android.net.Uri;

import com.vellaria.transflodocscan.util.VersionsUtils;
import com.vellaria.transflodocscan.util.image.converter.content.KitKatContentUriToPathConverter;
import com.vellaria.transflodocscan.util.image.converter.content.SupportContentUriToPathConverter;
import com.vellaria.transflodocscan.util.image.converter.dummy.DummyUriToPathConverter;
import com.vellaria.transflodocscan.util.image.converter.file.FileUriToPathConverter;

public class UriToPathConverterFactory {
    /**
     * Picks a path converter from the URI's scheme. A "content" URI gets the KitKat converter when
     * VersionsUtils.atLeastKitKat() is true, and the support converter otherwise. A "file" URI
     * gets the file converter, and every other case gets the dummy converter.
     */
    public static UriToPathConverter createMarshaller(Uri contentUri) {
        // A null URI, or a bare path such as /sdcard/a.jpg that Uri.parse gives no scheme, falls
        // through to the dummy converter. The scheme match is case-sensitive, so "CONTENT" also
        // ends up there.
        if (contentUri != null && contentUri.getScheme() != null) {
            if ("content".equals(contentUri.getScheme())) {
                if (VersionsUtils.atLeastKitKat()) {
                    return new KitKatContentUriToPathConverter(contentUri);
                } else {
                    return new SupportContentUriToPathConverter(contentUri);
                }
            } else if ("file".equals(contentUri.getScheme())) {
                return new FileUriToPathConverter(contentUri);
            } else {
                return new DummyUriToPathConverter(contentUri);
            }
        } else {
            return new DummyUriToPathConverter(contentUri);
        }
    }
}
