// Stand-in for Firebase Crashlytics: reports can't be sent anywhere here (no Play services, no
// network), so log lines, recorded exceptions and the user id are kept in memory instead.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private boolean collectionEnabled;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        logLines.add(message);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /** A null throwable is ignored. */
    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            recordedExceptions.add(throwable);
        }
    }

    // ---- read-back for tests (not called by the app) ----

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized List<String> getLogLines() {
        return Collections.unmodifiableList(new ArrayList<>(logLines));
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(recordedExceptions));
    }

    public synchronized String getUserId() {
        return userId;
    }
}
