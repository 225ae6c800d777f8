// Stand-in for the GDT partner ad SDK's ad container, which no registry serves: a plain FrameLayout.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
