/*
 * Runs the in-app helper against a local SdkServer that is started once per class and holds one
 * campaign per context. Each test re-initialises the default SDK instance for APP_ID against that
 * server and shows campaigns on a fresh Robolectric activity. The tests drive setContexts,
 * showInApp and showNudge, then poll through waitFor until views appear, and check layout numbers,
 * listener calls, stats reasons and reported events. settle puts checks after earlier asynchronous
 * requests by queuing a self-handled fetch behind them. The meta sync test builds its own instance
 * and server, and stopServer removes APP_ID's instance from the process-wide registry.
 */
package inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import listeners.ContextListener;
import model.SdkInstance;
import model.SdkInstanceConfigHolder;
import remoteconfig.RemoteConfigKt;
import sdk.initialisation.InitConfig;
import sdkserver.SdkServer;
import selfhandled.CampaignData;
import selfhandled.SelfHandledCampaigns;
import selfhandled.SelfHandledPayload;
import sync.SyncManager;
import useridentity.IdentifierAttributes;
import useridentity.UserIdentifiers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The in-app module run against the SDK server stand-in, and the meta sync rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the bundled icons are decoded for real
public class InAppTest {

    /**
     * This is the app id of the default instance that start() initialises; stopServer removes it
     * from the registry afterwards.
     */
    private static final String APP_ID = "INAPP_TEST";
    /**
     * The first test compares the WebView's loaded data to this string exactly.
     */
    private static final String HTML = "<html><link rel=\"stylesheet\" href=\"style.css\">Sale</html>";
    /**
     * Shared by every test in the class: started in holdCampaigns and closed in stopServer.
     */
    private static SdkServer server;

    /** Campaigns in single-quoted JSON; each has its own context, so setContexts picks it. */
    @BeforeClass
    public static void holdCampaigns() throws Exception {
        server = new SdkServer().start();
        // Only style.css answers 200; gone.png, close.png and media.png get 404, which is what
        // makes the broken campaign fail its asset download.
        server.route("/files", r -> new SdkServer.Response(r.getPath().endsWith("/style.css") ? 200 : 404, "body{}"));
        String files = server.getBaseUrl() + "/files/";
        // Each entry is the inside of a JSON object; the loop below wraps it in braces.
        String[] campaigns = {
            "'campaign_id':'html','campaign_name':'Sale','html':'" + HTML + "','assets':['" + files + "style.css']",
            "'campaign_id':'broken','html':'<p/>','assets':['" + files + "style.css','" + files + "gone.png']",
            "'campaign_id':'nudge','type':'NUDGE','position':'BOTTOM','container_id':4242,'html':'<p/>',"
                + "'size':{'width':50,'height':20,'margin':{'bottom':10}}",
            "'campaign_id':'anywhere','type':'NUDGE','position':'ANY','html':'<p/>','size':{'width':50,'height':20}",
            "'campaign_id':'self','campaign_name':'Coupon','template_type':'SELF_HANDLED','payload':'{\"coupon\":\"SAVE10\"}'",
            "'campaign_id':'card','template_type':'NATIVE','primary_container':{'style':{'width':80},'widgets':["
                + "{'type':'BUTTON','content':'Buy now','style':{'width':50,'min_height':200,"
                + "'text':{'size':16,'color':'#FFFF0000'},'padding':{'left':2,'top':1},'margin':{'top':2}}},"
                + "{'type':'CLOSE_BUTTON','content':'" + files + "close.png'}]}",
            "'campaign_id':'media'," + mediaNudge(files, ",'display_size':'MINIMISED'"),
            "'campaign_id':'nosize'," + mediaNudge(files, ""),
        };
        for (String campaign : campaigns) {
            // The prefix puts template_type HTML first as the default, and entries that name their
            // own template type write it after that.
            JSONObject json = new JSONObject("{'template_type':'HTML'," + campaign + "}");
            // contexts is set to the campaign's own id, so setContexts(Set.of(id)) selects exactly
            // that campaign.
            server.holdCampaign(APP_ID, json.put("contexts", new JSONArray().put(json.getString("campaign_id"))).toString());
        }
    }

