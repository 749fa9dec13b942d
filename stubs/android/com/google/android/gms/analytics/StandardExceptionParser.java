// Stand-in for Google Analytics' StandardExceptionParser: the old Play services analytics library
// isn't available here. The app constructs one and asks it for an exception's description.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** The exception's class, the place it was thrown from, and the thread's name. */
    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace.length > 0) {
            description.append(" (@").append(trace[0].getClassName()).append(':')
                    .append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber()).append(')');
        }
        return description.append(" {").append(threadName).append('}').toString();
    }
}
