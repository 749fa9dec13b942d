// Stand-in for Firebase Analytics: Google's service can't be reached here (no Play services, no
// network), so events and the user id are kept in memory where a test can read them back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of the parameters given. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    /** One instance per process, as the app expects from the real service. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records the event. Names that Analytics would refuse (empty, longer than 40 characters, not
     * starting with a letter, characters other than letters, digits and '_', or a reserved
     * "firebase_"/"google_"/"ga_" prefix) are dropped, as the service drops them.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            return;
        }
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** A null id clears it. */
    public synchronized void setUserId(String id) {
        userId = id;
    }

    // ---- read-back for tests (not called by the app) ----

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized String getUserId() {
        return userId;
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.length() > 40 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        if (name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }
}
