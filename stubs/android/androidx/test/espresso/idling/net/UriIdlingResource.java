// Stand-in for Espresso's UriIdlingResource (espresso-idling-net), which isn't among the libraries
// served here; the IdlingResource interface it implements is the real one from
// espresso-idling-resource. Counts loads in flight (beginLoad/endLoad) and reports idle only once
// none has been in flight for timeoutMs, so back-to-back requests don't read as idle in between.
// Time is SystemClock.uptimeMillis(), which Robolectric advances with the main looper.
package androidx.test.espresso.idling.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.espresso.IdlingResource;

public class UriIdlingResource implements IdlingResource {

    private final String name;
    private final long timeoutMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable transitionCheck = this::notifyIfIdle;

    private int loadsInFlight;
    private long idleSinceMs = Long.MIN_VALUE / 2; // idle from the start
    private boolean reportedIdle = true;
    private ResourceCallback callback;

    public UriIdlingResource(String resourceName, long timeoutMs) {
        if (timeoutMs < 0) {
            throw new IllegalArgumentException("timeoutMs must not be negative");
        }
        this.name = resourceName;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isIdleNow() {
        boolean idle;
        synchronized (this) {
            idle = loadsInFlight == 0 && SystemClock.uptimeMillis() - idleSinceMs >= timeoutMs;
        }
        if (idle) {
            notifyIfIdle();
        }
        return idle;
    }

    @Override
    public synchronized void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    /** A load of uri has started. */
    public synchronized void beginLoad(String uri) {
        loadsInFlight++;
        reportedIdle = false;
        mainHandler.removeCallbacks(transitionCheck);
    }

    /** A load of uri has finished; throws IllegalStateException if none was in flight. */
    public synchronized void endLoad(String uri) {
        if (loadsInFlight == 0) {
            throw new IllegalStateException("endLoad(" + uri + ") without a matching beginLoad");
        }
        loadsInFlight--;
        if (loadsInFlight == 0) {
            idleSinceMs = SystemClock.uptimeMillis();
            mainHandler.postDelayed(transitionCheck, timeoutMs);
        }
    }

    private void notifyIfIdle() {
        ResourceCallback toNotify = null;
        synchronized (this) {
            boolean idle = loadsInFlight == 0 && SystemClock.uptimeMillis() - idleSinceMs >= timeoutMs;
            if (idle && !reportedIdle) {
                reportedIdle = true;
                toNotify = callback;
            }
        }
        if (toNotify != null) {
            toNotify.onTransitionToIdle();
        }
    }
}
