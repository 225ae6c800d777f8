/*
 * Wraps one provider native ad behind the host's native-feed session interface. The getters turn
 * ad fields into host types and fall back to empty or zero values, and bind() wraps the host
 * container in a provider container, registers the click and creative views, and forwards
 * exposure, click, video and app-download events to the event sink. While the status is
 * downloading, a timer polls download progress, and host confirm or cancel answers go through a
 * single pending DownloadDecision, which is set either by the provider's confirm callback or by
 * touches on creative views. A touch or click on a normal (non-creative) view opens a short
 * suppression window; a download state change inside that window is undone by reflective calls on
 * the ad and on any delegate ad it holds. destroy() sets a released flag that the event callbacks
 * check, stops the timer and drops the ad, so the getters return their defaults afterwards.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class TapGDTNativeFeedSession implements AdapterNativeFeedSession {

    private static final String DOWNLOAD_FLOW_TAG = "UP7723DownloadFlow";
    /**
     * Length of the normal-click suppression window, in uptime milliseconds. A change to
     * downloading or paused inside it is rolled back instead of reported, and all the retry delays
     * in suppressNormalClickDownload fall inside it, the last at 2200.
     */
    private static final long NORMAL_CLICK_DOWNLOAD_SUPPRESS_MS = 3000L;
    /**
     * How long a provider confirm callback, deferred because of a normal click, waits for a host
     * answer before it is cancelled: 120000 ms, two minutes.
     */
    private static final long PENDING_NORMAL_CLICK_CONFIRM_MS = 120000L;
    /**
     * Gap allowed between an intercepted creative touch-down and its touch-up. An up that arrives
     * more than 1200 ms after the down goes to the provider instead of opening the host control
     * prompt.
     */
    private static final long PAUSED_CREATIVE_RESUME_MS = 1200L;
    /**
     * Names tried by reflection to undo a download that a normal click started while nothing was
     * running before. Every name found on the target is invoked, not only the first one.
     */
    private static final String[] STOP_DOWNLOAD_METHODS = new String[]{
            "cancelAppDownload",
            "cancelDownload",
            "stopAppDownload",
            "pauseAppDownload"
    };
    /**
     * Used to undo a normal click that paused a running download, and by the paths that resume a
     * paused download.
     */
    private static final String[] RESUME_DOWNLOAD_METHODS = new String[]{
            "resumeAppDownload"
    };
    /**
     * Used when a host answer to a creative control prompt should pause a running download.
     */
    private static final String[] PAUSE_DOWNLOAD_METHODS = new String[]{
            "pauseAppDownload"
    };

    /**
     * Layout size given to the media view that getMediaView creates, and used nowhere else.
     */
    private final int acceptedWidth;
    private final int acceptedHeight;
    /**
     * Held weakly, so getMediaView returns null once the context has been collected.
     */
    private final WeakReference<Context> context;
    /**
     * Set to null by destroy. Most getters copy it into a local first and return an empty or zero
     * value when it is null.
     */
    private NativeUnifiedADData adData;
    /**
     * The one host choice that confirmDownload and cancelDownload apply. It is volatile because
     * provider callbacks and touch handling set it while host calls read it, and each decision
     * clears it once it has acted.
     */
    private volatile DownloadDecision pendingDownloadDecision;
    /**
     * Never null, because setEventSink replaces null with the no-op sink.
     */
    private AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * Set once by destroy. Callbacks test it and return early so that no event reaches the sink
     * after release.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Created lazily by getMediaView and handed to the provider in bind. It is volatile for the
     * double-checked creation.
     */
    volatile MediaView mediaView;
    /**
     * True while a progress timer is running; startDownload sets it and stopDownload clears it.
     * The confirm logic and the normal-click logic also read it as "a download is under way".
     */
    final AtomicBoolean haveDownloading = new AtomicBoolean(false);
    /**
     * Uptime deadline of the normal-click suppression window; 0 means no window is open.
     */
    final AtomicLong normalClickDownloadSuppressUntil = new AtomicLong(0L);
    /**
     * Snapshot of haveDownloading taken when the window opened. It decides whether the rollback
     * resumes or stops the download.
     */
    final AtomicBoolean normalClickWasDownloading = new AtomicBoolean(false);
    /**
     * Lets only the first status change inside a window run the rollback. Later changes in the
     * same window are swallowed without repeating it.
     */
    final AtomicBoolean normalClickSuppressHandled = new AtomicBoolean(false);
    /**
     * Uptime deadline set when a creative touch-down is intercepted; the touch-up must arrive
     * before it to open the host prompt.
     */
    final AtomicLong pausedCreativeResumeUntil = new AtomicLong(0L);
    /**
     * Poll timer and its task for download progress. Both are null when no download is being
     * tracked.
     */
    Timer progressTimer;
    TimerTask progressTimerTask;
    /**
     * Last estimated count of downloaded bytes, repeated in pause and failure events.
     */
    long curBytes = 0;

    /**
     * Width and height are the host's accepted size and only shape the media view. The context is
     * not kept strongly.
     */
    public TapGDTNativeFeedSession(NativeUnifiedADData adData, int acceptedWidth, int acceptedHeight, Context context) {
        this.adData = adData;
        this.acceptedWidth = acceptedWidth;
        this.acceptedHeight = acceptedHeight;
        this.context = new WeakReference<>(context);
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        this.eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        // A missing ad gives an empty map rather than null.
        NativeUnifiedADData adData = this.adData;
        return adData == null
                ? Collections.<String, Object>emptyMap()
                : AdapterAdMetadata.fromProvider(adData.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        NativeUnifiedADData adData = this.adData;
        return adData == null ? "" : adData.getIconUrl();
    }

    @Override
    public float getScore() {
        NativeUnifiedADData adData = this.adData;
        return adData == null ? 0.0f : adData.getAppScore();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        // The field is neither copied nor null-checked here. After destroy, the resulting
        // exception is caught and an empty list is returned. A live ad gives a list of exactly one
        // image.
        try {
            return Collections.singletonList(new AdapterNativeImage(
                    adData.getImgUrl(),
                    adData.getPictureWidth(),
                    adData.getPictureHeight()
            ));
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public String getTitle() {
        NativeUnifiedADData adData = this.adData;
        return adData == null ? "" : adData.getTitle();
    }

    @Override
    public String getDescription() {
        NativeUnifiedADData adData = this.adData;
        return adData == null ? "" : adData.getDesc();
    }

    @Override
    public String getApkSize() {
        NativeUnifiedADData adData = this.adData;
        if (adData == null || adData.getAppMiitInfo() == null) {
            // The size is returned as a decimal string: 52428800 bytes gives "52428800", and a
            // missing ad or missing compliance info gives "0".
            return "0";
        }
        return "" + adData.getAppMiitInfo().getPackageSizeBytes();
    }

    @Override
    public long getApkSizeBytes() {
        NativeUnifiedADData adData = this.adData;
        if (adData == null || adData.getAppMiitInfo() == null) {
            return 0L;
        }
        return adData.getAppMiitInfo().getPackageSizeBytes();
    }

    @Override
    public int getInteractionType() {
        NativeUnifiedADData adData = this.adData;
        // 1 for app-download ads, 0 for everything else, including a released session.
        return adData != null && adData.isAppAd() ? 1 : 0;
    }

    @Override
    public int getImageMode() {
        NativeUnifiedADData adData = this.adData;
        // Only provider pattern type 2 maps to host image mode 2. Any other type, or no ad, gives
        // 1.
        if (adData == null || adData.getAdPatternType() != 2) {
            return 1;
        }
        return 2;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        NativeUnifiedADData adData = this.adData;
        NativeUnifiedADAppMiitInfo compliance = adData == null ? null : adData.getAppMiitInfo();
        if (compliance == null) {
            return AdapterAppComplianceInfo.EMPTY;
        }
        // Fields are copied in the order the host constructor takes them, and the last one is
        // always an empty string.
        return new AdapterAppComplianceInfo(
                compliance.getAppName(),
                compliance.getVersionName(),
                compliance.getAuthorName(),
                compliance.getPrivacyAgreement(),
                compliance.getDescriptionUrl(),
                compliance.getPermissionsUrl(),
                ""
        );
    }

    @Override
    public void bind(Activity activity, AdapterNativeFeedBinding binding) {
        // Reads the field once so the whole binding works on one ad object. Binding after destroy
        // fails at once with an exception.
        NativeUnifiedADData boundAdData = this.adData;
        if (boundAdData == null) {
            throw new IllegalStateException("gdt native ad is null");
        }

        FrameLayout adContainer = binding.getContainer();
        List<View> clickViews = binding.getClickViews();
        List<View> creativeViews = binding.getCreativeViews();
        // Lists handed to the provider. They are filled only after the provider container exists,
        // and the touch handler and click listener compare against these, not the host lists.
        List<View> newClicks = new ArrayList<>();
        List<View> newCreatives = new ArrayList<>();

        // The provider container sees touches before its children do. Only down and up events are
        // examined, and the creative check comes first, so a view that is in both lists counts as
        // creative.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                try {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        boolean creativeTouch = isTouchInList(event.getRawX(), event.getRawY(), newCreatives);
                        boolean normalClickTouch = !creativeTouch
                                && isTouchInList(event.getRawX(), event.getRawY(), newClicks);
                        if (creativeTouch) {
                            // A creative touch closes any open normal-click window, so the
                            // creative's own download change is reported rather than rolled back.
                            normalClickDownloadSuppressUntil.set(0L);
                            // While a download is paused or running, is finished with its task
                            // still found, or any host decision is pending, a creative touch
                            // becomes a host control prompt instead of reaching the provider.
                            if (isCreativeDownloadControlStatus()) {
                                if (action == MotionEvent.ACTION_DOWN) {
                                    // Consuming the down keeps the press from the provider, and
                                    // the deadline pairs it with its up. For example, a down at
                                    // 10000 sets 11200: an up at 10400 opens the prompt, and an up
                                    // at 11500 falls through to the provider.
                                    pausedCreativeResumeUntil.set(SystemClock.uptimeMillis() + PAUSED_CREATIVE_RESUME_MS);
                                    logDownloadFlow("creative download control touch down intercepted, status="
                                            + getCurrentAppStatusForLog());
                                    return true;
                                }
                                if (isPausedCreativeResumePending(pausedCreativeResumeUntil)) {
                                    pausedCreativeResumeUntil.set(0L);
                                    logDownloadFlow("creative download control touch up -> emit host control confirm, status="
                                            + getCurrentAppStatusForLog());
                                    // The deadline is cleared first, so one down/up pair opens at
                                    // most one prompt.
                                    emitCreativeDownloadControlConfirm();
                                    return true;
                                }
                            }
                        } else if (normalClickTouch) {
                            // A normal view opens the window on the down and renews it on the up,
                            // so the 3000 ms count starts again at release.
                            markNormalClickDownloadSuppress(normalClickDownloadSuppressUntil, normalClickWasDownloading);
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        normalClickDownloadSuppressUntil.set(0L);
                        pausedCreativeResumeUntil.set(0L);
                    }
                } catch (Throwable ignore) {
                    // Any failure while testing the views resets both deadlines and still lets the
                    // event through.
                    normalClickDownloadSuppressUntil.set(0L);
                    pausedCreativeResumeUntil.set(0L);
                }
                // Every event not consumed above reaches the provider container.
                return super.dispatchTouchEvent(event);
            }
        };

        // The provider container is installed before the view lists are rewritten, since the
        // rewritten lists refer to it.
        binding.installProviderContainer(nativeAdContainer);
        // An entry that is the host container itself is replaced with the provider container; all
        // other views keep their identity. The creative list below gets the same rewrite.
        for (View view : clickViews) {
            if (view != adContainer) {
                newClicks.add(view);
            } else {
                newClicks.add(nativeAdContainer);
            }
        }
        for (View view : creativeViews) {
            if (view != adContainer) {
                newCreatives.add(view);
            } else {
                newCreatives.add(nativeAdContainer);
            }
        }

        // Registers the rewritten lists. The touch handler and click listener above test against
        // these same lists.
        boundAdData.bindAdToView(
                activity,
                nativeAdContainer,
                binding.getLogoLayoutParams(),
                newCreatives,
                newClicks
        );

        NativeADEventListenerWithClickInfo eventListener = new NativeADEventListenerWithClickInfo() {
            // App name and size are captured once at bind time and reused for every download event
            // of this binding.
            final String appName = getComplianceInfo().getAppName();
            final long apkSize = boundAdData.getAppMiitInfo() == null
                    ? 0L
                    : boundAdData.getAppMiitInfo().getPackageSizeBytes();

            @Override
            public void onADExposed() {
                // Each callback returns without touching the sink once the session is released.
                if (released.get()) {
                    return;
                }
                // Exposure is reported with the host container, not the provider wrapper.
                eventSink.onShow(adContainer);
            }

            @Override
            public void onADClicked(View view) {
                if (released.get()) {
                    return;
                }
                try {
                    // Clicks are classified by walking up from the clicked view, so a child of a
                    // registered view counts as that view. The creative check again comes first.
                    boolean creativeClick = isViewInList(view, newCreatives);
                    boolean normalClick = !creativeClick && isViewInList(view, newClicks);
                    logDownloadFlow("onADClicked fromCreative=" + creativeClick
                            + ", fromNormal=" + normalClick
                            + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)
                            + ", status=" + getCurrentAppStatusForLog());
                    if (creativeClick) {
                        normalClickDownloadSuppressUntil.set(0L);
                    } else if (normalClick) {
                        markNormalClickDownloadSuppress(normalClickDownloadSuppressUntil, normalClickWasDownloading);
                    } else if (isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)) {
                        markNormalClickDownloadSuppress(normalClickDownloadSuppressUntil, normalClickWasDownloading);
                    }
                } catch (Throwable ignore) {
                    normalClickDownloadSuppressUntil.set(0L);
                }
                // The sink receives the click whatever the classification, always with a null
                // view.
                eventSink.onClick(null);
            }

            @Override
            public void onADError(AdError adError) {
                if (released.get()) {
                    return;
                }
                eventSink.onRenderFailure(null, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                if (released.get()) {
                    return;
                }
                // The status codes are named in appStatusToString: 1 installed, 4 downloading, 8
                // finished, 16 failed, 32 paused.
                int status = boundAdData.getAppStatus();
                logDownloadFlow("onADStatusChanged status="
                        + appStatusToString(status)
                        + ", haveDownloading=" + haveDownloading.get()
                        + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil));

                // A change to downloading inside a normal-click window is rolled back. Otherwise
                // it starts progress tracking, which does nothing if a timer is already running.
                if (status == 4) {
                    if (trySuppressNormalClickDownload(nativeAdContainer, normalClickDownloadSuppressUntil, normalClickWasDownloading)) {
                        logDownloadFlow("onADStatusChanged suppressed downloading callback");
                    } else {
                        startDownload(boundAdData, appName, apkSize);
                    }
                }
                // Finished reports the full size as both the total and the downloaded bytes.
                if (status == 8) {
                    stopDownload();
                    eventSink.onDownloadComplete(apkSize, apkSize, appName, "");
                }
                if (status == 1) {
                    stopDownload();
                    eventSink.onInstalled(apkSize, appName, "");
                }
                if (status == 16) {
                    stopDownload();
                    // Failure carries the last polled byte count and error code -1.
                    eventSink.onDownloadFailure(apkSize, apkSize, curBytes, appName, "", -1, "");
                }
                // Paused follows the same suppression rule as downloading.
                if (status == 32) {
                    if (trySuppressNormalClickDownload(nativeAdContainer, normalClickDownloadSuppressUntil, normalClickWasDownloading)) {
                        logDownloadFlow("onADStatusChanged suppressed paused callback");
                    } else {
                        stopDownload();
                        eventSink.onDownloadPause(apkSize, apkSize, curBytes, appName, "");
                    }
                }
                // Any other status, such as a download removed mid-way, ends the running download
                // and its progress timer.
                if (status != 1 && status != 4 && status != 8 && status != 16 && status != 32) {
                    stopDownload();
                }
            }
        };
        // Once the listener is attached, the status the ad has at this moment is replayed once, so
        // the host also learns of a download already under way.
        boundAdData.setNativeAdEventListener(eventListener);
        syncCurrentDownloadStatus(boundAdData);

        // Video plays muted, with a cover image and a progress bar and without user controls.
        // Autoplay policy 1 is passed through unchanged.
        boundAdData.bindMediaView(
                mediaView,
                new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .setAutoPlayPolicy(1)
                        .setNeedCoverImage(true)
                        .setNeedProgressBar(true)
                        .setEnableUserControl(false)
                        .build(),
                new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {
                    }

                    @Override
                    public void onVideoLoading() {
                    }

                    @Override
                    public void onVideoReady() {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onVideoPrepared();
                    }

                    @Override
                    public void onVideoLoaded(int i) {
                    }

                    @Override
                    public void onVideoStart() {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onVideoStart();
                    }

                    @Override
                    public void onVideoPause() {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onVideoPause();
                    }

                    @Override
                    public void onVideoResume() {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onVideoResume();
                    }

                    @Override
                    public void onVideoCompleted() {
                        if (released.get()) {
                            return;
                        }
                        // The sink's completion argument is always 0 here.
                        eventSink.onVideoComplete(0L);
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onVideoFailure(adError.getErrorCode(), adError.getErrorMsg());
                    }

                    @Override
                    public void onVideoStop() {
                        if (released.get()) {
                            return;
                        }
                        // A video stop is reported to the host as a pause.
                        eventSink.onVideoPause();
                    }

                    @Override
                    public void onVideoClicked() {
                    }
                }
        );

        // Only app ads get a confirm listener. Self double window sends the provider's confirm
        // through the host, plain mode (neither flag set) answers it automatically, and double
        // window without self sets no listener.
        if (boundAdData.isAppAd()) {
            if (binding.isSelfDoubleWindow()) {
                boundAdData.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack gdtCallBack) {
                        // After release, every confirm request is cancelled.
                        if (released.get()) {
                            gdtCallBack.onCancel();
                            return;
                        }
                        logDownloadFlow("GDT onDownloadConfirm scenes=" + scenes
                                + ", status=" + getCurrentAppStatusForLog()
                                + ", haveDownloading=" + haveDownloading.get()
                                + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)
                                + ", hasInfoUrl=" + (infoUrl != null && infoUrl.length() > 0));
                        // A confirm request that arrives inside a normal-click window is not shown
                        // to the host directly.
                        if (isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)) {
                            boolean wasDownloading = normalClickWasDownloading.get();
                            // If a download was already running when the window opened, the
                            // provider is confirmed at once and the rollback handles the rest.
                            if (wasDownloading) {
                                try {
                                    gdtCallBack.onConfirm();
                                } catch (Throwable t) {
                                    logDownloadFlow("normal-click suppress gdt callback failed: " + t.getClass().getSimpleName());
                                }
                                logDownloadFlow("normal-click suppress kept downloading gdt confirm");
                                return;
                            }

                            // A one-element holder, so the decision can refer to itself when it
                            // clears. clearDownloadDecision removes it only while it is still the
                            // current decision, which leaves any newer one in place.
                            final DownloadDecision[] pendingDecision = new DownloadDecision[1];
                            pendingDecision[0] = new DownloadDecision() {
                                @Override
                                public void onDownloadConfirm() {
                                    try {
                                        logDownloadFlow("pending normal-click confirm -> gdtCallBack.onConfirm()"
                                                + ", status=" + getCurrentAppStatusForLog());
                                        gdtCallBack.onConfirm();
                                    } catch (Throwable t) {
                                        logDownloadFlow("pending normal-click confirm failed: " + t.getClass().getSimpleName());
                                    }
                                    clearDownloadDecision(pendingDecision[0]);
                                }

                                @Override
                                public void onDownloadCancel() {
                                    try {
                                        logDownloadFlow("pending normal-click cancel -> gdtCallBack.onCancel()"
                                                + ", status=" + getCurrentAppStatusForLog());
                                        gdtCallBack.onCancel();
                                    } catch (Throwable t) {
                                        logDownloadFlow("pending normal-click cancel failed: " + t.getClass().getSimpleName());
                                    }
                                    clearDownloadDecision(pendingDecision[0]);
                                }
                            };
                            // Kept as the pending decision. A later creative touch in idle state
                            // finds it, asks the host, and the host's answer then reaches this
                            // provider callback.
                            setDownloadDecision(pendingDecision[0]);
                            // If no host answer has replaced or cleared the decision within two
                            // minutes, the provider is cancelled. The identity check stops a stale
                            // timer from cancelling a newer decision.
                            nativeAdContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingDownloadDecision != pendingDecision[0]) {
                                        return;
                                    }
                                    try {
                                        gdtCallBack.onCancel();
                                    } catch (Throwable t) {
                                        logDownloadFlow("pending normal-click timeout cancel failed: " + t.getClass().getSimpleName());
                                    }
                                    clearDownloadDecision(pendingDecision[0]);
                                    logDownloadFlow("pending normal-click gdt confirm timeout canceled");
                                }
                            }, PENDING_NORMAL_CLICK_CONFIRM_MS);
                            logDownloadFlow("normal-click suppress deferred gdt confirm to creative control");
                            return;
                        }
                        // Outside a window the confirm goes straight to the host. The window is
                        // closed first so that a host-approved download is not rolled back.
                        normalClickDownloadSuppressUntil.set(0L);
                        logDownloadFlow("emit host onDownloadWindowConfirm");
                        // The answer is mapped according to the state at the moment the host
                        // answers, not when the prompt opened.
                        setDownloadDecision(new DownloadDecision() {
                            @Override
                            public void onDownloadConfirm() {
                                if (released.get()) {
                                    gdtCallBack.onCancel();
                                    setDownloadDecision(null);
                                    return;
                                }
                                logDownloadFlow("host onDownloadConfirm status=" + getCurrentAppStatusForLog()
                                        + ", haveDownloading=" + haveDownloading.get());
                                // Confirm while paused: if a reflective resume call was made, the
                                // provider callback is cancelled rather than confirmed. If no
                                // resume method was invoked, the checks below decide.
                                if (isCurrentAppStatus(32) && reflectResumeAppDownload()) {
                                    logDownloadFlow("paused resume reflected -> gdtCallBack.onCancel()");
                                    gdtCallBack.onCancel();
                                } else if (haveDownloading.get()) {
                                    logDownloadFlow("host confirm while downloading -> gdtCallBack.onCancel()");
                                    gdtCallBack.onCancel();
                                } else {
                                    logDownloadFlow("host confirm idle -> gdtCallBack.onConfirm()");
                                    gdtCallBack.onConfirm();
                                }
                                setDownloadDecision(null);
                            }

                            @Override
                            public void onDownloadCancel() {
                                if (released.get()) {
                                    gdtCallBack.onCancel();
                                    setDownloadDecision(null);
                                    return;
                                }
                                logDownloadFlow("host onDownloadCancel status=" + getCurrentAppStatusForLog()
                                        + ", haveDownloading=" + haveDownloading.get());
                                // Here the mapping is reversed: cancel while a download is tracked
                                // confirms the provider callback, and an idle cancel cancels it.
                                if (haveDownloading.get()) {
                                    logDownloadFlow("host cancel while downloading -> gdtCallBack.onConfirm()");
                                    gdtCallBack.onConfirm();
                                } else {
                                    logDownloadFlow("host cancel idle -> gdtCallBack.onCancel()");
                                    gdtCallBack.onCancel();
                                }
                                setDownloadDecision(null);
                            }
                        });
                        eventSink.onDownloadWindowConfirm();
                    }
                });
            } else if (!binding.isDoubleWindow()) {
                // Without a host prompt, the provider is confirmed when idle and cancelled when a
                // download is already tracked.
                boundAdData.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack downloadConfirmCallBack) {
                        if (released.get()) {
                            downloadConfirmCallBack.onCancel();
                            return;
                        }
                        if (haveDownloading.get()) {
                            downloadConfirmCallBack.onCancel();
                        } else {
                            downloadConfirmCallBack.onConfirm();
                        }
                    }
                });
            }
        }
    }

    /**
     * True when clickedView is one of the views or has one of them as an ancestor. For each
     * candidate the parent chain is climbed to the root. Null entries are skipped, and a null
     * clicked view or an empty or null list gives false.
     */
    private boolean isViewInList(View clickedView, List<View> views) {
        if (clickedView == null || views == null || views.isEmpty()) {
            return false;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (clickedView == view) {
                return true;
            }
            View parent = clickedView;
            while (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
                if (parent == view) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hit-tests raw screen coordinates against each visible view's on-screen rectangle.
     * Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges: a
     * view at x 100 with width 50 covers 100 to 149. Invisible or gone views never match.
     */
    private boolean isTouchInList(float rawX, float rawY, List<View> views) {
        if (views == null || views.isEmpty()) {
            return false;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : views) {
            if (view == null || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens or renews the normal-click window. It records whether a download was running, re-arms
     * the one-shot rollback, and sets the deadline 3000 ms ahead, so uptime 5000 gives 8000.
     */
    private void markNormalClickDownloadSuppress(AtomicLong suppressUntil, AtomicBoolean wasDownloading) {
        wasDownloading.set(haveDownloading.get());
        normalClickSuppressHandled.set(false);
        suppressUntil.set(SystemClock.uptimeMillis() + NORMAL_CLICK_DOWNLOAD_SUPPRESS_MS);
    }

    /**
     * The deadline is inclusive: at exactly the deadline the window is still open. A deadline
     * reset to 0 reads as closed.
     */
    private boolean isNormalClickDownloadSuppressing(AtomicLong suppressUntil) {
        return SystemClock.uptimeMillis() <= suppressUntil.get();
    }

    private boolean isPausedCreativeResumePending(AtomicLong resumeUntil) {
        return SystemClock.uptimeMillis() <= resumeUntil.get();
    }

    /**
     * Fixes what a host answer to a creative control prompt will do, then raises the prompt. The
     * state is sampled now and frozen into the decision. Example: status 32 with no timer is
     * neither idle nor finished, so confirm resumes and cancel does nothing.
     */
    private void emitCreativeDownloadControlConfirm() {
        boolean wasDownloading = isCurrentAppStatus(4)
                || haveDownloading.get();
        boolean wasPaused = isCurrentAppStatus(32);
        boolean wasFinished = isCurrentAppStatus(8);
        // Idle with a deferred provider callback pending: the prompt reuses that decision, so the
        // host's answer reaches the provider callback.
        if (!wasDownloading && !wasPaused && hasPendingDownloadDecision()) {
            logDownloadFlow("idle creative control -> emit host confirm with pending gdt callback, status="
                    + getCurrentAppStatusForLog());
            eventSink.onDownloadWindowConfirm();
            return;
        }
        // Finished: confirm tries a reflective install of the downloaded task, and cancel only
        // clears the decision.
        if (wasFinished) {
            setDownloadDecision(new DownloadDecision() {
                @Override
                public void onDownloadConfirm() {
                    boolean installInvoked = reflectInstallDownloadedApp();
                    logDownloadFlow("finished creative host confirm -> reflect install="
                            + installInvoked + ", status=" + getCurrentAppStatusForLog());
                    setDownloadDecision(null);
                }

                @Override
                public void onDownloadCancel() {
                    logDownloadFlow("finished creative host cancel, status=" + getCurrentAppStatusForLog());
                    setDownloadDecision(null);
                }
            });
            eventSink.onDownloadWindowConfirm();
            return;
        }
        // Running or paused: for a running download both answers pause it; for a paused one,
        // confirm resumes and cancel leaves it as it is.
        setDownloadDecision(new DownloadDecision() {
            @Override
            public void onDownloadConfirm() {
                if (wasDownloading) {
                    logDownloadFlow("downloading creative host confirm -> reflect pause, status="
                            + getCurrentAppStatusForLog());
                    boolean pauseInvoked = reflectPauseAppDownload();
                    logDownloadFlow("downloading creative reflected pause=" + pauseInvoked
                            + ", status=" + getCurrentAppStatusForLog());
                } else {
                    logDownloadFlow("paused creative host confirm -> reflect resume, status="
                            + getCurrentAppStatusForLog());
                    boolean resumeInvoked = reflectResumeAppDownload();
                    logDownloadFlow("paused creative reflected resume=" + resumeInvoked
                            + ", status=" + getCurrentAppStatusForLog());
                }
                setDownloadDecision(null);
            }

            @Override
            public void onDownloadCancel() {
                if (wasDownloading) {
                    logDownloadFlow("downloading creative host cancel -> reflect pause, status="
                            + getCurrentAppStatusForLog());
                    boolean pauseInvoked = reflectPauseAppDownload();
                    logDownloadFlow("downloading creative reflected pause=" + pauseInvoked
                            + ", status=" + getCurrentAppStatusForLog());
                } else {
                    logDownloadFlow("paused creative host cancel, status=" + getCurrentAppStatusForLog());
                }
                setDownloadDecision(null);
            }
        });
        eventSink.onDownloadWindowConfirm();
    }

    /**
     * Returns true when a status change should be swallowed. The first change inside a window runs
     * the rollback, and later changes in the same window are swallowed without repeating it. A
     * failed rollback or an exception closes the window and lets the change be reported.
     */
    private boolean trySuppressNormalClickDownload(View anchor, AtomicLong suppressUntil, AtomicBoolean wasDownloading) {
        try {
            if (!isNormalClickDownloadSuppressing(suppressUntil)) {
                return false;
            }
            if (normalClickSuppressHandled.compareAndSet(false, true)) {
                return suppressNormalClickDownload(anchor, suppressUntil, wasDownloading);
            }
            return true;
        } catch (Throwable ignore) {
            suppressUntil.set(0L);
            return false;
        }
    }

    /**
     * Runs one rollback at once. If no control method was found on the ad or its delegate, the
     * window closes and false is returned. Otherwise six delayed rollbacks are posted on the
     * anchor view, and each is skipped once the window has closed.
     */
    private boolean suppressNormalClickDownload(final View anchor, final AtomicLong suppressUntil, final AtomicBoolean wasDownloading) {
        boolean directOk = reflectRollbackNormalClickDownload(wasDownloading.get());
        if (!directOk) {
            suppressUntil.set(0L);
            return false;
        }
        // Repeat the rollback a few times while the SDK may still be switching state.
        long[] delays = new long[]{60L, 180L, 420L, 900L, 1400L, 2200L};
        for (long delay : delays) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isNormalClickDownloadSuppressing(suppressUntil)) {
                            return;
                        }
                        reflectRollbackNormalClickDownload(wasDownloading.get());
                    } catch (Throwable ignore) {
                        suppressUntil.set(0L);
                    }
                }
            }, delay);
        }
        return true;
    }

    /**
     * False for non-app ads, a released session or any provider exception, so callers can chain
     * these checks without guarding them.
     */
    private boolean isCurrentAppStatus(int expectedStatus) {
        try {
            return adData != null
                    && adData.isAppAd()
                    && adData.getAppStatus() == expectedStatus;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Finished counts only if the downloaded task can still be found; a pending decision counts
     * whatever the status.
     */
    private boolean isCreativeDownloadControlStatus() {
        return isCurrentAppStatus(32)
                || isCurrentAppStatus(4)
                || (isCurrentAppStatus(8)
                && hasDownloadedApkTask())
                || hasPendingDownloadDecision();
    }

    /**
     * Host-driven pause through the provider's public API, allowed only while the status is
     * downloading. A failure is logged and otherwise ignored.
     */
    @Override
    public void pauseDownload() {
        if (adData != null && adData.isAppAd()) {
            if (!isCurrentAppStatus(4)) {
                logDownloadFlow("pauseDownload skip, status=" + getCurrentAppStatusForLog());
                return;
            }
            try {
                adData.pauseAppDownload();
                logDownloadFlow("pauseDownload direct, status=" + getCurrentAppStatusForLog());
                return;
            } catch (Throwable e) {
                logDownloadFlow("pauseDownload direct failed: " + e.getClass().getSimpleName());
            }
        } else {
            logDownloadFlow("pauseDownload skip not-app, status=" + getCurrentAppStatusForLog());
        }
    }

    /**
     * Host-driven resume through the public API, allowed only while the status is paused. A
     * failure is only logged.
     */
    @Override
    public void resumeDownload() {
        if (adData != null && adData.isAppAd()) {
            if (!isCurrentAppStatus(32)) {
                logDownloadFlow("resumeDownload skip, status=" + getCurrentAppStatusForLog());
                return;
            }
            try {
                adData.resumeAppDownload();
                logDownloadFlow("resumeDownload direct, status=" + getCurrentAppStatusForLog());
                return;
            } catch (Throwable e) {
                logDownloadFlow("resumeDownload direct failed: " + e.getClass().getSimpleName());
            }
        } else {
            logDownloadFlow("resumeDownload skip not-app, status=" + getCurrentAppStatusForLog());
        }
    }

    /**
     * Calls resume by name on the ad and on any distinct delegate ad it holds. True if either call
     * was made, which means a method ran, not that the status changed.
     */
    private boolean reflectResumeAppDownload() {
        boolean invoked = invokeDownloadControlMethods(adData, RESUME_DOWNLOAD_METHODS);
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            invoked |= invokeDownloadControlMethods(delegate, RESUME_DOWNLOAD_METHODS);
        }
        logDownloadFlow("reflectResumeAppDownload invoked=" + invoked
                + ", status=" + getCurrentAppStatusForLog());
        return invoked;
    }

    /**
     * Same pattern as reflectResumeAppDownload, using the pause name.
     */
    private boolean reflectPauseAppDownload() {
        boolean invoked = invokeDownloadControlMethods(adData, PAUSE_DOWNLOAD_METHODS);
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            invoked |= invokeDownloadControlMethods(delegate, PAUSE_DOWNLOAD_METHODS);
        }
        logDownloadFlow("reflectPauseAppDownload invoked=" + invoked
                + ", status=" + getCurrentAppStatusForLog());
        return invoked;
    }

    /**
     * Looks for the task on the ad first and on the delegate only when the ad yields none. False
     * when no task or no install method is found.
     */
    private boolean reflectInstallDownloadedApp() {
        Object task = getDownloadedApkTask(adData);
        Object delegate = getDelegateAdData(adData);
        if (task == null && delegate != null && delegate != adData) {
            task = getDownloadedApkTask(delegate);
        }
        boolean invoked = invokeInstallDownloadedApkTask(task);
        logDownloadFlow("reflectInstallDownloadedApp invoked=" + invoked
                + ", task=" + (task == null ? "null" : task.getClass().getName()));
        return invoked;
    }

    /**
     * Undoes a normal click. If a download was running when the window opened, the resume names
     * are called; otherwise every stop name is tried. Both the ad and any distinct delegate are
     * targeted.
     */
    private boolean reflectRollbackNormalClickDownload(boolean wasDownloading) {
        String[] methods = wasDownloading ? RESUME_DOWNLOAD_METHODS : STOP_DOWNLOAD_METHODS;
        boolean invoked = invokeDownloadControlMethods(adData, methods);
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            invoked |= invokeDownloadControlMethods(delegate, methods);
        }
        return invoked;
    }

    /**
     * True if the ad or a distinct delegate yields a task.
     */
    private boolean hasDownloadedApkTask() {
        Object task = getDownloadedApkTask(adData);
        Object delegate = getDelegateAdData(adData);
        return task != null
                || (delegate != null && delegate != adData && getDownloadedApkTask(delegate) != null);
    }

    // Looks up the downloaded APK task through the GDT plugin's internal APK manager.
    private Object getDownloadedApkTask(Object adObject) {
        String packageName = getDownloadPackageName(adObject);
        // A missing package name ends the lookup before any class is loaded.
        if (packageName == null || packageName.length() == 0 || adObject == null) {
            return null;
        }
        try {
            // The class is resolved through the class loader that loaded the ad object.
            ClassLoader cl = adObject.getClass().getClassLoader();
            Class<?> apkManagerClass = Class.forName("com.qq.e.comm.plugin.apkmanager.l", true, cl);
            Method instanceMethod = findNoArgMethod(apkManagerClass, "e");
            if (instanceMethod == null) {
                return null;
            }
            instanceMethod.setAccessible(true);
            // Invoked with a null receiver, so only a static method gets past here; a null result
            // ends the lookup.
            Object manager = instanceMethod.invoke(null);
            if (manager == null) {
                return null;
            }
            Method getTaskMethod = findOneArgMethod(manager.getClass(), "c", String.class);
            if (getTaskMethod == null) {
                return null;
            }
            getTaskMethod.setAccessible(true);
            // Any reflection failure, including a missing class, gives null.
            return getTaskMethod.invoke(manager, packageName);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Chains three no-arg calls. A null at any step carries through as null, and an end value that
     * is not a string also gives null.
     */
    private String getDownloadPackageName(Object adObject) {
        try {
            Object dataModel = invokeNoArgObject(adObject, "v");
            Object downloadParams = invokeNoArgObject(dataModel, "F");
            Object value = invokeNoArgObject(downloadParams, "e");
            return value instanceof String ? (String) value : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The install method is matched by parameter type against the task's runtime class and invoked
     * statically. True means the call returned without throwing.
     */
    private boolean invokeInstallDownloadedApkTask(Object task) {
        if (task == null) {
            return false;
        }
        try {
            ClassLoader cl = task.getClass().getClassLoader();
            Class<?> pfClass = Class.forName("com.qq.e.comm.plugin.pf", true, cl);
            Method installMethod = findOneArgMethod(pfClass, "b", task.getClass());
            if (installMethod == null) {
                return false;
            }
            installMethod.setAccessible(true);
            installMethod.invoke(null, task);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    private boolean hasPendingDownloadDecision() {
        return pendingDownloadDecision != null;
    }

    private void setDownloadDecision(DownloadDecision decision) {
        pendingDownloadDecision = decision;
    }

    /**
     * Clears only if the given decision is still current, so a late cleanup of an old decision
     * cannot drop a newer one.
     */
    private void clearDownloadDecision(DownloadDecision decision) {
        if (pendingDownloadDecision == decision) {
            pendingDownloadDecision = null;
        }
    }

    /**
     * Tries every name in order and invokes each one found, so a target with several stop methods
     * has all of them called. A method that throws is skipped, and the result is true if at least
     * one call returned normally.
     */
    private boolean invokeDownloadControlMethods(Object target, String[] methodNames) {
        if (target == null) {
            return false;
        }
        boolean invoked = false;
        for (String methodName : methodNames) {
            try {
                Method method = findNoArgMethod(target.getClass(), methodName);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(target);
                    logDownloadFlow("invokeDownloadControlMethods success method=" + methodName
                            + ", target=" + target.getClass().getName());
                    invoked = true;
                }
            } catch (Throwable ignore) {
            }
        }
        return invoked;
    }

    /**
     * A null target, a missing method or an exception all give null.
     */
    private Object invokeNoArgObject(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = findNoArgMethod(target.getClass(), methodName);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Searches declared methods of any visibility, from the class up through its superclasses,
     * then falls back to getMethod, which also covers public interface members. Null if nothing
     * matches.
     */
    private Method findNoArgMethod(Class<?> clazz, String methodName) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ignore) {
                current = current.getSuperclass();
            }
        }
        try {
            return clazz.getMethod(methodName);
        } catch (NoSuchMethodException ignore) {
            return null;
        }
    }

    /**
     * Same search order as findNoArgMethod, but methods are scanned by name and by a compatible
     * single parameter, since the exact parameter type is not known.
     */
    private Method findOneArgMethod(Class<?> clazz, String methodName, Class<?> argType) {
        Class<?> current = clazz;
        while (current != null) {
            Method method = findOneArgDeclaredMethod(current, methodName, argType);
            if (method != null) {
                return method;
            }
            current = current.getSuperclass();
        }
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (isOneArgMethodMatch(method, methodName, argType)) {
                return method;
            }
        }
        return null;
    }

    private Method findOneArgDeclaredMethod(Class<?> clazz, String methodName, Class<?> argType) {
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (isOneArgMethodMatch(method, methodName, argType)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A parameter declared as a supertype of argType matches: for argType String, a method taking
     * Object or CharSequence qualifies, and one taking Integer does not.
     */
    private boolean isOneArgMethodMatch(Method method, String methodName, Class<?> argType) {
        if (!methodName.equals(method.getName())) {
            return false;
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        return parameterTypes.length == 1 && parameterTypes[0].isAssignableFrom(argType);
    }

    /**
     * Returns the value of the first field, from the concrete class upward, whose declared type is
     * NativeUnifiedADData or a subtype. That value is returned even if it is null, and an access
     * failure ends the search with null. Callers compare the result with adData so they don't call
     * the same object twice.
     */
    private Object getDelegateAdData(Object adObject) {
        if (adObject == null) {
            return null;
        }
        Class<?> current = adObject.getClass();
        while (current != null) {
            Field[] fields = current.getDeclaredFields();
            for (Field field : fields) {
                if (!NativeUnifiedADData.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field.get(adObject);
                } catch (Throwable ignore) {
                    return null;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Never throws: a missing or non-app ad reads as not_app, and a provider exception as error
     * plus the exception's simple name.
     */
    private String getCurrentAppStatusForLog() {
        try {
            if (adData == null || !adData.isAppAd()) {
                return "not_app";
            }
            return appStatusToString(adData.getAppStatus());
        } catch (Throwable t) {
            return "error:" + t.getClass().getSimpleName();
        }
    }

    /**
     * Gives the meaning of the numeric statuses compared throughout the class; any unlisted code
     * shows as OTHER.
     */
    private String appStatusToString(int status) {
        if (status == 0) {
            return "UNKNOWN(" + status + ")";
        }
        if (status == 1) {
            return "INSTALLED(" + status + ")";
        }
        if (status == 4) {
            return "DOWNLOADING(" + status + ")";
        }
        if (status == 8) {
            return "FINISHED(" + status + ")";
        }
        if (status == 16) {
            return "FAILED(" + status + ")";
        }
        if (status == 32) {
            return "PAUSED(" + status + ")";
        }
        return "OTHER(" + status + ")";
    }

    private void logDownloadFlow(String message) {
        // Each line starts with the uptime, so entries can be lined up against the window
        // deadlines, which use the same clock.
        Log.d(DOWNLOAD_FLOW_TAG, SystemClock.uptimeMillis() + " GDT " + message);
    }

    /**
     * Replays the status present at bind time with the same event mapping as onADStatusChanged,
     * but without normal-click suppression, and with the size taken from getApkSizeBytes.
     */
    private void syncCurrentDownloadStatus(NativeUnifiedADData boundAdData) {
        if (!boundAdData.isAppAd() || released.get()) {
            return;
        }
        int status = boundAdData.getAppStatus();
        String appName = getComplianceInfo().getAppName();
        long apkSize = getApkSizeBytes();
        if (status == 4) {
            startDownload(boundAdData, appName, apkSize);
            return;
        }
        if (status == 8) {
            stopDownload();
            eventSink.onDownloadComplete(apkSize, apkSize, appName, "");
            return;
        }
        if (status == 1) {
            stopDownload();
            eventSink.onInstalled(apkSize, appName, "");
            return;
        }
        if (status == 16) {
            stopDownload();
            eventSink.onDownloadFailure(apkSize, apkSize, curBytes, appName, "", -1, "");
            return;
        }
        if (status == 32) {
            stopDownload();
            eventSink.onDownloadPause(apkSize, apkSize, curBytes, appName, "");
            return;
        }
        stopDownload();
    }

    void startDownload(final NativeUnifiedADData downloadAdData, final String appName, final long apkSize) {
        if (released.get()) {
            return;
        }
        // compareAndSet lets only the first downloading signal start a timer. Repeats while one is
        // running do nothing until stopDownload resets the flag.
        if (haveDownloading.compareAndSet(false, true)) {
            eventSink.onDownloadStart(apkSize, appName, "");
            // java.util.Timer runs its task on its own background thread, so progress events reach
            // the sink off the caller's thread.
            progressTimer = new Timer();
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (released.get()) {
                        return;
                    }
                    int progress;
                    try {
                        progress = downloadAdData.getProgress();
                    } catch (Exception e) {
                        return;
                    }
                    if (released.get()) {
                        return;
                    }
                    // Progress is a percentage: apkSize 52428800 at 37 gives 52428800*37/100 =
                    // 19398656 bytes. The multiplication is done in long before dividing, so small
                    // sizes still show progress.
                    curBytes = apkSize * progress / 100;
                    eventSink.onDownloadProgress(apkSize, apkSize, curBytes, appName, "");
                }
            };
            // The first poll runs immediately, then one every 300 ms.
            progressTimer.schedule(progressTimerTask, 0, 300);
        }
    }

    void stopDownload() {
        // The flag is cleared first so that a new downloading signal can start a fresh timer. With
        // no timer running, this call only clears the flag.
        haveDownloading.set(false);
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public View getMediaView() {
        // Double-checked creation: the volatile read returns an existing view without locking, and
        // the synchronized block lets only one view be created.
        if (mediaView != null) {
            return mediaView;
        }
        if (mediaView == null) {
            synchronized (this) {
                if (mediaView == null) {
                    Context context = this.context.get();
                    // When the context has been collected, null is returned, and a later call may
                    // still create the view.
                    if (context == null) {
                        return null;
                    }
                    mediaView = new MediaView(context);
                    // A view not yet attached has no layout params, so new ones are made at the
                    // accepted size; existing ones are resized in place.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(acceptedWidth, acceptedHeight);
                    } else {
                        layoutParams.width = acceptedWidth;
                        layoutParams.height = acceptedHeight;
                    }
                    mediaView.setLayoutParams(layoutParams);
                    mediaView.setVisibility(View.VISIBLE);
                }
            }
        }
        return mediaView;
    }

    @Override
    public void destroy() {
        // Only the first call goes on; later calls return at once.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        // Stops polling and drops any pending host decision before the ad is released, so
        // confirmDownload and cancelDownload then do nothing.
        stopDownload();
        pendingDownloadDecision = null;
        NativeUnifiedADData currentAdData = adData;
        // The field is nulled before the provider destroy, so concurrent getters see the defaults.
        adData = null;
        if (currentAdData != null) {
            try {
                // Each listener removal is tried on its own and any failure ignored, so the
                // provider destroy still runs.
                currentAdData.setNativeAdEventListener(null);
            } catch (Exception ignore) {
            }
            try {
                currentAdData.setDownloadConfirmListener(null);
            } catch (Exception ignore) {
            }
            currentAdData.destroy();
        }
        mediaView = null;
    }

    @Override
    public boolean isValid() {
        NativeUnifiedADData adData = this.adData;
        return adData != null && adData.isValid();
    }

    @Override
    public long getPrice() {
        NativeUnifiedADData adData = this.adData;
        // Price is the provider's eCPM, or 0 without an ad.
        return adData == null ? 0L : adData.getECPM();
    }

    @Override
    public void sendWin(long secondPrice, long winPrice, String followBidder) {
        NativeUnifiedADData adData = this.adData;
        if (adData != null) {
            // Only the two prices go into the win map; the bidder argument is not passed on.
            adData.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
        }
    }

    @Override
    public void sendLoss(long winPrice, String lossReason, String winBidder) {
        NativeUnifiedADData adData = this.adData;
        if (adData != null) {
            adData.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
        }
    }

    @Override
    public void confirmDownload() {
        // Reads the volatile field once, so the decision it calls is the one it tested. Each
        // decision clears itself after acting.
        DownloadDecision listener = pendingDownloadDecision;
        if (listener != null) {
            listener.onDownloadConfirm();
        }
    }

    @Override
    public void cancelDownload() {
        DownloadDecision listener = pendingDownloadDecision;
        if (listener != null) {
            listener.onDownloadCancel();
        }
    }

    /**
     * A host answer tied to the state that held when the prompt was raised; at most one is pending
     * at a time.
     */
    private interface DownloadDecision {
        void onDownloadConfirm();

        void onDownloadCancel();
    }
}
