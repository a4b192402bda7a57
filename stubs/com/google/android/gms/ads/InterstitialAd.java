// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves:
// only the members this app calls. It loads no ads and sends no requests; a load completes on the
// main thread a moment later, as a real one does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads later on the main thread; show() of a loaded ad closes it again at once. */
public class InterstitialAd {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdClosed();
        }
    }
}