    /**
     * The two media nudges differ only in display_size inside the primary container's style; the
     * one without it is expected to be refused with RENDER_ERROR.
     */
    private static String mediaNudge(String files, String displaySize) {
        return "'type':'NUDGE','template_type':'NATIVE','display_type':'NON_INTRUSIVE','position':'BOTTOM',"
                + "'primary_container':{'style':{'width':60,'height':30" + displaySize + "},"
                + "'widgets':[{'type':'MEDIA','content':'" + files + "media.png'}]}";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
        // Robolectric keeps the process-wide registry between test classes: leave it as found
        Field instances = SdkInstanceRegistry.class.getDeclaredField("_instances");
        Field defaultInstance = SdkInstanceRegistry.class.getDeclaredField("defaultInstance");
        instances.setAccessible(true);
        defaultInstance.setAccessible(true);
        // Removes only this class's instance. The default is cleared only when it was that
        // instance, so a default set elsewhere survives.
        Object removed = ((Map<?, ?>) instances.get(null)).remove(APP_ID);
        if (defaultInstance.get(null) == removed) defaultInstance.set(null, null);
    }

    /**
     * This is a process-wide helper, so a listener added in one test is removed in that test's
     * finally block.
     */
    private final InAppHelper inApp = InAppHelper.Companion.getOrCreateInstance();

    /** Starts the SDK (again) for this test's application and puts an activity on screen. */
    private Activity start() {
        MoEngage.Builder builder = new MoEngage.Builder(RuntimeEnvironment.getApplication(), APP_ID);
        // Points the SDK's network calls at the local server, so campaign fetches and reports go
        // there.
        builder.getInitConfig().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        SdkInstance instance = MoEngage.initialiseDefaultInstance(builder.build());
        assertNotNull("SDK instance refused", instance);
        // Waits up to ten seconds for the instance's queued tasks, so initialisation work has
        // finished before anything is shown.
        assertTrue(instance.getTaskHandler().awaitIdle(10_000));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper before each
     * check. A timeout fails with an AssertionError naming what was awaited.
     */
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

    /** Waits until the in-app requests made before it have run (a self-handled fetch answers after them). */
    private void settle(Activity activity) {
        // The callback adds an element whether it gets a payload or null, so any answer ends the
        // wait.
        List<Object> done = new CopyOnWriteArrayList<>();
        // This relies on in-app requests being handled in the order they are made, so the fetch
        // answers only after the requests queued before it.
        inApp.getSelfHandledInApp(activity, APP_ID, done::add);
        waitFor("earlier in-app requests", () -> !done.isEmpty());
    }

    private void showInContext(Activity activity, String context) {
        // Replaces the whole context set, so only the campaign listing this context is eligible.
        inApp.setContexts(Set.of(context), APP_ID);
        inApp.showInApp(activity, APP_ID);
    }

    private static void back(Activity activity) {
        // Only ACTION_DOWN is dispatched, and the tests expect that alone to dismiss the in-app.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private StatsHandler stats() {
        // Stats come from the instance registered for APP_ID and hold reason keys per campaign id,
        // such as IMP_FILE_DWNLD_FLR.
        return SdkComponentCache.INSTANCE.getStatsHandler(SdkInstanceRegistry.INSTANCE.getInstanceForAppId(APP_ID));
    }

    /** Runs the next report sync of the instance; returns every event of that name the server has been sent. */
    private static List<JSONObject> reported(SdkInstance sdk, String name) throws Exception {
        // The server keeps every request it receives, so the list counts matching events from all
        // reports so far. Callers compare the size before and after an action.
        SyncManager.INSTANCE.syncData(RuntimeEnvironment.getApplication(), sdk, sync.SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true);
        assertTrue(sdk.getTaskHandler().awaitIdle(10_000));
        List<JSONObject> found = new ArrayList<>();
        for (SdkServer.Request report : server.received("/v1/report")) {
            JSONArray events = new JSONObject(report.getBody()).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (name.equals(events.getJSONObject(i).getString("name"))) found.add(events.getJSONObject(i));
            }
        }
        return found;
    }

