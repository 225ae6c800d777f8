/*
 * Robolectric tests for TapGDTNativeFeedSession, which wraps a GDT native ad from TestAds and
 * reports what happens to it as string events in a RecordingSink. Each test gets a fresh activity
 * whose container holds a title and an image view. The session is built over one ad object. Tests
 * act for the partner SDK by calling the listeners the session left on the ad, or by calling
 * changeStatus, and then compare sink.events. The tests cover the ad's content, view binding,
 * event mapping, download status, the download confirm prompt, a download started right after a
 * click, creative touches, bidding notices and destroy.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static com.qq.e.ads.nativ.LocalNativeUnifiedADData.STATUS_DOWNLOADING;
import static com.qq.e.ads.nativ.LocalNativeUnifiedADData.STATUS_PAUSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.LocalNativeUnifiedADData;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.RecordingSink;
import com.tapsdk.tapad.TestAds;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapGDTNativeFeedSessionTest {
    private Activity activity;
    private FrameLayout container;
    private TextView title;
    private ImageView image;
    /**
     * JUnit 4 makes a new instance for each test, so every test starts from its own ad, sink and
     * event list.
     */
    private final LocalNativeUnifiedADData ad = TestAds.appAd();
    /**
     * Collects each event the session emits as a string such as "show" or "progress:18500000";
     * tests read events in order or use count for one kind.
     */
    private final RecordingSink sink = new RecordingSink();
    private TapGDTNativeFeedSession session;
    private AdapterNativeFeedBinding binding;

    @Before
    public void hostViews() {
        // setup() takes the activity through create, start and resume, so the content views are
        // attached to a window; tapCreative needs real screen positions and touch dispatch.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        title = new TextView(activity);
        image = new ImageView(activity);
        // Fixed sizes give the views real bounds, so a touch 10 px inside the image's top-left
        // corner lands on it.
        container.addView(title, new FrameLayout.LayoutParams(300, 50));
        container.addView(image, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(container);
        // The 640 and 360 given here become the media view's layout size, as
        // bindPutsTheHostViewsInTheProviderContainerAndForwardsEvents checks.
        session = new TapGDTNativeFeedSession(ad, 640, 360, activity);
        session.setEventSink(sink);
        // The title is the only click view and the image the only creative view.
        binding = new AdapterNativeFeedBinding(container, Collections.<View>singletonList(title),
                Collections.<View>singletonList(image));
    }

    @After
    public void release() {
        // Runs after afterDestroyNothingReachesTheSink too, which has already destroyed the
        // session, so a second destroy must not throw.
        session.destroy();
    }

    /**
     * Records how the session answered the partner's download prompt.
     */
    static class Answer implements DownloadConfirmCallBack {
        /**
         * Every call is recorded in order, so "[confirm]" means exactly one confirm and no cancel.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onConfirm() {
            answers.add("confirm");
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    }

    /**
     * Plays the SDK asking for a download confirmation and then the host confirming through the
     * session. The result shows whether the session passed confirm or cancel on to the SDK's
     * callback.
     */
    private String askPartnerConfirm() {
        Answer answer = new Answer();
        ad.downloadConfirmListener.onDownloadConfirm(activity, 0, "", answer);
        session.confirmDownload();
        return answer.answers.toString();
    }

    /**
     * Download progress reaches the sink on another thread, so this polls every 20 ms for up to
     * 250 rounds, about 5 seconds, and prints all events if the event never comes.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !sink.events.contains(event); i++) {
            Thread.sleep(20);
        }
        assertTrue(sink.events.toString(), sink.events.contains(event));
    }

    @Test
    public void contentComesFromTheAd() {
        assertEquals("Star Farm", session.getTitle());
        assertEquals("Grow a farm among the stars", session.getDescription());
        assertEquals("https://cdn.example.com/icon.png", session.getIconUrl());
        AdapterNativeImage cover = session.getImages().get(0);
        assertEquals(Arrays.asList("https://cdn.example.com/cover.jpg", 1280, 720),
                Arrays.<Object>asList(cover.getUrl(), cover.getWidth(), cover.getHeight()));
        // The score is compared as a float with zero tolerance, so the int appScore has to come
        // through unchanged.
        assertEquals(4f, session.getScore(), 0);
        // The size comes back as a decimal string and as bytes, both from TestAds.APK_SIZE.
        assertEquals("50000000", session.getApkSize());
        assertEquals(TestAds.APK_SIZE, session.getApkSizeBytes());
        assertEquals(1, session.getInteractionType());
        assertEquals(2, session.getImageMode());
        AdapterAppComplianceInfo info = session.getComplianceInfo();
        assertEquals(Arrays.asList("Star Farm", "2.1.0", "Example Studio", "https://example.com/privacy",
                "https://example.com/features", "https://example.com/permissions", ""),
                Arrays.asList(info.getAppName(), info.getVersionName(), info.getAuthorName(), info.getPrivacyUrl(),
                        info.getDescriptionUrl(), info.getPermissionsUrl(), info.getIcpNumber()));
        // The metadata is read before extraInfo gains "later" and still holds only request_id
        // afterwards, so the session must hand out a copy, not a view of the ad's map.
        Map<String, Object> metadata = session.getMetadata();
        ad.extraInfo.put("later", 1);
        assertEquals(Collections.<String, Object>singletonMap("request_id", "r-1"), metadata);
        assertEquals(1500L, session.getPrice());
        assertTrue(session.isValid());
    }

    @Test
    public void plainAdGivesTheDefaults() {
        // An ad with every field left at its default: no miit info gives the shared EMPTY
        // compliance object, and a null extraInfo still gives an empty metadata map rather than
        // null.
        session = new TapGDTNativeFeedSession(new LocalNativeUnifiedADData(), 0, 0, activity);
        assertEquals("0", session.getApkSize());
        assertEquals(0, session.getInteractionType());
        assertEquals(1, session.getImageMode());
        assertSame(AdapterAppComplianceInfo.EMPTY, session.getComplianceInfo());
        assertTrue(session.getMetadata().isEmpty());
    }

    @Test
    public void bindPutsTheHostViewsInTheProviderContainerAndForwardsEvents() {
        session.bind(activity, binding);

        // Bind swaps the provider's container in as the host container's only child and moves the
        // title and image inside it.
        assertEquals(1, container.getChildCount());
        assertSame(ad.container, container.getChildAt(0));
        assertSame(ad.container, title.getParent());
        assertSame(ad.container, image.getParent());
        assertEquals(Collections.singletonList(title), ad.clickViews);
        assertEquals(Collections.singletonList(image), ad.creativeViews);

        // The expected list maps each SDK call to one event: an ad error becomes renderFailure
        // with its code, and onVideoStop is reported as a second videoPause.
        ad.eventListener.onADExposed();
        ad.eventListener.onADClicked(title);
        ad.eventListener.onADError(new AdError(5004, "no fill"));
        NativeADMediaListener video = ad.mediaListener;
        video.onVideoReady();
        video.onVideoStart();
        video.onVideoPause();
        video.onVideoResume();
        video.onVideoCompleted();
        video.onVideoStop();
        video.onVideoError(new AdError(7, "decode"));
        assertEquals(Arrays.asList("show", "click", "renderFailure:5004", "videoPrepared", "videoStart",
                "videoPause", "videoResume", "videoComplete", "videoPause", "videoFailure:7"), sink.events);

        // The media view is made once and cached, so a second call gives the same instance, sized
        // 640 by 360 from the constructor.
        View mediaView = session.getMediaView();
        assertTrue(mediaView instanceof MediaView);
        assertSame(mediaView, session.getMediaView());
        assertEquals(640, mediaView.getLayoutParams().width);
        assertEquals(360, mediaView.getLayoutParams().height);
    }

    @Test
    public void hostContainerAsClickViewIsSwappedForTheProviderContainer() {
        // The host container now wraps the provider container, so a click view list naming the
        // host container must reach the SDK with the provider container in its place.
        session.bind(activity, new AdapterNativeFeedBinding(container, Collections.<View>singletonList(container),
                Collections.<View>emptyList()));
        assertEquals(Collections.singletonList(ad.container), ad.clickViews);
    }

    @Test
    public void downloadStatusesReachTheSink() throws Exception {
        // The status is already downloading before bind, so the first change must be reported as a
        // start. Progress 37 of a 50,000,000-byte package gives 50,000,000 × 37 / 100 = 18,500,000
        // bytes in the progress event.
        ad.appStatus = STATUS_DOWNLOADING;
        session.bind(activity, binding);
        ad.progress = 37;
        ad.changeStatus(STATUS_DOWNLOADING);
        waitFor("progress:18500000");
        assertEquals(1, sink.count("start:Star Farm"));

        // This test expects 8, 1 and 16 to give complete with the full size, installed, and
        // failure with the last progress bytes, and the paused status to give pause.
        ad.changeStatus(8);
        ad.changeStatus(1);
        ad.changeStatus(16);
        ad.changeStatus(STATUS_PAUSED);
        // A progress tick already running when the download stops may still land; only the status events count.
        List<String> tail = new ArrayList<>(sink.events.subList(sink.events.indexOf("complete:50000000"), sink.events.size()));
        tail.removeIf(event -> event.startsWith("progress:"));
        assertEquals(Arrays.asList("complete:50000000", "installed", "failure:18500000", "pause"), tail);
    }

    @Test
    public void selfDoubleWindowHostConfirmFollowsTheDownloadState() {
        // With the host's own double window, the SDK's prompt waits for the host. A confirm while
        // idle passes confirm on and emits confirmWindow once. Once the app is downloading, the
        // same confirm passes cancel.
        session.bind(activity, binding.setSelfDoubleWindow(true));

        assertEquals("[confirm]", askPartnerConfirm());
        assertEquals(1, sink.count("confirmWindow"));
        ad.changeStatus(STATUS_DOWNLOADING);
        assertEquals("[cancel]", askPartnerConfirm());

        // While downloading, a host cancel answers the waiting prompt with confirm. The second
        // cancel adds nothing, because the prompt was already answered.
        Answer answer = new Answer();
        ad.downloadConfirmListener.onDownloadConfirm(activity, 0, "", answer);
        session.cancelDownload();
        session.cancelDownload();
        assertEquals("[confirm]", answer.answers.toString());
    }

    @Test
    public void withoutDoubleWindowThePromptIsAnsweredAutomatically() {
        // With no double window flag, the session answers the SDK itself, confirm while idle and
        // cancel once downloading, and never asks the host.
        session.bind(activity, binding);
        Answer answer = new Answer();
        ad.downloadConfirmListener.onDownloadConfirm(activity, 0, "", answer);
        ad.changeStatus(STATUS_DOWNLOADING);
        ad.downloadConfirmListener.onDownloadConfirm(activity, 0, "", answer);
        assertEquals(Arrays.asList("confirm", "cancel"), answer.answers);
        assertEquals(0, sink.count("confirmWindow"));

        LocalNativeUnifiedADData other = TestAds.appAd();
        // With the SDK's double window flag set, the session never installs a confirm listener, so
        // the SDK shows its own prompt.
        new TapGDTNativeFeedSession(other, 0, 0, activity).bind(activity, binding.setDoubleWindow(true));
        assertNull(other.downloadConfirmListener);
    }

    @Test
    public void downloadStartedRightAfterANormalClickIsRolledBack() {
        // A download that starts right after an ordinary click is paused again at once, and no
        // start event is sent.
        session.bind(activity, binding);
        ad.eventListener.onADClicked(title);
        ad.changeStatus(STATUS_DOWNLOADING);

        assertEquals(STATUS_PAUSED, ad.appStatus);
        assertEquals(Collections.singletonList("click"), sink.events);

        // After just over 3000 ms of main-looper time, a new download start is reported normally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        ad.changeStatus(STATUS_DOWNLOADING);
        assertEquals(1, sink.count("start:Star Farm"));
    }

    @Test
    public void creativeTouchWhileDownloadingAsksTheHostThenPausesOrResumes() {
        session.bind(activity, binding);
        // Runs the tasks that bind posted to the main looper before the download begins.
        shadowOf(Looper.getMainLooper()).idle();
        ad.changeStatus(STATUS_DOWNLOADING);

        // A tap on a creative while downloading asks the host with confirmWindow. Confirming
        // pauses the download, and a second tap and confirm resume it, giving a second start.
        tapCreative();
        assertEquals(1, sink.count("confirmWindow"));
        session.confirmDownload();
        assertEquals(STATUS_PAUSED, ad.appStatus);
        assertEquals(1, sink.count("pause"));

        tapCreative();
        session.confirmDownload();
        assertEquals(STATUS_DOWNLOADING, ad.appStatus);
        assertEquals(2, sink.count("start:Star Farm"));
    }

    /**
     * Sends a down and then an up event 10 px inside the image's screen position through the
     * provider container. Both must be consumed, or the creative tap never registers.
     */
    private void tapCreative() {
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0);
            assertTrue(ad.container.dispatchTouchEvent(event));
            // Returns the event to MotionEvent's shared pool after dispatch.
            event.recycle();
        }
    }

    @Test
    public void hostPauseAndResumeActOnlyInTheirState() {
        session.bind(activity, binding);
        // With status 0 there is nothing paused, so resume must leave the status alone.
        session.resumeDownload();
        assertEquals(0, ad.appStatus);

        ad.changeStatus(STATUS_DOWNLOADING);
        // The second pause finds the download already paused, so only one pause event is sent.
        session.pauseDownload();
        session.pauseDownload();
        assertEquals(STATUS_PAUSED, ad.appStatus);
        assertEquals(1, sink.count("pause"));
        session.resumeDownload();
        assertEquals(STATUS_DOWNLOADING, ad.appStatus);
        assertEquals(2, sink.count("start:Star Farm"));
    }

    @Test
    public void winAndLossAreNotified() {
        // The first argument is the second price and the second the win price, so 800 and 1000
        // land under KEY_SECOND_PRICE and KEY_WIN_PRICE.
        session.sendWin(800, 1000, "csj");
        assertEquals(1000L, ad.winNotification.get(Utils.KEY_WIN_PRICE));
        assertEquals(800L, ad.winNotification.get(Utils.KEY_SECOND_PRICE));
        // The loss notice carries the winner's price 2000, the reason "1" and the winning bidder.
        session.sendLoss(2000, "1", "csj");
        assertEquals(Arrays.<Object>asList(2000L, "1", "csj"), Arrays.asList(ad.lossNotification.get(Utils.KEY_WIN_PRICE),
                ad.lossNotification.get(Utils.KEY_LOSS_REASON), ad.lossNotification.get(Utils.KEY_WIN_BIDDER)));
    }

    @Test
    public void afterDestroyNothingReachesTheSink() {
        session.bind(activity, binding.setSelfDoubleWindow(true));
        // Keeps the listener from before destroy, to show that a reference the SDK still holds
        // delivers nothing afterwards.
        NativeADEventListenerWithClickInfo events = ad.eventListener;
        session.destroy();

        assertTrue(ad.destroyed);
        assertNull(ad.eventListener);
        assertFalse(session.isValid());
        events.onADExposed();
        events.onADStatusChanged();
        ad.mediaListener.onVideoStart();
        // A win sent after destroy must not reach the ad at all.
        session.sendWin(1, 2, "csj");
        assertNull(ad.winNotification);
        assertTrue(sink.events.isEmpty());
        // A destroyed session rejects a new bind with IllegalStateException.
        try {
            session.bind(activity, binding);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
