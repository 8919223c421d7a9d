// Stand-in for Google Play services' AdView (ads are not rebuilt): a grey placeholder that loads
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    /** Loads an ad: the stand-in has none to load. */
    public void loadAd(AdRequest request) {
    }
}
