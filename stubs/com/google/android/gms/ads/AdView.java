// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves:
// only the members this app calls. It loads no ads and sends no requests; a load completes on the
// main thread a moment later, as a real one does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner's place in a layout; it stays empty. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
