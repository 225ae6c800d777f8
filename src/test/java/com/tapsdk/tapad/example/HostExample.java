/*
 * Drives the GDT, CSJ and TapTap ADN adapters through the shared `AdapterInitializer` interface
 * with one config, as an aggregation host would. It then walks the other host-facing pieces in
 * turn: version facts, ad-native caching, a GDT native feed session from bind through win notice
 * and destroy, device id storage, and environment snapshots. Results are only printed and nothing
 * is asserted, so the output has to be read to judge a run. The steps share static SDK state and
 * run in this order within one test.
 */
package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.LocalNativeUnifiedADData;
import com.tapsdk.tapad.RecordingSink;
import com.tapsdk.tapad.TestAds;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.internal.platform.AndroidEnvironmentHost;
import com.tapsdk.tapad.internal.utils.AdnDeviceManager;
import com.tapsdk.tapad.lib_csjadapter.TapCSJManagerHolder;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTManagerHolder;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTNativeFeedSession;
import com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The aggregation host's part, started with mvn -B test -Dtest=HostExample: it joins the adapters
 * as a host would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Builds a callback that labels each line with the adapter name. For a failure it prints only
     * the first line of the message.
     */
    private static AdapterInitCallback printing(final String name) {
        return new AdapterInitCallback() {
            @Override
            public void onSuccess() {
                System.out.println(name + " init: success");
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(name + " init: failure " + code + " " + message.split("\n")[0]);
            }
        };
    }

    @Test
    public void run() throws Exception {
        // The direct download mask 0x02 | 0x04 is 6. A location is given even though location use
        // is switched off, so the output shows how each adapter handles that pair.
        AdapterInitConfig config = new AdapterInitConfig().setMediaId("1000").setMediaName("Example Media")
                .setMediaKey("media-key").setTapClientId("client-1").setData("[]").setChannel(3)
                .setDirectDownloadNetworkType(0x02 | 0x04).setLocation(new AdapterLocation(31.23, 121.47, 15))
                .setCanUseLocation(false).setCanUsePhoneState(true).setCanUseAndroidId(false)
                .setCanUseWifiState(true).setCanGetInstallList(true).setPersonalizedAdEnabled(true);
        // All three adapters get the same config object, each with a callback named after its
        // class.
        AdapterInitializer[] adapters = {new TapGDTManagerHolder(), new TapCSJManagerHolder(), new TapTapADNManagerHolder()};
        for (AdapterInitializer adapter : adapters) {
            adapter.initialize(RuntimeEnvironment.getApplication(), config, printing(adapter.getClass().getSimpleName()));
        }
        // GDT has already started with media id "1000", so this second start with "2000" shows
        // what a conflicting app id reports to the host.
        new TapGDTManagerHolder().initialize(RuntimeEnvironment.getApplication(),
                new AdapterInitConfig().setMediaId("2000"), printing("TapGDTManagerHolder again"));

        // Each adapter's six facts are printed in the same order: adapter rule, partner rule,
        // capability mask, platform support, pinned version, actual version.
        System.out.println("GDT facts: " + Arrays.asList(TapGDTManagerHolder.dirichletAdapterVersionRule(),
                TapGDTManagerHolder.dirichletPartnerVersionRule(), TapGDTManagerHolder.dirichletCapabilityMask(),
                TapGDTManagerHolder.dirichletPlatformSupported(), TapGDTManagerHolder.dirichletPinnedPartnerVersion(),
                TapGDTManagerHolder.dirichletActualPartnerVersion()));
        System.out.println("CSJ facts: " + Arrays.asList(TapCSJManagerHolder.dirichletAdapterVersionRule(),
                TapCSJManagerHolder.dirichletPartnerVersionRule(), TapCSJManagerHolder.dirichletCapabilityMask(),
                TapCSJManagerHolder.dirichletPlatformSupported(), TapCSJManagerHolder.dirichletPinnedPartnerVersion(),
                TapCSJManagerHolder.dirichletActualPartnerVersion()));
        System.out.println("ADN facts: " + Arrays.asList(TapTapADNManagerHolder.dirichletAdapterVersionRule(),
                TapTapADNManagerHolder.dirichletPartnerVersionRule(), TapTapADNManagerHolder.dirichletCapabilityMask(),
                TapTapADNManagerHolder.dirichletPlatformSupported(), TapTapADNManagerHolder.dirichletPinnedPartnerVersion(),
                TapTapADNManagerHolder.dirichletActualPartnerVersion()));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The same object should come back while the activity lives and a new one after it is
        // destroyed.
        Object first = TapTapADNManagerHolder.getOrCreateAdNative(activity);
        System.out.println("ad native again is the same: " + (first == TapTapADNManagerHolder.getOrCreateAdNative(activity)));
        controller.destroy();
        System.out.println("ad native after destroy is new: " + (first != TapTapADNManagerHolder.getOrCreateAdNative(activity)));

        // The title and image views sit in a container that is the activity's content view, so
        // bind works on views that are attached to a window.
        Activity feedActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(feedActivity);
        TextView title = new TextView(feedActivity);
        ImageView image = new ImageView(feedActivity);
        container.addView(title);
        container.addView(image);
        feedActivity.setContentView(container);
        // Comes from `TestAds`, so the printed title, size and price can be checked against known
        // values.
        LocalNativeUnifiedADData ad = TestAds.appAd();
        TapGDTNativeFeedSession session = new TapGDTNativeFeedSession(ad, 640, 360, feedActivity);
        System.out.println("feed: " + session.getTitle() + " / " + session.getDescription() + ", icon " + session.getIconUrl()
                + ", image " + session.getImages().get(0).getUrl() + ", score " + session.getScore()
                + ", apk " + session.getApkSize() + ", interaction " + session.getInteractionType()
                + ", image mode " + session.getImageMode() + ", by " + session.getComplianceInfo().getAuthorName()
                + ", metadata " + session.getMetadata() + ", price " + session.getPrice() + ", valid " + session.isValid());
        RecordingSink sink = new RecordingSink();
        sink.echo = true;
        session.setEventSink(sink);
        // The binding passes the title as the click view and the image as the media view. The next
        // print shows whether bind moved the host views into the provider's container.
        session.bind(feedActivity, new AdapterNativeFeedBinding(container, Collections.<View>singletonList(title),
                Collections.<View>singletonList(image)));
        System.out.println("bound: host views inside the provider container: " + (title.getParent() == ad.container));
        // Events are fired through the listener that bind set on the ad, so they reach the session
        // and then the sink.
        ad.eventListener.onADExposed();
        ad.eventListener.onADClicked(title);
        // A download that starts within 3 s of a normal click is rolled back; let that window pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Status changes are pushed through the ad, including a raw status value that has no named
        // constant.
        ad.changeStatus(LocalNativeUnifiedADData.STATUS_DOWNLOADING);
        ad.changeStatus(LocalNativeUnifiedADData.STATUS_PAUSED);
        ad.changeStatus(8);
        // Reports a win of 900 against the ad's own price of 1500, with "csj" as the other bidder.
        // The ad records the notice so it can be printed.
        session.sendWin(900, 1500, "csj");
        System.out.println("win notification: " + ad.winNotification);
        session.destroy();
        // Printed after destroy to show whether the session still reports itself as valid.
        System.out.println("destroyed: valid " + session.isValid());

        AdnDeviceManager devices = AdnDeviceManager.getInstance(RuntimeEnvironment.getApplication());
        devices.saveAdnDid("adn-did-42");
        devices.saveAndroidId("9774d56d682e549c");
        devices.saveEid("eid_0123456789abcdef0123456789abcdef");
        // Clearing the cache makes the following reads come from storage, not from memory.
        devices.clearCache();
        System.out.println("device ids: " + devices.getAdnDid() + ", " + devices.getAndroidId() + ", " + devices.getEid());
        // An EID without the required format is refused. The next print shows what is left stored.
        devices.saveEid("eid_NOT-VALID");
        System.out.println("after saving an invalid EID: " + devices.getEid());

        AndroidEnvironmentHost host = new AndroidEnvironmentHost(RuntimeEnvironment.getApplication());
        // Location use is off but custom coordinates are given, so any geo in the snapshot comes
        // from the custom pair.
        JSONObject params = new JSONObject().put("installed_packages", true).put("location", true)
                .put("can_use_location", false).put("custom_location_lat", 31.23).put("custom_location_lng", 121.47);
        System.out.println("prefetch: " + host.prefetch(params));
        // The package list is filled off the calling thread after `prefetch`, so a short pause
        // lets it arrive before the snapshot.
        Thread.sleep(300);
        System.out.println("snapshot: " + host.snapshot(params));
        // With `adn_request_facts` the host answers from the bound ADN controller, so this
        // snapshot can differ from the one before.
        JSONObject adn = new JSONObject().put("adn_request_facts", true).put("installed_packages", true).put("location", true);
        host.prefetch(adn);
        System.out.println("ADN snapshot: " + host.snapshot(adn));
        // Drops the cached packages and location once the run is done.
        host.release();
    }
}
