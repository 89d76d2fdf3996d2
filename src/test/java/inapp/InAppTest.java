package inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.moengage.core.MoEngage;
import com.moengage.inapp.internal.SdkEnableStateProvider;

import core.SdkInstanceRegistry;
import enums.SyncType;
import events.ContextEvent;
import handler.StatsHandler;
import inapp.model.enums.InAppPosition;
import inapp.sync.MetaSyncManager;
import inapp.sync.SdkComponentCache;
import listeners.ContextListener;
import model.SdkInstance;
import model.SdkInstanceConfigHolder;
import remoteconfig.RemoteConfigKt;
import sdk.initialisation.InitConfig;
import sdkserver.SdkServer;
import selfhandled.CampaignData;
import selfhandled.SelfHandledCampaigns;
import selfhandled.SelfHandledPayload;
import useridentity.IdentifierAttributes;
import useridentity.UserIdentifiers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The in-app facade (issue 11) run against the SDK server stand-in, and the meta sync rules. */
@RunWith(RobolectricTestRunner.class)
public class InAppTest {

    private static final String APP_ID = "INAPP_TEST_11";
    private static final String HTML = "<html><body><link rel=\"stylesheet\" href=\"style.css\">Sale</body></html>";
    private static SdkServer server;

    @BeforeClass
    public static void holdCampaigns() {
        server = new SdkServer().start();
        server.route("/files", r -> new SdkServer.Response(r.getPath().endsWith("/style.css") ? 200 : 404, "body{}"));
        String files = server.getBaseUrl() + "/files/";
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"html\",\"campaign_name\":\"Sale\",\"template_type\":\"HTML\","
                + "\"contexts\":[\"html\"],\"html\":" + JSONObject.quote(HTML) + ",\"assets\":[\"" + files + "style.css\"]}");
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"broken\",\"template_type\":\"HTML\",\"contexts\":[\"broken\"],"
                + "\"html\":\"<p/>\",\"assets\":[\"" + files + "style.css\",\"" + files + "gone.png\"]}");
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"nudge\",\"type\":\"NUDGE\",\"template_type\":\"HTML\","
                + "\"contexts\":[\"nudge\"],\"position\":\"BOTTOM\",\"container_id\":4242,\"html\":\"<p>nudge</p>\","
                + "\"size\":{\"width\":50,\"height\":20,\"margin\":{\"left\":0,\"right\":0,\"top\":0,\"bottom\":10}}}");
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"anywhere\",\"type\":\"NUDGE\",\"template_type\":\"HTML\","
                + "\"contexts\":[\"anywhere\"],\"position\":\"ANY\",\"html\":\"<p/>\",\"size\":{\"width\":50,\"height\":20}}");
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"self\",\"campaign_name\":\"Coupon\",\"template_type\":\"SELF_HANDLED\","
                + "\"contexts\":[\"self\"],\"payload\":\"{\\\"coupon\\\":\\\"SAVE10\\\"}\"}");
        server.holdCampaign(APP_ID, "{\"campaign_id\":\"card\",\"template_type\":\"NATIVE\",\"contexts\":[\"card\"],"
                + "\"primary_container\":{\"style\":{\"width\":80},\"widgets\":[{\"type\":\"BUTTON\",\"content\":\"Buy now\","
                + "\"style\":{\"width\":50,\"min_height\":200,\"text\":{\"size\":16,\"color\":\"#FFFF0000\"},"
                + "\"padding\":{\"left\":2,\"top\":1},\"margin\":{\"top\":2}}},"
                + "{\"type\":\"CLOSE_BUTTON\",\"content\":\"" + files + "close.png\"}]}}");
        for (String id : new String[] {"media", "nosize"}) {
            server.holdCampaign(APP_ID, "{\"campaign_id\":\"" + id + "\",\"type\":\"NUDGE\",\"template_type\":\"NATIVE\","
                    + "\"display_type\":\"NON_INTRUSIVE\",\"contexts\":[\"" + id + "\"],\"position\":\"BOTTOM\","
                    + "\"primary_container\":{\"style\":{\"width\":60,\"height\":30"
                    + (id.equals("media") ? ",\"display_size\":\"MINIMISED\"" : "")
                    + "},\"widgets\":[{\"type\":\"MEDIA\",\"content\":\"" + files + "media.png\"}]}}");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private final InAppHelper inApp = InAppHelper.Companion.getOrCreateInstance();

    /** Starts the SDK (again) for this test's application and puts an activity on screen. */
    private Activity start() {
        MoEngage.Builder builder = new MoEngage.Builder(RuntimeEnvironment.getApplication(), APP_ID);
        builder.h().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        SdkInstance instance = MoEngage.initialiseDefaultInstance(builder.build());
        assertNotNull("SDK instance refused", instance);
        assertTrue(instance.getTaskHandler().awaitIdle(10_000));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until every in-app request made before it has run (a self-handled fetch answers last). */
    private void settle(Activity activity) {
        List<Object> done = new ArrayList<>();
        inApp.getSelfHandledInApp(activity, APP_ID, done::add);
        waitFor("earlier in-app requests", () -> !done.isEmpty());
    }

    private StatsHandler stats() {
        return SdkComponentCache.INSTANCE.getStatsHandler(SdkInstanceRegistry.INSTANCE.getInstanceForAppId(APP_ID));
    }

    private static HashSet<String> set(String... values) {
        HashSet<String> set = new HashSet<>();
        Collections.addAll(set, values);
        return set;
    }

    /** Records every callback as "name:campaignId" or the event name. */
    private static class Recorder implements ContextListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<ContextEvent> events = new CopyOnWriteArrayList<>();

        @Override public void onShown(CampaignData data) { calls.add("shown:" + data.getCampaignId()); }
        @Override public void onClicked(CampaignData data) { calls.add("clicked:" + data.getCampaignId()); }
        @Override public void onDismissed(CampaignData data) { calls.add("dismissed:" + data.getCampaignId()); }
        @Override public void onContextEvent(ContextEvent event) { events.add(event); }
    }

    @Test
    public void showInAppAddsTheHtmlContainerWithItsAssetsAndBackDismissesIt() throws Exception {
        Activity activity = start();
        inApp.setContexts(set("html"), APP_ID);
        inApp.showInApp(activity, APP_ID);

        waitFor("the in-app container", () -> activity.findViewById(20001) != null
                && ((ViewGroup) activity.findViewById(20001)).getChildCount() == 1);
        ViewGroup container = activity.findViewById(20001);
        ShadowWebView.LoadDataWithBaseURL loaded =
                shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertEquals(HTML, loaded.data);
        assertTrue(new File(new URI(loaded.baseUrl).getPath(), "style.css").isFile());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(activity.findViewById(20001));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedAssetDownloadShowsNothingAndIsReported_unknownAppIdIsIgnored() {
        Activity activity = start();
        inApp.showInApp(activity, "NO_SUCH_APP");
        inApp.setContexts(set("broken"), APP_ID);
        inApp.showInApp(activity, APP_ID);
        settle(activity);

        assertTrue(stats().getStats("broken").contains("IMP_FILE_DWNLD_FLR"));
        assertNull(activity.findViewById(20001));
    }

    @Test
    public void showNudgePlacesTheNudgeWithItsSizeAndMargins_unsupportedPositionShowsNothing() {
        Activity activity = start();
        inApp.setContexts(set("nudge"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);

        waitFor("the nudge", () -> activity.findViewById(4242) != null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(4242).getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int navigationBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        assertEquals(width / 2, params.width);
        assertEquals((int) (20.0 * height / 100), params.height);
        assertEquals((int) (10.0 * height / 100) + navigationBar, params.bottomMargin);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

        inApp.setContexts(set("anywhere"), APP_ID);
        inApp.showNudge(activity, InAppPosition.ANY, APP_ID);
        settle(activity);
        assertTrue(stats().getStats("anywhere").contains("UNSUPPORTED_POSITION"));
    }

    @Test
    public void setAndResetContextsChooseTheCampaignsAndDispatchEvents() {
        Activity activity = start();
        Recorder recorder = new Recorder();
        inApp.addListener(APP_ID, recorder);
        try {
            inApp.setContexts(set("elsewhere"), APP_ID);
            inApp.showInApp(activity, APP_ID);
            settle(activity);
            assertNull(activity.findViewById(20001));

            inApp.setContexts(set("html"), APP_ID);
            inApp.showInApp(activity, APP_ID);
            waitFor("the in-app for the context", () -> activity.findViewById(20001) != null);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            inApp.resetContext(APP_ID);
            inApp.showInApp(activity, APP_ID);
            settle(activity);
            assertNull(activity.findViewById(20001));

            waitFor("three context events", () -> recorder.events.size() == 3);
            assertEquals("CONTEXT_SET", recorder.events.get(1).getName());
            assertEquals(set("html"), recorder.events.get(1).getCurrentState().getContexts());
            assertEquals("CONTEXT_RESET", recorder.events.get(2).getName());
            assertTrue(recorder.events.get(2).getCurrentState().getContexts().isEmpty());
        } finally {
            inApp.removeListener(APP_ID, recorder);
        }
    }

    @Test
    public void selfHandledCampaignsAreDeliveredOnTheMainThreadAndTheirLifecycleRecorded() {
        Activity activity = start();
        inApp.setContexts(set("self"), APP_ID);
        List<Object> one = new CopyOnWriteArrayList<>();
        List<SelfHandledCampaigns> all = new CopyOnWriteArrayList<>();
        List<Object> unknown = new CopyOnWriteArrayList<>();
        inApp.getSelfHandledInApp(activity, APP_ID, payload -> {
            one.add(Looper.myLooper() == Looper.getMainLooper());
            one.add(payload);
        });
        inApp.getSelfHandledInApps(activity, APP_ID, all::add);
        inApp.getSelfHandledInApp(activity, "NO_SUCH_APP", unknown::add);
        waitFor("the answers", () -> one.size() == 2 && all.size() == 1 && unknown.size() == 1);
        assertEquals(true, one.get(0));
        SelfHandledPayload payload = (SelfHandledPayload) one.get(1);
        assertEquals(new CampaignData("self", "Coupon"), payload.getCampaignData());
        assertEquals("{\"coupon\":\"SAVE10\"}", payload.getPayload());
        assertEquals(Collections.singletonList(payload), all.get(0).getCampaigns());
        assertNull(unknown.get(0));

        // click, dismissal and impression go to the default instance
        String defaultId = SdkInstanceRegistry.INSTANCE.getDefaultInstance().getInstanceMeta().getInstanceId();
        Recorder recorder = new Recorder();
        inApp.addListener(defaultId, recorder);
        try {
            inApp.showNotification(activity, payload, 7);
            inApp.trackSelfHandledClick(activity, payload);
            inApp.dismissSelfHandled(activity, payload);
            waitFor("three callbacks", () -> recorder.calls.size() == 3);
            assertEquals(List.of("shown:self", "clicked:self", "dismissed:self"), recorder.calls);
        } finally {
            inApp.removeListener(defaultId, recorder);
        }
    }

    @Test
    public void listenersFollowAddAndRemove_dataTrackingCanBeEnabledAgain() {
        Activity activity = start();
        Recorder recorder = new Recorder();
        inApp.addListener(APP_ID, recorder);
        inApp.setContexts(set("html"), APP_ID);
        inApp.showInApp(activity, APP_ID);
        waitFor("shown", () -> recorder.calls.contains("shown:html"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("dismissed", () -> recorder.calls.contains("dismissed:html"));

        inApp.removeListener(APP_ID, recorder);
        inApp.showInApp(activity, APP_ID);
        waitFor("shown again", () -> activity.findViewById(20001) != null);
        settle(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("shown:html", "dismissed:html"), recorder.calls);

        int tracked = stats().getTrackedEvents().size();
        SdkEnableStateProvider.Companion.getInstance().setDataTrackingEnabled(false);
        inApp.setContexts(set("html"), APP_ID);
        assertEquals(tracked, stats().getTrackedEvents().size());
        inApp.enableInAppDataTracking();
        inApp.setContexts(set("html"), APP_ID);
        assertEquals(tracked + 1, stats().getTrackedEvents().size());
    }

    @Test
    public void anInAppLeftOnAClosedScreenDoesNotBlockTheNextScreen() {
        Activity first = start();
        inApp.setContexts(set("html"), APP_ID);
        inApp.showInApp(first, APP_ID);
        waitFor("the in-app on the first screen", () -> first.findViewById(20001) != null);
        first.finish();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        inApp.showInApp(second, APP_ID);
        waitFor("the in-app on the next screen", () -> second.findViewById(20001) != null);
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void nativeCardHasTheCampaignsButtonAndTheBundledCloseIcon() {
        Activity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        inApp.setContexts(set("card"), APP_ID);
        inApp.showInApp(activity, APP_ID);
        waitFor("the card", () -> content.getChildCount() == 1);

        ViewGroup card = (ViewGroup) content.getChildAt(0);
        Button button = (Button) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        assertEquals("Buy now", button.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics), button.getTextSize(), 0.01);
        assertEquals(0xFFFF0000, button.getCurrentTextColor());
        assertEquals(metrics.widthPixels / 2, params.width);
        assertEquals((int) (200 * metrics.density), params.height);
        assertEquals((int) (2.0 * metrics.widthPixels / 100), button.getPaddingLeft());
        assertEquals((int) (1.0 * metrics.heightPixels / 100), button.getPaddingTop());
        assertEquals((int) (2.0 * metrics.heightPixels / 100), params.topMargin);

        ImageView close = (ImageView) card.getChildAt(1);
        assertEquals((int) (42 * metrics.density), close.getLayoutParams().width);
        assertEquals((int) (6 * metrics.density), close.getPaddingLeft());
        assertEquals((int) (24 * metrics.density), ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
        close.performClick();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void mediaNudgeTogglesItsDisplaySize_payloadWithoutDisplaySizeIsRefused() {
        Activity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        inApp.setContexts(set("media"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);
        waitFor("the media nudge", () -> content.getChildCount() == 1);

        ViewGroup nudge = (ViewGroup) content.getChildAt(0);
        View background = nudge.getChildAt(0);
        ViewGroup mediaParent = (ViewGroup) nudge.getChildAt(1);
        ViewGroup controller = (ViewGroup) mediaParent.getChildAt(1);
        View fullscreen = controller.getChildAt(0);
        View minimise = controller.getChildAt(1);
        assertEquals(View.GONE, background.getVisibility());

        mediaParent.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, controller.getVisibility());

        fullscreen.performClick();
        for (int i = 0; i < 8; i++) { System.out.println("DBG " + android.os.SystemClock.uptimeMillis() + " " + mediaParent.getChildAt(0).getLayoutParams().height + " " + minimise.getVisibility() + " scale " + android.animation.ValueAnimator.getDurationScale()); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.GONE, minimise.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Gravity.TOP, params.gravity & Gravity.TOP);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(fullscreen.getVisibility(), minimise.getVisibility()));

        minimise.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(fullscreen.getVisibility(), minimise.getVisibility()));

        inApp.setContexts(set("nosize"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);
        settle(activity);
        assertTrue(stats().getStats("nosize").contains("RENDER_ERROR"));
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void metaSyncHonoursTheIntervalQueuesImmediateSyncsAndReportsFailures() throws Exception {
        String appId = "INAPP_TEST_SYNC";
        SdkServer syncServer = new SdkServer().start();
        InitConfig config = new InitConfig(appId);
        config.getNetworkConfig().setBaseUrl(syncServer.getBaseUrl());
        SdkInstance instance = new SdkInstance(
                new SdkInstanceConfigHolder(appId, false, false), config, RemoteConfigKt.defaultRemoteConfig());
        MetaSyncManager manager = SdkComponentCache.INSTANCE.getMetaSyncManager(instance);
        android.content.Context context = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        try {
            // periodic: always fetches until synced, then only once the stored interval has passed
            syncServer.holdInAppSyncInterval(appId, 1);
            manager.syncMeta(context, SyncType.PERIODIC, null, add(results, "ok"), add(results, "failed"));
            assertTrue(manager.isSyncCompleted());
            Thread.sleep(5);
            syncServer.holdInAppSyncInterval(appId, 3_600_000);
            manager.syncMeta(context, SyncType.PERIODIC, null, add(results, "ok"), add(results, "failed"));
            manager.syncMeta(context, SyncType.PERIODIC, null, add(results, "ok"), add(results, "failed"));
            assertEquals(2, syncServer.received("/v3/sdk/inapp/meta").size());

            // immediate syncs asked for while one runs wait and replay in order
            List<String> uids = List.of("u1", "u2", "u3");
            manager.syncMeta(context, SyncType.IMMEDIATE, identifiers("u1"), c -> {
                if (results.add("ok") && results.size() == 3) {
                    manager.syncMeta(c, SyncType.IMMEDIATE, identifiers("u2"), add(results, "ok"), add(results, "failed"));
                    manager.syncMeta(c, SyncType.IMMEDIATE, identifiers("u3"), add(results, "ok"), add(results, "failed"));
                }
                return Unit.INSTANCE;
            }, add(results, "failed"));
            List<SdkServer.Request> requests = syncServer.received("/v3/sdk/inapp/meta");
            assertEquals(5, requests.size());
            for (int i = 0; i < 3; i++) {
                assertEquals(uids.get(i), new JSONObject(requests.get(2 + i).getBody())
                        .getJSONObject("identifiers").getString("uid"));
            }

            // a refused (disabled) or failed sync leaves it unsynced and calls the failure callback
            syncServer.route("/v3/sdk/inapp/meta", r -> new SdkServer.Response(403, "{}"));
            manager.syncMeta(context, SyncType.IMMEDIATE, identifiers("u4"), add(results, "ok"), add(results, "failed"));
            assertFalse(manager.isSyncCompleted());
            assertTrue(manager.isSyncPending());
            syncServer.close();
            manager.syncMeta(context, SyncType.PERIODIC, null, add(results, "ok"), add(results, "failed"));
            assertEquals(List.of("ok", "ok", "ok", "ok", "ok", "failed", "failed"), results);
            assertFalse(manager.isSyncCompleted());
        } finally {
            syncServer.close();
        }
    }

    private static Function1<android.content.Context, Unit> add(List<String> results, String result) {
        return context -> {
            results.add(result);
            return Unit.INSTANCE;
        };
    }

    private static UserIdentifiers identifiers(String uid) {
        return new UserIdentifiers(new IdentifierAttributes(Map.of("uid", uid, "identities", Map.of("email", uid + "@example.com"))));
    }
}
