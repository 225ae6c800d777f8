/*
 * One partner network's loaded native feed ad. The host reads its content, binds it to views,
 * reports bidding results and controls app downloads through it.
 */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * One loaded native feed ad of a partner network, as the aggregation host renders and tracks it.
 */
public interface AdapterNativeFeedSession {
    /**
     * Sets where the session's ad events are reported.
     */
    void setEventSink(AdapterAdEventSink sink);

    Map<String, Object> getMetadata();

    String getIconUrl();

    float getScore();

    List<AdapterNativeImage> getImages();

    String getTitle();

    String getDescription();

    String getApkSize();

    long getApkSizeBytes();

    int getInteractionType();

    int getImageMode();

    AdapterAppComplianceInfo getComplianceInfo();

    /**
     * Takes the binding that names the container and the click and creative views.
     */
    void bind(Activity activity, AdapterNativeFeedBinding binding);

    View getMediaView();

    void destroy();

    boolean isValid();

    long getPrice();

    /**
     * sendWin and sendLoss report bidding outcomes with prices as longs.
     */
    void sendWin(long secondPrice, long winPrice, String followBidder);

    void sendLoss(long winPrice, String lossReason, String winBidder);

    /**
     * The last four methods confirm, cancel, pause or resume an app download.
     */
    void confirmDownload();

    void cancelDownload();

    void pauseDownload();

    void resumeDownload();
}
