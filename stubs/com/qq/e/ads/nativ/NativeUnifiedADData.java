// Stand-in for the GDT partner ad SDK's native ad, which no registry serves.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;
import java.util.Map;

/**
 * Declares only part of the GDT SDK's native ad interface; the real one also has methods such as
 * getImgList and getVideoDuration.
 */
public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getPictureWidth();

    int getPictureHeight();

    int getAppScore();

    int getECPM();

    boolean isAppAd();

    int getAdPatternType();

    int getAppStatus();

    int getProgress();

    boolean isValid();

    Map<String, Object> getExtraInfo();

    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> creativeViews, List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListenerWithClickInfo listener);

    void setDownloadConfirmListener(DownloadConfirmListener listener);

    void pauseAppDownload();

    void resumeAppDownload();

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);

    void destroy();
}
