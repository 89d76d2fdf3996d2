/*
 * A single Robolectric test walks through the SDK the way a host app would, printing results
 * rather than asserting them. run() starts a local SdkServer in try-with-resources, holds in-app
 * campaigns, then calls the sections in a fixed order; startUp must come first because every later
 * section uses the sdk field it sets. Each section calls SDK APIs, settles the task queue and main
 * looper, and prints what the server received since the previous print, tracked by seen, plus what
 * the repository or identity store kept.
 */
package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import app.inbox.InboxHandler;
import app.inbox.InboxProcessor;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.push.PushManager;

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
import message.InboxMessage;
import model.AttributeType;
import model.IntegrationMeta;
import model.SdkInstance;
import model.UserAttribute;
import modules.ModuleManager;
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
import java.util.concurrent.FutureTask;

/**
 * The Kotlin SDK used as a host app would: `mvn -B test -Dtest=SdkExample`. Starts the SDK server
 * stand-in, initialises the SDK against it, then runs one method per area and prints what reached
 * the server and what the SDK stored. Other SDK areas add their own method and call it from run().
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * The app id used both for holding the server's config and for every registry and listener
     * lookup.
     */
    private static final String APP_ID = "DemoWorkspace";

    private Context context;
    private SdkServer server;
    private SdkInstance sdk;
    /**
     * Index into the server's received list up to which requests were already printed.
     */
    private int seen;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server even if a section throws.
        try (SdkServer started = new SdkServer().start()) {
            server = started;
            System.out.println("SDK server stand-in: " + server.getBaseUrl());
            // The campaigns are held on the server before any instance exists.
            inapp.InAppExample.holdCampaigns(server, APP_ID);
            startUp();
            identity();
            attributes();
            uniqueId();
            integrationMeta();
            remoteLogging();
            pushAndInbox();
            inapp.InAppExample.show(APP_ID);
        }
    }

    /** MoEngage.Builder + initialiseDefaultInstance against the stand-in, with a remote config it holds. */
    private void startUp() throws Exception {
        section("start-up");
        // One config for the whole run: email and uid are identifiers, password is blacklisted,
        // and remote logging is on at level 3, so the remote logging section finds lines already
        // held.
        server.holdConfig(APP_ID, "{\"identity\":{\"identifiers\":[\"email\",\"uid\"]},"
                + "\"config\":{\"blacklistedAttributes\":[\"password\"]},"
                + "\"logConfig\":{\"logLevel\":3,\"isEnabled\":true}}");
        // Listeners are registered before initialisation so they catch its first callbacks.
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
        builder.getInitConfig().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        builder.getInitConfig().getPush().getMeta().setSmallIcon(android.R.drawable.ic_dialog_info);
        sdk = MoEngage.initialiseDefaultInstance(builder.build());
        settle();
        // The instance's own app id and the id it sends with are printed side by side because they
        // can differ.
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
        // The blank key and the empty phone value are dropped; the second identifyUser repeats the
        // stored email and does nothing.
        ids.put(" ", "dropped: blank key");
        ids.put("phone", "");
        identity.identifyUser(context, ids);
        identity.identifyUser(context, Map.of("email", "ana@example.com"));
        // Queued before the email change, so it goes out under the previous identifiers.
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
        // A primitive int array, shown beside a List to compare how each is sent.
        attributes.trackUserAttribute(context, new UserAttribute("scores", new int[] {3, 5}, AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("signup", new Date(1700000000000L), AttributeType.TIMESTAMP));
        attributes.trackUserAttribute(context, new UserAttribute("home", new GeoLocation(59.91, 10.75), AttributeType.LOCATION));
        attributes.trackUserAttribute(context, new UserAttribute("password", "secret", AttributeType.GENERAL));
        attributes.trackUserAttribute(context, new UserAttribute("empty", new String[0], AttributeType.GENERAL));
        // an identifier attribute (remote config) goes through the identity handler, whose sync sends the queue
        attributes.trackUserAttribute(context, new UserAttribute("email", "ana@home.example", AttributeType.GENERAL));
        settle();
        printServer();
        // Includes the refused names, which print "-" because nothing was cached for them.
        for (String name : new String[] {"city", "tags", "scores", "signup", "home", "password", "empty", "email"}) {
            CachedAttribute cached = repository().getAttribute(name);
            System.out.println("stored attribute " + name + ": " + (cached == null ? "-" : cached.getValue()));
        }
    }

    /** setUniqueId, a different id (forced logout of the old user), then setAlias (no logout). */
    private void uniqueId() throws Exception {
        section("unique id and alias");
        UserAttributeHandler attributes = attributeHandler();
        // An int unique id, then a different string id that logs out the first user, then an alias
        // that changes the id without a logout.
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
        // Goes to an app id with no instance, so it is ignored.
        IntegrationHelper.Companion.addIntegrationMeta(new IntegrationMeta("mparticle", "5.0"), "NoSuchWorkspace");
        System.out.println("stored integration meta: " + RemoteLogRegistry.INSTANCE.getIntegrationMetaStore(sdk).getIntegrationMetas());
        // Prints whatever this remote config sync sends to the server.
        RemoteLogRegistry.INSTANCE.getController(sdk).syncRemoteConfigIfRequired(context, 0L);
        printServer();
    }

    /** Lines held since the remote config turned remote logging on; disableLogger sends them and turns it off. */
    private void remoteLogging() throws Exception {
        section("remote logging");
        System.out.println("remote log state: " + RemoteLogRegistry.INSTANCE.remoteLogController(context, sdk).state());
        // Sends the held lines and then turns remote logging off, as the following print shows.
        RemoteLogManager.INSTANCE.disableLogger(context, sdk);
        System.out.println("remote logging after disableLogger: " + sdk.getRemoteConfig().getLogConfig());
        printServer();
    }

    /** Pushes handed to the SDK off the main thread (tagged, untagged, a repeat), then the inbox: fetch, click, clear. */
    private void pushAndInbox() throws Exception {
        section("push and inbox");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Campaign id and tag pairs: the fourth repeats the second, and an empty tag means no tag
        // key is put in the bundle.
        String[][] pushes = {{"sale-1", "offers"}, {"news-1", ""}, {"sale-2", "offers"}, {"news-1", ""}};
        for (String[] push : pushes) {
            Bundle data = new Bundle();
            data.putString("gcm_campaign_id", push[0]);
            data.putString("gcm_title", "<b>" + push[0] + "</b> today");
            data.putString("gcm_message", "Message of " + push[0]);
            data.putString("gcm_template", "bigText");
            if (!push[1].isEmpty()) data.putString("gcm_campaign_tag", push[1]);
            // Each push is handed over on a new thread, and get() blocks until it returns the
            // posted notification id or null.
            FutureTask<Integer> task = new FutureTask<>(() -> PushManager.INSTANCE.onMessageReceived(context, data, null));
            new Thread(task).start();
            Integer id = task.get();
            // The id is looked up in Robolectric's shadow NotificationManager to read the posted
            // title and channel.
            Notification posted = id == null ? null : shadowOf(manager).getNotification(id);
            System.out.println("push " + push[0] + (posted == null ? ": not posted"
                    : ": posted \"" + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" on " + posted.getChannelId()));
        }
        InboxProcessor inbox = new InboxProcessor();
        // An empty tag fetches all messages; get(0) below throws if the inbox is empty.
        List<InboxMessage> messages = inbox.fetchMessages(context, sdk, "").getMessages();
        System.out.println("inbox of " + inbox.fetchMessages(context, sdk, "").getAppId() + ": " + campaigns(messages));
        System.out.println("inbox tagged offers: " + campaigns(inbox.fetchMessages(context, sdk, "offers").getMessages()));
        inbox.trackMessageClicked(context, sdk, messages.get(0));
        System.out.println("after clicking " + messages.get(0).getCampaignId() + ": " + campaigns(inbox.fetchMessages(context, sdk, "").getMessages()));
        System.out.println("module info: " + new InboxHandler().getModuleInfo());
        // Clears module data for the instance; the fetch after it shows what remains in the inbox.
        ModuleManager.INSTANCE.clearData(context, sdk);
        System.out.println("inbox after clearData: " + campaigns(inbox.fetchMessages(context, sdk, "").getMessages()));
    }

    private static String campaigns(List<InboxMessage> messages) {
        StringBuilder text = new StringBuilder("[");
        for (InboxMessage m : messages) {
            // The separator is added only once text is longer than the opening "[", so no entry
            // after the first lacks one.
            text.append(text.length() > 1 ? ", " : "").append(m.getCampaignId()).append(m.getTag().isEmpty() ? "" : " #" + m.getTag())
                    .append(m.isClicked() ? " (clicked)" : "");
        }
        return text.append("]").toString();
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
            // Long bodies are cut to 600 characters, followed by their full length.
            if (body.length() > 600) body = body.substring(0, 600) + "... (" + body.length() + " chars)";
            System.out.println("server got " + request.getPath() + " [" + request.getAppId() + "] " + body);
        }
        // The next call starts after the requests printed here.
        seen = all.size();
    }

    /** Waits for the instance's queue and the background posts, then runs what was posted to the main thread. */
    private void settle() throws InterruptedException {
        // The queue is awaited twice with a pause between, so tasks enqueued by background posts
        // after the first idle also finish before the main looper is run.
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
