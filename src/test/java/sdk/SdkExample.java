package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.moengage.core.MoEngage;

import core.CoreRepository;
import core.IdentityStore;
import core.RemoteLogRegistry;
import entity.CachedAttribute;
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
import sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Kotlin SDK used as a host app would: `mvn -B test -Dtest=SdkExample`. Starts the SDK server
 * stand-in, initialises the SDK against it, then runs one method per area and prints what reached
 * the server and what the SDK stored. Other SDK areas add their own method and call it from run().
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static final String APP_ID = "DemoWorkspace";

    private Context context;
    private SdkServer server;
    private SdkInstance sdk;
    private int seen;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try (SdkServer started = new SdkServer().start()) {
            server = started;
            System.out.println("SDK server stand-in: " + server.getBaseUrl());
            startUp();
            identity();
            attributes();
            uniqueId();
            integrationMeta();
            remoteLogging();
        }
    }

    /** MoEngage.Builder + initialiseDefaultInstance against the stand-in, with a remote config it holds. */
    private void startUp() throws Exception {
        section("start-up");
        server.holdConfig(APP_ID, "{\"identity\":{\"identifiers\":[\"email\",\"uid\"]},"
                + "\"config\":{\"blacklistedAttributes\":[\"password\"]},"
                + "\"logConfig\":{\"logLevel\":3,\"isEnabled\":true}}");
        PlatformInfoCache.INSTANCE.addInitialisationListener(APP_ID, () -> {
            System.out.println("host: initialisation listener called on the main thread: "
                    + (Looper.myLooper() == Looper.getMainLooper()));
            return Unit.INSTANCE;
        });
        IdentityEvents.INSTANCE.addListener(APP_ID, new IdentityEvents.UserIdentityListener() {
            @Override
            public void onIdentifiersSet(Map<String, String> identifiers) {
                System.out.println("host: identifiers set " + identifiers);
            }

            @Override
            public void onIdentifiersUpdated(Map<String, String> identifiers, Map<String, String> previous) {
                System.out.println("host: identifiers updated " + previous + " -> " + identifiers);
            }
        });

        MoEngage.Builder builder = new MoEngage.Builder(context, APP_ID);
        builder.h().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        sdk = MoEngage.initialiseDefaultInstance(builder.build());
        settle();
        System.out.println("instance: " + sdk.getInstanceMeta().getAppId() + ", sends as " + sdk.getInitConfig().getAppId());
        System.out.println("remote config in use: " + sdk.getRemoteConfig());
        printServer();
    }

    /** identifyUser: first set, the same again (nothing happens), then a change. */
    private void identity() throws Exception {
        section("identity");
        UserIdentityHandler identity = new UserIdentityHandler(sdk);
        Map<String, String> ids = new LinkedHashMap<>();
        ids.put("email", "ana@example.com");
        ids.put(" ", "dropped: blank key");
        ids.put("phone", "");
        identity.identifyUser(context, ids);
        identity.identifyUser(context, Map.of("email", "ana@example.com"));
        attributeHandler().trackUserAttribute(context, new UserAttribute("plan", "free", AttributeType.GENERAL));
        identity.identifyUser(context, Map.of("email", "ana@work.example"));
        settle();
        printServer();
        printIdentity();
    }

    /** trackUserAttribute: plain values (sent once while unchanged), arrays, a date, a location, refusals. */
    private void attributes() throws Exception {
        section("user attributes");
        UserAttributeHandler attributes = attributeHandler();
        attributes.trackUserAttribute(context, new UserAttribute("city", "Oslo", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("city", "Oslo", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("tags", Arrays.asList("a", "b"), AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("scores", new int[] {3, 5}, AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("signup", new Date(1700000000000L), AttributeType.TIMESTAMP));
        attributes.trackUserAttribute(context, new UserAttribute("home", new GeoLocation(59.91, 10.75), AttributeType.LOCATION));
        attributes.trackUserAttribute(context, new UserAttribute("password", "secret", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("empty", new String[0], AttributeType.GENERAL));
        // an identifier attribute (remote config) goes through the identity handler, whose sync sends the queue
        attributes.trackUserAttribute(context, new UserAttribute("email", "ana@home.example", AttributeType.GENERAL));
        settle();
        printServer();
        for (String name : new String[] {"city", "tags", "scores", "signup", "home", "password", "empty", "email"}) {
            CachedAttribute cached = repository().getAttribute(name);
            System.out.println("stored attribute " + name + ": " + (cached == null ? "-" : cached.getValue()));
        }
    }

    /** setUniqueId, a different id (forced logout of the old user), then setAlias (no logout). */
    private void uniqueId() throws Exception {
        section("unique id and alias");
        UserAttributeHandler attributes = attributeHandler();
        attributes.setUniqueId(context, new UserAttribute("USER_ATTRIBUTE_UNIQUE_ID", 1001, AttributeType.GENERAL));
        settle();
        System.out.println("unique id: " + repository().getUniqueId());
        attributes.setUniqueId(context, new UserAttribute("USER_ATTRIBUTE_UNIQUE_ID", "user-2002", AttributeType.GENERAL));
        settle();
        System.out.println("unique id after a different id: " + repository().getUniqueId());
        attributes.setAlias(context, new UserAttribute("USER_ATTRIBUTE_UNIQUE_ID", "user-2002-alias", AttributeType.GENERAL));
        settle();
        System.out.println("unique id after setAlias: " + repository().getUniqueId());
        printServer();
        printIdentity();
    }

    /** A partner's marker, added twice (kept once), and for an app id with no instance (ignored). */
    private void integrationMeta() throws Exception {
        section("integration meta");
        IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("segment", "2.1.0"), APP_ID);
        IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("segment", "2.1.0"), APP_ID);
        IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("mparticle", "5.0"), "NoSuchWorkspace");
        System.out.println("stored integration meta: " + RemoteLogRegistry.INSTANCE.getRepository(sdk).getLogs());
        RemoteLogRegistry.INSTANCE.getController(sdk).syncRemoteConfigIfRequired(context, 0L);
        printServer();
    }

    /** Lines held since the remote config turned remote logging on; disableLogger sends them and turns it off. */
    private void remoteLogging() throws Exception {
        section("remote logging");
        System.out.println("remote log state: " + RemoteLogRegistry.INSTANCE.remoteLogController(context, sdk).state());
        RemoteLogManager.INSTANCE.disableLogger(context, sdk);
        System.out.println("remote logging after disableLogger: " + sdk.getRemoteConfig().getLogConfig());
        printServer();
    }

    private UserAttributeHandler attributeHandler() {
        return new UserAttributeHandler(sdk, new UserIdentityHandler(sdk));
    }

    private CoreRepository repository() {
        return RemoteLogRegistry.INSTANCE.getRepository(context, sdk);
    }

    private void printIdentity() {
        IdentityStore store = RemoteLogRegistry.INSTANCE.identityStore(context, sdk);
        System.out.println("stored identifiers: " + store.getIdentifiers() + ", uid: " + store.getUid());
    }

    /** Each request the server took since the last call: path, app id and body. */
    private void printServer() {
        List<SdkServer.Request> all = server.getReceived();
        for (int i = seen; i < all.size(); i++) {
            SdkServer.Request request = all.get(i);
            String body = request.getBody();
            if (body.length() > 600) body = body.substring(0, 600) + "... (" + body.length() + " chars)";
            System.out.println("server got " + request.getPath() + " [" + request.getAppId() + "] " + body);
        }
        seen = all.size();
    }

    /** Waits for the instance's queue and the background posts, then runs what was posted to the main thread. */
    private void settle() throws InterruptedException {
        sdk.getTaskHandler().awaitIdle(10_000);
        Thread.sleep(300);
        sdk.getTaskHandler().awaitIdle(10_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void section(String name) {
        System.out.println();
        System.out.println("== " + name + " ==");
    }
}
