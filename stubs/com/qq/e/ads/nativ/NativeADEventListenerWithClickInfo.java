// Stand-in for the GDT partner ad SDK's native ad event listener, which no registry serves.
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListenerWithClickInfo {
    void onADExposed();

    void onADClicked(View view);

    void onADError(AdError adError);

    void onADStatusChanged();
}
