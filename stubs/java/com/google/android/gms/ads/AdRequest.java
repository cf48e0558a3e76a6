/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): only what the toolkit
 * calls. It makes no network request; every load follows one rule, answered on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** How long a load takes to be answered, as a network answer would. */
    static final long ANSWER_DELAY_MS = 100;

    private AdRequest() {
    }

    /**
     * The stand-in's one load rule: a unit id of AdMob's form loads, any other fails with
     * ERROR_CODE_INVALID_REQUEST. The answer comes on the main looper after a short delay, never
     * inside the load call.
     */
    public static void answer(String adUnitId, Runnable onLoaded, Runnable onFailed) {
        boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        new Handler(Looper.getMainLooper()).postDelayed(valid ? onLoaded : onFailed, ANSWER_DELAY_MS);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
