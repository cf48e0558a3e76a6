/*
 * Stand-in for the Vungle SDK (not served by any registry here): one per app, only what the
 * toolkit calls. An app id makes one ad playable; a played ad runs to the end and is used up.
 * Callbacks reach the listeners on the main looper, never inside the call.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        playable = appId != null && !appId.isEmpty();
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        final boolean play = playable;
        playable = false;
        final List<EventListener> targets = new ArrayList<EventListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (EventListener listener : targets) {
                    if (play) {
                        listener.onAdStart();
                        listener.onAdEnd(true, false);
                    } else {
                        listener.onAdUnavailable("no ad is playable");
                    }
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
