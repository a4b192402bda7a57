// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves:
// only the members this app calls. It loads no ads and sends no requests; a load completes on the
// main thread a moment later, as a real one does.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
