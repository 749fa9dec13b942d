// Stand-in for the Maps SDK's MapView: the Google Maps library needs Play services and draws map
// tiles fetched from Google, neither of which is possible here. This is an empty FrameLayout that
// owns one GoogleMap (which keeps state but draws nothing). The map exists from onCreate on;
// getMapAsync delivers it on the main looper, as the real view does, and never after onDestroy.
// The other lifecycle calls have nothing to start or stop.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        destroyed = false;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** Must be called on the main thread; the callback runs later on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(readyMap);
            }
        });
    }
}
