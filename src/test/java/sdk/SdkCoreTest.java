/*
 * Robolectric tests drive the SDK's start-up, module checks, instance cap, remote logging,
 * integration meta, identity and user attribute handling against a local SdkServer that records
 * each request and returns the remote config held for an app id. Every test creates its instance
 * through start(), which points the network base URL at that server and records the app id so
 * tearDown can remove it from SdkInstanceRegistry's static map. settle() waits for the instance's
 * task queue to go idle and then runs the main-looper posts, so assertions after it see finished
 * background work. sync() and report() read the batches posted to /v1/report in arrival order.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.moengage.core.MoEngage;

import core.CoreRepository;
import core.RemoteLogRegistry;
import core.SdkInstanceRegistry;
import entities.Environment;
import entities.SdkPartner;
import events.IdentityEvents;
import geo.GeoLocation;
import global.PlatformInfoCache;
import identity.UserAttributeHandler;
import identity.UserIdentityHandler;
import integration.meta.IntegrationHelper;
import kotlin.Unit;
import logger.RemoteLogManager;
import model.AttributeType;
import model.IntegrationMeta;
import model.SdkInstance;
import model.UserAttribute;
import remotelog.RemoteLogSource;
import remotelog.RemoteLogState;
import sdk.initialisation.InitConfig;
import sdk.initialisation.InitialisationHandler;
import sdkserver.SdkServer;
import sync.SyncManager;
import sync.SyncType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Start-up, remote logging, integration meta; user identity and attributes. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Shared registry singleton through which the tests reach each instance's controller,
     * repository, identity store, diagnostics and log handlers.
     */
    private static final RemoteLogRegistry REG = RemoteLogRegistry.INSTANCE;
    /**
     * Attribute name that setUniqueId and setAlias are called with.
     */
    private static final String UID = "USER_ATTRIBUTE_UNIQUE_ID";

    private Context context;
    private SdkServer server;
    /**
     * App ids this test has registered; tearDown removes exactly these, so instances left by other
     * test classes stay in place.
     */
    private final List<String> registered = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh server per test, so received() lists only this test's requests; tearDown closes
        // it.
        server = new SdkServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // the registry outlives the test (Robolectric keeps it between classes): leave it as found
        Field instances = SdkInstanceRegistry.class.getDeclaredField("_instances");
        Field first = SdkInstanceRegistry.class.getDeclaredField("defaultInstance");
        instances.setAccessible(true);
        first.setAccessible(true);
        for (String appId : registered) {
            ((Map<?, ?>) instances.get(null)).remove(appId);
            SdkInstance current = (SdkInstance) first.get(null);
            // The default instance is cleared only when it belongs to an app id this test
            // registered.
            if (current != null && current.getInstanceMeta().getInstanceId().equals(appId)) first.set(null, null);
        }
    }

    @Test
    public void startUpRegistersTheInstanceAndRunsTheInitialisationTask() throws Exception {
        // Held under the app id with a _DEBUG suffix, because in the TEST environment the config
        // request carries that id, as the assertion on received("/v1/sdkconfig") checks.
        server.holdConfig("sdkt_start_DEBUG", "{\"syncInterval\":5000}");
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // Records, for each call, whether the listener ran on the main looper.
        PlatformInfoCache.INSTANCE.addInitialisationListener("sdkt_start", () -> {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            return Unit.INSTANCE;
        });

        SdkInstance sdk = start("sdkt_start", c -> c.getEnvironmentConfig().setEnvironment(Environment.TEST));
        // Right after start the listener has not run, so initialisation finishes on the task queue
        // and only reaches the listener through a main-thread post.
        assertTrue(onMainThread.isEmpty());
        settle(sdk);

        assertEquals(sdk, SdkInstanceRegistry.INSTANCE.getInstanceForAppId("sdkt_start"));
        assertEquals("sdkt_start_DEBUG", server.received("/v1/sdkconfig").get(0).getAppId());
        assertEquals(5000L, sdk.getRemoteConfig().getSyncInterval());
        assertEquals("{\"syncInterval\":5000}", repository(sdk).getRemoteConfig());
        assertTrue(REG.getDiagnosticsHandler(sdk).getDiskWriter().isInitialised());
        // Exactly one call, on the main thread, seen only after settle has idled the main looper.
        assertEquals(List.of(true), onMainThread);
        // The first event of the first batch sent after start-up is the launch event.
        assertEquals("MOE_APP_LAUNCH", sync(sdk).getJSONArray("events").getJSONObject(0).getString("name"));
    }

    @Test
    public void blankWorkspaceIdThrowsAndRegistersNothing() {
        // The registry size before the call proves the failed start-up added no entry.
        int before = SdkInstanceRegistry.INSTANCE.getInstances().size();
        // A whitespace-only workspace id counts as blank.
        MoEngage moEngage = new MoEngage.Builder(context, "  ").build();

        assertThrows(IllegalStateException.class, () -> MoEngage.initialiseDefaultInstance(moEngage));
        assertEquals(before, SdkInstanceRegistry.INSTANCE.getInstances().size());
    }

    @Test
    public void failingRequirementsAreReported() throws Exception {
        // Setting a partner type without its module makes the initialisation task fail its module
        // check.
        SdkInstance sdk = start("sdkt_partner", c -> c.setPartnerType(SdkPartner.SEGMENT));
        settle(sdk);
        // the initialisation task stopped at the check: no config request, not initialised
        assertTrue(server.received("/v1/sdkconfig").isEmpty());
        assertFalse(REG.getDiagnosticsHandler(sdk).getDiskWriter().isInitialised());
        assertRefused(sdk, "Segment Partner Integration enabled but Segment Module Missing");

        // The rest reuses the instance's own InitConfig, turning one requirement on at a time and
        // switching the previous one off, so each call fails for exactly one reason.
        InitConfig config = sdk.getInitConfig();
        config.setPartnerType(SdkPartner.NONE);
        // With every requirement off, validation returns without throwing.
        new InitialisationHandler().validateModuleConfig(sdk);
        config.setPartnerType(SdkPartner.M_PARTICLE);
        assertRefused(sdk, "mParticle Partner Integration enabled but mParticle Kit Module Missing");
        config.setPartnerType(SdkPartner.NONE);
        config.getStorageConfig().getStorageEncryptionConfig().setEncryptionEnabled(true);
        assertRefused(sdk, "Storage Encryption enabled but Security Module Missing");
        config.getStorageConfig().getStorageEncryptionConfig().setEncryptionEnabled(false);
        config.getNetworkConfig().getAuthorizationConfig().setJwtEnabled(true);
        assertRefused(sdk, "JWT Authorization enabled but Security Module Missing");
        config.getNetworkConfig().getAuthorizationConfig().setJwtEnabled(false);
        config.getNetworkConfig().getDataEncryptionConfig().setEncryptionEnabled(true);
        config.getNetworkConfig().getDataEncryptionConfig().setLiveEncryptionKey("live-key");
        // Only the live key is set, so the empty-key check fails before the module check is
        // reached.
        assertRefused(sdk, "Encryption Key can't be empty when the API Encryption is enabled");
        config.getNetworkConfig().getDataEncryptionConfig().setTestEncryptionKey("test-key");
        // With both keys set the key check passes and the missing security module is reported
        // instead.
        assertRefused(sdk, "API Encryption enabled but Security Module Missing");
    }

    @Test
    public void registeringPastTheMaximumInstanceCountReturnsNull() {
        // Registers up to ten instances; the first null return marks the registry's cap, and that
        // app id must not appear in the registry. If all ten succeed the test fails.
        for (int i = 0; i < 10; i++) {
            String appId = "sdkt_fill_" + i;
            if (MoEngage.initialiseDefaultInstance(new MoEngage.Builder(context, appId).build()) == null) {
                assertNull(SdkInstanceRegistry.INSTANCE.getInstanceForAppId(appId));
                return;
            }
            // Only accepted app ids are recorded for tearDown; the refused one was never stored.
            registered.add(appId);
        }
        throw new AssertionError("no instance was refused");
    }

    @Test
    public void remoteConfigLoggingHoldsLinesAndDisableLoggerSendsThem() throws Exception {
        // Turns remote logging on at level 5 through the remote config; sdkt_quiet has no config
        // held for it.
        server.holdConfig("sdkt_logs", "{\"logConfig\":{\"logLevel\":5,\"isEnabled\":true}}");
        SdkInstance sdk = start("sdkt_logs", null);
        SdkInstance quiet = start("sdkt_quiet", null);
        settle(sdk);
        settle(quiet);
        // The remote config reaches the log controller asynchronously, so the test polls before
        // asserting the full state.
        await(() -> REG.remoteLogController(context, sdk).state().isEnabled());
        assertEquals(new RemoteLogState(5, true, -1L), REG.remoteLogController(context, sdk).state());

        // Initialising the manager after both instances settled starts a remote logger only for
        // the instance whose config enabled logging.
        RemoteLogManager.INSTANCE.initialise(context);
        settle(sdk);
        settle(quiet);
        assertTrue(REG.remoteLogger(context, sdk).isInitialised());
        assertFalse(REG.remoteLogger(context, quiet).isInitialised());
        // A level 3 line, within the enabled level 5, is held rather than sent.
        sdk.getLogger().log(3, null, null, () -> "held for the server");
        // disableLogger sends the held lines to /v1/sdklogs before returning, so sentLogs is read
        // without a settle, and it also switches the log config off.
        RemoteLogManager.INSTANCE.disableLogger(context, sdk);

        assertTrue(sentLogs().contains("held for the server"));
        assertFalse(sdk.getRemoteConfig().getLogConfig().isEnabled());
    }

    @Test
    public void debuggerStateTurnsRemoteLoggingOnOnlyWhileNotExpired() throws Exception {
        SdkInstance sdk = start("sdkt_debug", null);
        settle(sdk);
        long now = System.currentTimeMillis();
        // An expiry one second in the past, so the debugger state has already lapsed.
        REG.remoteLogController(context, sdk).sync(new RemoteLogState(4, true, now - 1000));
        RemoteLogManager.INSTANCE.setupLoggerAsync(context, sdk, RemoteLogSource.SDK_DEBUGGER);
        // There is nothing to poll for when logging must stay off, so a fixed wait gives the async
        // setup time to finish.
        Thread.sleep(500);
        assertFalse(sdk.getRemoteConfig().getLogConfig().isEnabled());

        // An expiry one minute ahead keeps the state valid, so setup turns logging on at level 4.
        REG.remoteLogController(context, sdk).sync(new RemoteLogState(4, true, now + 60_000));
        RemoteLogManager.INSTANCE.setupLoggerAsync(context, sdk, RemoteLogSource.SDK_DEBUGGER);
        await(() -> sdk.getRemoteConfig().getLogConfig().isEnabled());
        assertEquals(4, sdk.getRemoteConfig().getLogConfig().getLogLevel());
        sdk.getLogger().log(4, null, null, () -> "debugger line");
        // A level 5 line is above the level 4 set by the debugger, so it is dropped and never
        // reaches the server.
        sdk.getLogger().log(5, null, null, () -> "verbose line");
        RemoteLogManager.INSTANCE.disableLogger(context, sdk);

        assertTrue(sentLogs().contains("debugger line"));
        assertFalse(sentLogs().contains("verbose line"));
    }

    @Test
    public void integrationMetaIsStoredOncePerTypeAndValue() {
        SdkInstance sdk = start("sdkt_meta", null);
        // The repeated 1.0 is stored once; 2.0 differs in version and is kept, in insertion order.
        for (String version : new String[] {"1.0", "1.0", "2.0"}) {
            IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("segment", version), "sdkt_meta");
        }
        // An app id with no registered instance: the call stores nothing anywhere.
        IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("segment", "3.0"), "sdkt_no_instance");

        assertEquals(List.of(new IntegrationMeta("segment", "1.0"), new IntegrationMeta("segment", "2.0")),
                REG.getIntegrationMetaStore(sdk).getIntegrationMetas());
    }

    @Test
    public void identifyUserSetsKeepsAndUpdatesIdentifiers() throws Exception {
        SdkInstance sdk = start("sdkt_ident", null);
        // The listener is added before identifyUser so it sees the first set event.
        List<String> events = listen("sdkt_ident");
        settle(sdk);
        UserIdentityHandler identity = new UserIdentityHandler(sdk);
        Map<String, String> first = new LinkedHashMap<>();
        first.put("email", "a@x.com");
        first.put("phone", "555");
        // A blank key and an empty value are both dropped, leaving email and phone.
        first.put(" ", "blank key");
        first.put("city", "");

        identity.identifyUser(context, first);
        settle(sdk);
        assertEquals(Map.of("email", "a@x.com", "phone", "555"), identity(sdk));
        assertEquals(List.of("set {email=a@x.com, phone=555}"), events);
        // Setting identifiers for the first time sends one report.
        assertEquals(1, server.received("/v1/report").size());

        // Identifiers already stored with the same value: no event and no new report.
        identity.identifyUser(context, Map.of("email", "a@x.com"));
        settle(sdk);
        assertEquals(1, events.size());
        assertEquals(1, server.received("/v1/report").size());

        attributes(sdk).trackUserAttribute(context, new UserAttribute("plan", "free", AttributeType.GENERAL));
        // The plan attribute queued just before is sent under the old identifiers before the
        // change applies.
        identity.identifyUser(context, Map.of("email", "b@x.com"));
        settle(sdk);
        // The change merges: email is replaced and phone, not passed this time, is kept.
        assertEquals(Map.of("email", "b@x.com", "phone", "555"), identity(sdk));
        assertEquals("updated {email=b@x.com, phone=555} from {email=a@x.com, phone=555}", events.get(1));
        // the data tracked before the change went out under the previous identifiers
        JSONObject previous = report(1);
        assertEquals("a@x.com", previous.getJSONObject("identifiers").getString("email"));
        assertEquals("free", previous.getJSONArray("events").getJSONObject(0).getJSONObject("attributes").get("plan"));
    }

    @Test
    public void aliasAndRemoteConfigUpdateMoveTheUid() throws Exception {
        // The remote config lists only email as an identifier, so the uid is not yet one.
        server.holdConfig("sdkt_alias", "{\"identity\":{\"identifiers\":[\"email\"]}}");
        SdkInstance sdk = start("sdkt_alias", null);
        settle(sdk);
        UserIdentityHandler identity = new UserIdentityHandler(sdk);
        identity.identifyUser(context, Map.of("email", "a@x.com"));
        attributes(sdk).setUniqueId(context, new UserAttribute(UID, "u1", AttributeType.GENERAL));
        settle(sdk);

        // While uid is not a configured identifier, a config update leaves the identifiers as they
        // are.
        identity.onRemoteConfigUpdate(context);
        assertEquals(Map.of("email", "a@x.com"), identity(sdk));
        server.holdConfig("sdkt_alias", "{\"identity\":{\"identifiers\":[\"email\",\"uid\"]}}");
        // Once the new config with uid is in use, the stored unique id u1 joins the identifiers.
        REG.getController(sdk).syncRemoteConfigIfRequired(context, 0L);
        assertEquals(Map.of("email", "a@x.com", "uid", "u1"), identity(sdk));

        attributes(sdk).trackUserAttribute(context, new UserAttribute("plan", "free", AttributeType.GENERAL));
        // Counts reports so far, so report(reports) is the batch the alias sent.
        int reports = server.received("/v1/report").size();
        // The alias replaces uid in both the identifiers and the store, and the queued plan
        // attribute is first sent under u1.
        identity.onAliasTracked(context, "u1", "u2");
        settle(sdk);
        assertEquals(Map.of("email", "a@x.com", "uid", "u2"), identity(sdk));
        assertEquals("u2", REG.identityStore(context, sdk).getUid());
        assertEquals("u1", report(reports).getJSONObject("identifiers").getString("uid"));

        // Changing the store's uid directly does not overwrite an existing uid identifier on a
        // config update: it stays u2.
        REG.identityStore(context, sdk).setUid("u3");
        identity.onRemoteConfigUpdate(context);
        assertEquals("u2", identity(sdk).get("uid"));
    }

    @Test
    public void trackUserAttributeRefusals() throws Exception {
        server.holdConfig("sdkt_refuse", "{\"config\":{\"blacklistedAttributes\":[\"password\"]}}");
        SdkInstance sdk = start("sdkt_refuse", null);
        settle(sdk);
        // Sends the launch batch first, so the report count taken later covers only attribute
        // data.
        sync(sdk);
        UserAttributeHandler attributes = attributes(sdk);
        // A 200,000-character value, refused as too large.
        char[] big = new char[200_000];
        Arrays.fill(big, 'x');

        // Refused in turn: a blank name, an Object value, a blacklisted name, an empty array and
        // the oversized string.
        attributes.trackUserAttribute(context, new UserAttribute(" ", "value", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("object", new Object(), AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("password", "secret", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("empty", new String[0], AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("big", new String(big), AttributeType.GENERAL));
        // A config with the app disabled makes even the valid city and timestamp below get
        // dropped.
        server.holdConfig("sdkt_refuse", "{\"isAppEnabled\":false}");
        REG.getController(sdk).syncRemoteConfigIfRequired(context, 0L);
        attributes.trackUserAttribute(context, new UserAttribute("city", "Oslo", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("signup", new Date(), AttributeType.TIMESTAMP));

        int reports = server.received("/v1/report").size();
        SyncManager.INSTANCE.syncData(context, sdk, SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true);
        settle(sdk);
        // The forced sync finds nothing queued, so no report is added.
        assertEquals(reports, server.received("/v1/report").size());
        // No refused name was cached; signup is left out because timestamps are never cached.
        for (String name : new String[] {" ", "object", "password", "empty", "big", "city"}) {
            assertNull(name, repository(sdk).getAttribute(name));
        }
    }

    @Test
    public void trackUserAttributeSendsChangesAndCustomTypesEveryTime() throws Exception {
        // Only email is an identifier, so the email attribute below is routed to the identity
        // handler.
        server.holdConfig("sdkt_attr", "{\"identity\":{\"identifiers\":[\"email\"]}}");
        SdkInstance sdk = start("sdkt_attr", null);
        settle(sdk);
        // Flushes the launch batch so the last report holds only the attributes below.
        sync(sdk);
        UserAttributeHandler attributes = attributes(sdk);
        // The repeated Oslo is sent once because the cached value is unchanged; Bergen differs and
        // is sent.
        for (String city : new String[] {"Oslo", "Oslo", "Bergen"}) {
            attributes.trackUserAttribute(context, new UserAttribute("city", city, AttributeType.GENERAL));
        }
        // Timestamps and locations are sent on every call, so each appears twice in the batch.
        for (int i = 0; i < 2; i++) {
            attributes.trackUserAttribute(context, new UserAttribute("signup", new Date(1_700_000_000_000L), AttributeType.TIMESTAMP));
            attributes.trackUserAttribute(context, new UserAttribute("home", new GeoLocation(59.9, 10.7), AttributeType.LOCATION));
        }
        attributes.trackUserAttribute(context, new UserAttribute("tags", List.of("a", "b"), AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("email", "a@x.com", AttributeType.GENERAL));
        settle(sdk);

        // the identifier attribute went through the identity handler, whose sync sent the queue
        assertEquals(Map.of("email", "a@x.com"), identity(sdk));
        // The last report is the one sent by the identity handler's sync for email.
        JSONObject sent = report(server.received("/v1/report").size() - 1);
        assertEquals("a@x.com", sent.getJSONObject("identifiers").getString("email"));
        List<String> values = new ArrayList<>();
        JSONArray events = sent.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject attribute = events.getJSONObject(i).getJSONObject("attributes");
            values.add(attribute.toString());
        }
        String home = "{\"home\":{\"lat\":59.9,\"lng\":10.7}}";
        assertEquals(List.of("{\"city\":\"Oslo\"}", "{\"city\":\"Bergen\"}", "{\"signup\":1700000000000}", home,
                "{\"signup\":1700000000000}", home, "{\"tags\":[\"a\",\"b\"]}", "{\"email\":\"a@x.com\"}"), values);
        assertEquals("Bergen", repository(sdk).getAttribute("city").getValue());
        // The timestamp is not cached, which is why repeats are not filtered out.
        assertNull(repository(sdk).getAttribute("signup"));
    }

    @Test
    public void uniqueIdChangeForcesLogoutAndAliasDoesNot() throws Exception {
        SdkInstance sdk = start("sdkt_uid", null);
        settle(sdk);
        UserAttributeHandler attributes = attributes(sdk);
        // Boolean and float unique ids are refused, so nothing is stored.
        attributes.setUniqueId(context, new UserAttribute(UID, true, AttributeType.GENERAL));
        attributes.setUniqueId(context, new UserAttribute(UID, 1.5f, AttributeType.GENERAL));
        assertNull(repository(sdk).getUniqueId());

        // An int is accepted and stored as the string "42".
        attributes.setUniqueId(context, new UserAttribute(UID, 42, AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("city", "Oslo", AttributeType.GENERAL));
        settle(sdk);
        assertEquals("42", repository(sdk).getUniqueId());
        // The unique id is sent at once, in the first report, under its own sync type.
        assertEquals("SET_USER_ATTRIBUTE_UNIQUE_ID", report(0).getString("sync_type"));
        assertTrue(report(0).getJSONArray("events").toString().contains("{\"USER_ATTRIBUTE_UNIQUE_ID\":\"42\"}"));

        // A different unique id logs out the old user: cached attributes such as city are cleared,
        // and report 1 carries the old id 42 and a logout event.
        attributes.setUniqueId(context, new UserAttribute(UID, "u2", AttributeType.GENERAL));
        settle(sdk);
        assertEquals("u2", repository(sdk).getUniqueId());
        assertNull(repository(sdk).getAttribute("city"));
        assertEquals("42", report(1).getString("unique_id"));
        assertTrue(report(1).getJSONArray("events").toString().contains("MOE_LOGOUT"));

        int reports = server.received("/v1/report").size();
        // An alias replaces the unique id and the uid identifier without a logout; every report
        // after the count is checked.
        attributes.setAlias(context, new UserAttribute(UID, "u3", AttributeType.GENERAL));
        settle(sdk);
        assertEquals("u3", repository(sdk).getUniqueId());
        assertEquals(Map.of("uid", "u3"), identity(sdk));
        for (int i = reports; i < server.received("/v1/report").size(); i++) {
            assertFalse(report(i).toString().contains("MOE_LOGOUT"));
        }
    }

    /**
     * The base URL is set before build so every request goes to the local server; configure may be
     * null.
     */
    private SdkInstance start(String appId, Consumer<InitConfig> configure) {
        MoEngage.Builder builder = new MoEngage.Builder(context, appId);
        builder.getInitConfig().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        if (configure != null) configure.accept(builder.getInitConfig());
        SdkInstance sdk = MoEngage.initialiseDefaultInstance(builder.build());
        // Recorded even when the instance comes back null, so tearDown still runs over it
        // harmlessly.
        registered.add(appId);
        return sdk;
    }

    private void assertRefused(SdkInstance sdk, String message) {
        // Any Throwable counts, and its message must match exactly.
        assertEquals(message, assertThrows(Throwable.class, () -> new InitialisationHandler().validateModuleConfig(sdk)).getMessage());
    }

    private UserAttributeHandler attributes(SdkInstance sdk) {
        // A new handler pair on each call; the tests depend on results persisting in the
        // registry's repository and identity store across handlers.
        return new UserAttributeHandler(sdk, new UserIdentityHandler(sdk));
    }

    private CoreRepository repository(SdkInstance sdk) {
        return REG.getRepository(context, sdk);
    }

    private Map<String, String> identity(SdkInstance sdk) {
        return REG.identityStore(context, sdk).getIdentifiers();
    }

    private List<String> listen(String appId) {
        // Thread-safe list, because the listener is called from SDK threads while the test reads
        // it.
        List<String> events = new CopyOnWriteArrayList<>();
        IdentityEvents.INSTANCE.addListener(appId, new IdentityEvents.UserIdentityListener() {
            @Override
            public void onIdentifiersSet(Map<String, String> identifiers) {
                events.add("set " + identifiers);
            }

            @Override
            public void onIdentifiersUpdated(Map<String, String> identifiers, Map<String, String> previous) {
                events.add("updated " + identifiers + " from " + previous);
            }
        });
        return events;
    }

    /** Sends what is queued; returns the batch the server took. */
    private JSONObject sync(SdkInstance sdk) throws Exception {
        int before = server.received("/v1/report").size();
        SyncManager.INSTANCE.syncData(context, sdk, SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true);
        settle(sdk);
        // Reads the first report received after the call, and throws if the sync sent none.
        return report(before);
    }

    private JSONObject report(int index) throws Exception {
        return new JSONObject(server.received("/v1/report").get(index).getBody());
    }

    private String sentLogs() {
        StringBuilder all = new StringBuilder();
        // Joins every log batch body so a single contains call covers all of them.
        for (SdkServer.Request request : server.received("/v1/sdklogs")) all.append(request.getBody());
        return all.toString();
    }

    private static void settle(SdkInstance sdk) {
        // Fails the test if the queue is not idle within ten seconds; the main looper is idled
        // afterwards because finished tasks post there.
        assertTrue(sdk.getTaskHandler().awaitIdle(10_000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most five seconds, then fails with a timeout.
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
