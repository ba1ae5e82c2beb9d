/*
 * Stand-in for Google Mobile Ads (not served on Maven Central): an ad service that never fills.
 * A plain empty view group.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