    /**
     * Records listener calls as "kind:campaignId" strings in call order, and context events as
     * they arrive.
     */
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
        showInContext(activity, "html");
        // 20001 is the id under which the tests find the in-app container, which holds the WebView
        // once the HTML is loaded.
        waitFor("the in-app and its web view", () -> activity.findViewById(20001) != null
                && ((ViewGroup) activity.findViewById(20001)).getChildCount() == 1);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(20001)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(HTML, loaded.data);
        // The base URL is a file URI of the directory where the downloaded stylesheet lies, so the
        // HTML's relative link resolves to that file.
        assertTrue(new File(new URI(loaded.baseUrl).getPath(), "style.css").isFile());

        back(activity);
        // Back removes the in-app, but the activity is not finishing.
        assertNull(activity.findViewById(20001));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedAssetDownloadShowsNothingAndIsReported_unknownAppIdIsIgnored() {
        Activity activity = start();
        // An unknown app id is expected neither to throw nor to show anything.
        inApp.showInApp(activity, "NO_SUCH_APP");
        showInContext(activity, "broken");
        // Waits for the broken campaign's attempt to end before reading the stats.
        settle(activity);
        assertTrue(stats().getStats("broken").contains("IMP_FILE_DWNLD_FLR"));
        // Failing one of its two assets keeps the whole campaign off screen.
        assertNull(activity.findViewById(20001));
    }

    @Test
    public void anInAppLeftOnAClosedScreenDoesNotBlockTheNextScreen() {
        Activity first = start();
        showInContext(first, "html");
        waitFor("the in-app on the first screen", () -> first.findViewById(20001) != null);
        // The first activity finishes with the in-app still attached, and the context stays
        // "html".
        first.finish();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The campaign must show again on the new activity even though the earlier one was never
        // dismissed.
        inApp.showInApp(second, APP_ID);
        waitFor("the in-app on the next screen", () -> second.findViewById(20001) != null);
        // Back dismisses it, so later tests start with no in-app showing.
        back(second);
    }

