// Stand-in for Google Analytics' StandardExceptionParser: the old Play services analytics library
// isn't available here. The app only constructs one and prints it with toString(), which stays
// Object's default, so nothing needs to be kept.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }
}
