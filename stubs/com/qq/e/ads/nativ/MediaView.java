// Stand-in for the GDT partner ad SDK's video view, which no registry serves: a plain FrameLayout.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