    @Test
    public void showNudgePlacesTheNudgeWithItsSizeAndMargins_positionAnyShowsNothing() {
        Activity activity = start();
        inApp.setContexts(Set.of("nudge"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);
        waitFor("the nudge", () -> activity.findViewById(4242) != null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(4242).getLayoutParams();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The expected bottom margin adds the system navigation bar height to the campaign's
        // margin.
        int navigationBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        // Size values are percentages of the screen: width 50 gives widthPixels/2, height 20 gives
        // heightPixels/5, and bottom margin 10 gives heightPixels/10.
        assertEquals(metrics.widthPixels / 2, params.width);
        assertEquals(metrics.heightPixels / 5, params.height);
        assertEquals(metrics.heightPixels / 10 + navigationBar, params.bottomMargin);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

        inApp.setContexts(Set.of("anywhere"), APP_ID);
        // Position ANY cannot be placed. It is recorded as UNSUPPORTED_POSITION in the campaign's
        // stats and nothing is shown.
        inApp.showNudge(activity, InAppPosition.ANY, APP_ID);
        settle(activity);
        assertTrue(stats().getStats("anywhere").contains("UNSUPPORTED_POSITION"));
    }

    @Test
    public void contextsChooseTheCampaignsAndTheirEventsCarryTheNewState() {
        Activity activity = start();
        Recorder recorder = new Recorder();
        inApp.addListener(APP_ID, recorder);
        try {
            showInContext(activity, "html");
            waitFor("the in-app of the context", () -> activity.findViewById(20001) != null);
            back(activity);
            // After the reset no context is set, so the html campaign, which is tied to its
            // context, must not show again.
            inApp.resetContext(APP_ID);
            inApp.showInApp(activity, APP_ID);
            settle(activity);
            assertNull(activity.findViewById(20001));

            // Events arrive in order, the set and then the reset, and each carries the context set
            // as it stands after the change.
            waitFor("two context events", () -> recorder.events.size() == 2);
            assertEquals("CONTEXT_SET", recorder.events.get(0).getName());
            assertEquals(Set.of("html"), recorder.events.get(0).getCurrentState().getContexts());
            assertEquals("CONTEXT_RESET", recorder.events.get(1).getName());
            assertEquals(Set.of(), recorder.events.get(1).getCurrentState().getContexts());
        } finally {
            inApp.removeListener(APP_ID, recorder);
        }
    }

    @Test
    public void selfHandledCampaignsAreDeliveredOnTheMainThreadAndTheirLifecycleRecorded() throws Exception {
        Activity activity = start();
        inApp.setContexts(Set.of("self"), APP_ID);
        List<Object> one = new CopyOnWriteArrayList<>();
        List<SelfHandledCampaigns> all = new CopyOnWriteArrayList<>();
        List<Object> unknown = new CopyOnWriteArrayList<>();
        inApp.getSelfHandledInApp(activity, APP_ID, payload -> {
            // Records whether the callback ran on the main looper before storing the payload.
            one.add(Looper.myLooper() == Looper.getMainLooper());
            one.add(payload);
        });
        inApp.getSelfHandledInApps(activity, APP_ID, all::add);
        // For an unknown app id the callback is still called, with null.
        inApp.getSelfHandledInApp(activity, "NO_SUCH_APP", unknown::add);
        waitFor("the answers", () -> one.size() == 2 && all.size() == 1 && unknown.size() == 1);
        assertEquals(true, one.get(0));
        SelfHandledPayload payload = (SelfHandledPayload) one.get(1);
        assertEquals(new CampaignData("self", "Coupon"), payload.getCampaignData());
        assertEquals("{\"coupon\":\"SAVE10\"}", payload.getPayload());
        // getSelfHandledInApps wraps the same single payload in a list.
        assertEquals(List.of(payload), all.get(0).getCampaigns());
        assertNull(unknown.get(0));

        List<SelfHandledPayload> triggered = new CopyOnWriteArrayList<>();
        inApp.setSelfHandledListener(APP_ID, triggered::add);
        // With a self-handled listener set, showInApp hands the matching payload to that listener.
        inApp.showInApp(activity, APP_ID);
        waitFor("the self-handled listener", () -> triggered.size() == 1);
        // Cleared so that later showInApp calls for this app id no longer reach it.
        inApp.setSelfHandledListener(APP_ID, null);
        assertEquals(payload, triggered.get(0));

        // these three report to the default instance
        SdkInstance defaultInstance = SdkInstanceRegistry.INSTANCE.getDefaultInstance();
        String defaultId = defaultInstance.getInstanceMeta().getInstanceId();
        // Counted before the click because reported returns every matching event the server has
        // received so far.
        int clicks = reported(defaultInstance, "INAPP_SELF_HANDLED_CLICKED").size();
        Recorder recorder = new Recorder();
        inApp.addListener(defaultId, recorder);
        try {
            // The recorder listens on the default instance's id, where these three calls report,
            // and must see shown, clicked and dismissed in that order.
            inApp.showNotification(activity, payload, 7);
            inApp.trackSelfHandledClick(activity, payload);
            inApp.dismissSelfHandled(activity, payload);
            waitFor("three callbacks", () -> recorder.calls.size() == 3);
            assertEquals(List.of("shown:self", "clicked:self", "dismissed:self"), recorder.calls);
        } finally {
            inApp.removeListener(defaultId, recorder);
        }
        // The click goes out with the next report.
        List<JSONObject> sent = reported(defaultInstance, "INAPP_SELF_HANDLED_CLICKED");
        // Exactly one new click event is expected, and its campaign_id attribute is the payload's
        // campaign.
        assertEquals(clicks + 1, sent.size());
        assertEquals("self", sent.get(clicks).getJSONObject("attributes").getString("campaign_id"));
    }

    @Test
    public void listenersFollowAddAndRemove_dataTrackingCanBeEnabledAgain() throws Exception {
        Activity activity = start();
        Recorder recorder = new Recorder();
        inApp.addListener(APP_ID, recorder);
        showInContext(activity, "html");
        waitFor("shown", () -> recorder.calls.contains("shown:html"));
        back(activity);
        // From here on the recorder gets no calls, so the second show and its back press leave
        // only the first pair in its list.
        inApp.removeListener(APP_ID, recorder);
        inApp.showInApp(activity, APP_ID);
        waitFor("shown again", () -> activity.findViewById(20001) != null);
        settle(activity);
        back(activity);
        assertEquals(List.of("shown:html", "dismissed:html"), recorder.calls);

        SdkInstance sdk = SdkInstanceRegistry.INSTANCE.getInstanceForAppId(APP_ID);
        int tracked = reported(sdk, "CONTEXT_SET").size();
        // With data tracking off, setContexts still runs, but no CONTEXT_SET event reaches the
        // next report.
        SdkEnableStateProvider.Companion.getInstance().setDataTrackingEnabled(false);
        inApp.setContexts(Set.of("html"), APP_ID);
        assertEquals(tracked, reported(sdk, "CONTEXT_SET").size());
        // Turning it back on lets the next setContexts be reported, with its contexts as a JSON
        // array.
        inApp.enableInAppDataTracking();
        inApp.setContexts(Set.of("html"), APP_ID);
        List<JSONObject> sent = reported(sdk, "CONTEXT_SET");
        assertEquals(tracked + 1, sent.size());
        assertEquals("[\"html\"]", sent.get(tracked).getJSONObject("attributes").getJSONArray("contexts").toString());
    }

    @Test
    public void nativeCardHasTheCampaignsButtonAndTheBundledCloseIcon() {
        Activity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        showInContext(activity, "card");
        // The card is added directly to the content view, which starts out empty here.
        waitFor("the card", () -> content.getChildCount() == 1);

        ViewGroup card = (ViewGroup) content.getChildAt(0);
        // The card's first child holds the button, and its second child is the close icon.
        Button button = (Button) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        assertEquals("Buy now", button.getText().toString());
        // Text size 16 is in sp; it is compared as a float with a tolerance of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics), button.getTextSize(), 0.01);
        assertEquals(0xFFFF0000, button.getCurrentTextColor());
        // From the campaign: width 50 gives half the screen width, and min_height 200 is in dp, so
        // 200 × density. Padding left 2 gives widthPixels/50, padding top 1 gives
        // heightPixels/100, and margin top 2 gives heightPixels/50.
        assertEquals(metrics.widthPixels / 2, params.width);
        assertEquals((int) (200 * metrics.density), params.height);
        assertEquals(metrics.widthPixels / 50, button.getPaddingLeft());
        assertEquals(metrics.heightPixels / 100, button.getPaddingTop());
        assertEquals(metrics.heightPixels / 50, params.topMargin);

        ImageView close = (ImageView) card.getChildAt(1);
        // The close button is 42 dp wide with 6 dp padding and shows a 24 dp bitmap; the
        // campaign's own close.png gets a 404 from the server.
        assertEquals((int) (42 * metrics.density), close.getLayoutParams().width);
        assertEquals((int) (6 * metrics.density), close.getPaddingLeft());
        assertEquals((int) (24 * metrics.density), ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
        close.performClick();
        // Clicking close removes the card, leaving content empty.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void mediaNudgeTogglesItsDisplaySize_payloadWithoutDisplaySizeIsRefused() {
        Activity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        inApp.setContexts(Set.of("media"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);
        waitFor("the media nudge", () -> content.getChildCount() == 1);

        ViewGroup nudge = (ViewGroup) content.getChildAt(0);
        // Child 0 of the nudge is a background shown only in fullscreen. Child 1 holds the media
        // view and a controller with the fullscreen and minimise buttons.
        View background = nudge.getChildAt(0);
        ViewGroup mediaParent = (ViewGroup) nudge.getChildAt(1);
        ViewGroup controller = (ViewGroup) mediaParent.getChildAt(1);
        View fullscreen = controller.getChildAt(0);
        View minimise = controller.getChildAt(1);
        assertEquals(View.GONE, background.getVisibility());

        // Tapping the media shows the controller with an animation, and after 1600 ms of looper
        // time it is hidden again.
        mediaParent.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertNotNull(controller.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, controller.getVisibility());

        // Fullscreen takes the full height, aligns to the top, shows the background and swaps
        // which of the two buttons is visible. The 400 ms idle lets the change run.
        fullscreen.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Gravity.TOP, params.gravity & Gravity.TOP);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(fullscreen.getVisibility(), minimise.getVisibility()));

        // Minimise restores the wrap-content height, the bottom-centre gravity and the hidden
        // background.
        minimise.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(fullscreen.getVisibility(), minimise.getVisibility()));

        inApp.setContexts(Set.of("nosize"), APP_ID);
        inApp.showNudge(activity, InAppPosition.BOTTOM, APP_ID);
        settle(activity);
        // The nudge without display_size is refused with RENDER_ERROR and adds nothing, so the
        // media nudge stays the only child of content.
        assertTrue(stats().getStats("nosize").contains("RENDER_ERROR"));
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void metaSyncHonoursTheIntervalQueuesImmediateSyncsAndReportsFailures() throws Exception {
        // Uses its own app id, instance and server, so the registry entry used by the other tests
        // is left untouched.
        String appId = "INAPP_TEST_SYNC";
        InitConfig config = new InitConfig(appId);
        List<String> results = new CopyOnWriteArrayList<>();
        try (SdkServer syncServer = new SdkServer().start()) {
            config.getNetworkConfig().setBaseUrl(syncServer.getBaseUrl());
            // The instance is built directly rather than through initialisation, and the component
            // cache supplies its meta sync manager.
            MetaSyncManager manager = SdkComponentCache.INSTANCE.getMetaSyncManager(new SdkInstance(
                    new SdkInstanceConfigHolder(appId, false, false), config, RemoteConfigKt.defaultRemoteConfig()));
            // periodic: fetches until synced, then only once the interval stored from the answer has passed
            syncServer.holdInAppSyncInterval(appId, 1);
            sync(manager, null, results);
            assertTrue(manager.isSyncCompleted());
            Thread.sleep(5);
            // The second sync fetches and stores a one-hour interval, so the third is skipped,
            // leaving two requests.
            syncServer.holdInAppSyncInterval(appId, 3_600_000);
            sync(manager, null, results);
            sync(manager, null, results);
            assertEquals(2, syncServer.received("/v3/sdk/inapp/meta").size());

            // immediate syncs asked for while one runs wait, then replay in order
            manager.syncMeta(RuntimeEnvironment.getApplication(), SyncType.IMMEDIATE, identifiers("u1"), c -> {
                results.add("ok");
                // The size check makes the nested requests on one run only, since replays reach
                // this callback too.
                if (results.size() == 3) { // replays call back here too
                    sync(manager, "u2", results);
                    sync(manager, "u3", results);
                }
                return Unit.INSTANCE;
            }, record(results, "failed"));
            // The two periodic fetches plus u1, u2 and u3 make five requests; indices 2 to 4 hold
            // the immediate ones in order.
            List<SdkServer.Request> requests = syncServer.received("/v3/sdk/inapp/meta");
            assertEquals(5, requests.size());
            for (int i = 1; i <= 3; i++) {
                JSONObject body = new JSONObject(requests.get(1 + i).getBody());
                assertEquals("u" + i, body.getJSONObject("identifiers").getString("uid"));
            }
            // the same identifiers again: nothing changed, so nothing is fetched
            sync(manager, "u3", results);
            assertEquals(5, syncServer.received("/v3/sdk/inapp/meta").size());

            // a refused (disabled) or failed sync leaves it unsynced and calls the failure callback
            syncServer.route("/v3/sdk/inapp/meta", r -> new SdkServer.Response(403, "{}"));
            sync(manager, "u4", results);
            assertTrue(manager.isSyncPending());
            // With the server closed, the periodic sync cannot connect and fails as well.
            syncServer.close();
            sync(manager, null, results);
            assertFalse(manager.isSyncCompleted());
            // Successes and failures are recorded in call order, so the list ends with the two
            // failures.
            assertEquals(List.of("ok", "ok", "ok", "ok", "ok", "failed", "failed"), results);
        }
    }

    /**
     * A null uid means a periodic sync without identifiers; any other uid means an immediate sync
     * for that uid. Success and failure each append their word to results.
     */
    private static void sync(MetaSyncManager manager, String uid, List<String> results) {
        manager.syncMeta(RuntimeEnvironment.getApplication(), uid == null ? SyncType.PERIODIC : SyncType.IMMEDIATE,
                uid == null ? null : identifiers(uid), record(results, "ok"), record(results, "failed"));
    }

    /**
     * Wraps a list append as the Kotlin function type that syncMeta takes, returning Unit.
     */
    private static Function1<Context, Unit> record(List<String> results, String result) {
        return context -> {
            results.add(result);
            return Unit.INSTANCE;
        };
    }

    private static UserIdentifiers identifiers(String uid) {
        // Carries the uid, which the test reads back from the request body, and an email identity
        // built from it.
        return new UserIdentifiers(new IdentifierAttributes(Map.of("uid", uid, "identities", Map.of("email", uid + "@example.com"))));
    }
}
