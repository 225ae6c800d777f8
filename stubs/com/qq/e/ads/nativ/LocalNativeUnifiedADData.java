// Stand-in for an ad that the GDT partner ad SDK would load, which no registry serves: its content
// is what the caller puts in its fields, and it keeps the listeners it is handed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;
import java.util.Map;

public class LocalNativeUnifiedADData implements NativeUnifiedADData {
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_PAUSED = 32;

    public String title;
    public String desc;
    public String iconUrl;
    public String imgUrl;
    public int pictureWidth;
    public int pictureHeight;
    public int appScore;
    public int ecpm;
    public boolean appAd;
    public int adPatternType;
    public volatile int appStatus;
    public volatile int progress;
    public boolean valid = true;
    public Map<String, Object> extraInfo;
    public NativeUnifiedADAppMiitInfo appMiitInfo;

    public NativeAdContainer container;
    public List<View> creativeViews;
    public List<View> clickViews;
    public NativeADEventListenerWithClickInfo eventListener;
    public NativeADMediaListener mediaListener;
    public DownloadConfirmListener downloadConfirmListener;
    public Map<String, Object> winNotification;
    public Map<String, Object> lossNotification;
    public boolean destroyed;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int getPictureWidth() {
        return pictureWidth;
    }

    @Override
    public int getPictureHeight() {
        return pictureHeight;
    }

    @Override
    public int getAppScore() {
        return appScore;
    }

    @Override
    public int getECPM() {
        return ecpm;
    }

    @Override
    public boolean isAppAd() {
        return appAd;
    }

    @Override
    public int getAdPatternType() {
        return adPatternType;
    }

    @Override
    public int getAppStatus() {
        return appStatus;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean isValid() {
        return valid && !destroyed;
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> creativeViews, List<View> clickViews) {
        // Only keeps the container and view lists, unlike the GDT SDK, which also adds its logo
        // and watches the views for exposure and clicks. Here, events come only when a test calls
        // the stored listener.
        this.container = container;
        this.creativeViews = creativeViews;
        this.clickViews = clickViews;
    }

    @Override
    public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
        // The media view and video option are ignored and no video plays, so media callbacks
        // happen only when a test calls the stored listener.
        this.mediaListener = listener;
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListenerWithClickInfo listener) {
        this.eventListener = listener;
    }

    @Override
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    /**
     * Moves the app to a new download status and tells the event listener, as the SDK would.
     */
    public void changeStatus(int status) {
        appStatus = status;
        NativeADEventListenerWithClickInfo listener = eventListener;
        if (listener != null) {
            listener.onADStatusChanged();
        }
    }

    @Override
    public void pauseAppDownload() {
        if (appStatus == STATUS_DOWNLOADING) {
            changeStatus(STATUS_PAUSED);
        }
    }

    @Override
    public void resumeAppDownload() {
        if (appStatus == STATUS_PAUSED) {
            changeStatus(STATUS_DOWNLOADING);
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        winNotification = map;
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        lossNotification = map;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
