/*
 * Drives the push SDK end to end under Robolectric and checks what the shadow NotificationManager
 * records. Each test calls start() with its own app id to get an SDK instance wired to a local
 * SdkServer. It then hands payload Bundles to push(), which runs them on a worker thread and
 * returns the posted notification id or null. Inbox tests first push three messages with
 * pushThree(), then query, click, migrate or clear them through InboxProcessor, InboxRepository
 * and ModuleManager. setUp rebuilds the context, server and manager for each test, and tearDown
 * removes every app id collected in registered from the process-wide SdkInstanceRegistry.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;

import app.inbox.InboxHandler;
import app.inbox.InboxProcessor;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.push.PushManager;
import com.moengage.pushbase.internal.MoEPushWorker;
import core.RemoteLogRegistry;
import core.SdkInstanceRegistry;
import core.SdkStores;
import database.DbAdapter;
import logger.LogAdapter;
import logging.LogAttribute;
import message.InboxData;
import message.InboxMessage;
import model.SdkInstance;
import modules.ModuleManager;
import push.notifications.NotificationClickActivity;
import push.notifications.TemplateMetaParserKt;
import repository.InboxRepository;
import sdkserver.SdkServer;
import templates.TemplateMeta;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Push notifications from a payload to a posted notification, and the inbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushInboxTest {

    private Context context;
    private SdkServer server;
    private NotificationManager notifications;
    /**
     * App ids passed to start() during the current test; tearDown walks this list to unregister
     * each instance, so an id left out would leak into later test classes.
     */
    private final List<String> registered = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh SDK server for each test; start() points the instance's base URL at it, so
        // network calls made while initialising stay local.
        server = new SdkServer().start();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The registry is process-wide and Robolectric keeps it between test classes: leave it as found.
        Field instances = SdkInstanceRegistry.class.getDeclaredField("_instances");
        Field defaultInstance = SdkInstanceRegistry.class.getDeclaredField("defaultInstance");
        instances.setAccessible(true);
        defaultInstance.setAccessible(true);
        for (String appId : registered) {
            ((Map<?, ?>) instances.get(null)).remove(appId);
            SdkInstance current = (SdkInstance) defaultInstance.get(null);
            // The default instance is cleared only when it belongs to the app being removed, so a
            // default set by other code is left alone.
            if (current != null && current.getInstanceMeta().getInstanceId().equals(appId)) defaultInstance.set(null, null);
        }
    }

    @Test
    public void basicPayloadIsPostedWithItsPartsAndIntents() throws Exception {
        SdkInstance sdk = start("push_basic");
        Bundle data = payload("c-basic", "Hello <b>there</b>", "Your plan renews");
        data.putString("gcm_summary", "Billing");
        // The payload names a channel that was never created; the assertions below expect the post
        // to land on moe_default_channel and that channel to exist afterwards.
        data.putString("gcm_channel_id", "no_such_channel");
        // Three buttons are sent, but a3 has no action object; the assertion on two actions shows
        // that a button without an action is dropped.
        data.putString("gcm_actions", new JSONArray()
                .put(new JSONObject().put("id", "a1").put("text", "Open").put("action", new JSONObject().put("name", "navigate").put("value", "https://example.com/")))
                .put(new JSONObject().put("id", "a2").put("text", "Later").put("action", new JSONObject().put("name", "remindLater")))
                .put(new JSONObject().put("id", "a3").put("text", "No action")).toString());

        Notification n = shadowOf(notifications).getNotification(push(sdk, data));

        assertEquals("moe_default_channel", n.getChannelId());
        assertNotNull(notifications.getNotificationChannel("moe_default_channel"));
        // The basic template keeps the HTML markup in the title as raw text, unlike the bigText
        // case further down, where tags are stripped.
        assertEquals("Hello <b>there</b>", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your plan renews", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Billing", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
        // start() configures the colour as a resource id; the posted notification carries the
        // resolved colour value, so both sides are compared as colours.
        assertEquals(context.getResources().getColor(android.R.color.holo_red_dark), n.color);
        assertEquals(2, n.actions.length);
        Intent open = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Intent later = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals("MOE_ACTION_NOTIFICATION_CLICKED", open.getAction());
        assertEquals("a1", open.getStringExtra("moe_action_id"));
        // The button intent carries its action as JSON with an actions array, and the navigate
        // action is the first entry.
        assertEquals("navigate", new JSONObject(open.getStringExtra("moe_action")).getJSONArray("actions").getJSONObject(0).getString("name"));
        assertEquals("MOE_ACTION_REMIND_LATER", later.getAction());
        assertEquals("Later", n.actions[1].title.toString());

        // Tapping the body launches an activity, while dismissing the notification starts a
        // service that receives the campaign id.
        PendingIntent tap = n.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        assertEquals(NotificationClickActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        Intent delete = shadowOf(n.deleteIntent).getSavedIntent();
        assertTrue(shadowOf(n.deleteIntent).isServiceIntent());
        assertEquals(MoEPushWorker.class.getName(), delete.getComponent().getClassName());
        assertEquals("ACTION_NOTIFICATION_CLEARED", delete.getAction());
        assertEquals("c-basic", delete.getStringExtra("gcm_campaign_id"));
    }

    @Test
    public void bigTextAndBigPictureRenderHtmlAndFetchImagesFromLoopback() throws Exception {
        SdkInstance sdk = start("push_images");
        // ConcurrentHashMap because the image server's handler thread increments the counters
        // while the test thread reads them.
        Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
        HttpServer images = imageServer(hits);
        try {
            // The port was chosen by the OS when the server bound to port 0.
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            for (String id : new String[] {"c-text-1", "c-text-2"}) {
                Bundle text = payload(id, "<b>Big</b> news", "Read <i>all</i> of it");
                text.putString("gcm_template", "bigText");
                text.putString("gcm_large_icon", base + "/icon.png");
                Notification n = shadowOf(notifications).getNotification(push(sdk, text));
                assertEquals("Big news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                assertEquals("Read all of it", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
                assertEquals(Icon.TYPE_BITMAP, n.getLargeIcon().getType());
            }
            // big text keeps the large icon in the memory cache: one download for two pushes
            assertEquals(1, hits.get("/icon.png").get());

            for (String id : new String[] {"c-picture-1", "c-picture-2"}) {
                Bundle picture = payload(id, "<b>Look</b>", "A picture");
                picture.putString("gcm_template", "bigPicture");
                picture.putString("gcm_large_icon", base + "/icon.png");
                picture.putString("gcm_image_url", base + "/picture.png");
                Notification n = shadowOf(notifications).getNotification(push(sdk, picture));
                assertEquals("Look", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
                Bitmap bitmap = n.extras.getParcelable(Notification.EXTRA_PICTURE);
                // 6x4 is the size imageServer returns for /picture.png, which proves the picture
                // was decoded from the downloaded bytes.
                assertEquals(6, bitmap.getWidth());
                assertEquals(4, bitmap.getHeight());
            }
            // other templates fetch uncached
            assertEquals(3, hits.get("/icon.png").get());
            assertEquals(2, hits.get("/picture.png").get());
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void refusalsPostNothing() throws Exception {
        SdkInstance sdk = start("push_refuse");
        assertNotNull(push(sdk, payload("c-shown", "Title", "Message")));
        // Baseline count; every refused push below must leave this number unchanged, which the
        // final assertEquals checks.
        int posted = shadowOf(notifications).size();

        Bundle silent = payload("c-silent", "Title", "Message");
        silent.putString("gcm_notificationType", "gcm_silentNotification");
        assertNull(push(sdk, silent));
        // An empty campaign id is refused.
        assertNull(push(sdk, payload("", "Title", "Message")));
        // A title made only of whitespace counts as missing.
        assertNull(push(sdk, payload("c-no-title", " ", "Message")));
        assertNull(push(sdk, payload("c-no-message", "Title", "")));
        // c-shown was already posted above and this copy has no campaign tag, so it is refused as
        // a repeat.
        assertNull("already shown, untagged", push(sdk, payload("c-shown", "Title", "Message")));
        Bundle debugOnly = payload("c-debug", "Title", "Message");
        // A flag ending in _DEBUG limits the push to debuggable builds, and the Robolectric
        // application is not debuggable.
        debugOnly.putString("gcm_debug_flag", "promo_DEBUG");
        assertNull("this build is not debuggable", push(sdk, debugOnly));
        // An invalid small icon id makes the push refused; the icon is restored before the
        // positive cases run.
        sdk.getInitConfig().getPush().getMeta().setSmallIcon(-1);
        assertNull("no small icon", push(sdk, payload("c-no-icon", "Title", "Message")));
        assertEquals(posted, shadowOf(notifications).size());

        // the rules' other sides: a tagged campaign repeats, a release flag shows on a release build
        sdk.getInitConfig().getPush().getMeta().setSmallIcon(android.R.drawable.ic_dialog_info);
        // Same campaign id as the refused repeat, but carrying a campaign tag, so this time it is
        // posted.
        Bundle tagged = payload("c-shown", "Title", "Message");
        tagged.putString("gcm_campaign_tag", "offers");
        assertNotNull(push(sdk, tagged));
        Bundle release = payload("c-release", "Title", "Message");
        release.putString("gcm_debug_flag", "promo");
        assertNotNull(push(sdk, release));
    }

    @Test
    public void dismissTimeBecomesTheTimeout() throws Exception {
        SdkInstance sdk = start("push_dismiss");
        Bundle data = payload("c-dismiss", "Title", "Message");
        // The dismiss time is sent as epoch seconds 120 s from now. The timeout is the
        // milliseconds left, at most 120,000, and the 110,000 lower bound allows up to 10 s to
        // pass between building the payload and posting.
        data.putString("gcm_dismiss_time", String.valueOf(System.currentTimeMillis() / 1000 + 120));
        long timeout = shadowOf(notifications).getNotification(push(sdk, data)).getTimeoutAfter();
        assertTrue("timeout " + timeout, timeout > 110_000 && timeout <= 120_000);

        // Without gcm_dismiss_time no timeout is set, which reads back as 0.
        assertEquals(0, shadowOf(notifications).getNotification(push(sdk, payload("c-stays", "Title", "Message"))).getTimeoutAfter());
    }

    @Test
    public void parseTemplateMetaNeedsAllThreeKeys() throws Exception {
        // widgetId arrives as the string "7" and is parsed to the int 7. A missing widgetId, or a
        // non-numeric cardId such as "x", makes the parser throw JSONException.
        TemplateMeta meta = TemplateMetaParserKt.parseTemplateMeta(
                new JSONObject("{\"templateName\":\"timer\",\"cardId\":3,\"widgetId\":\"7\"}"));
        assertEquals(new TemplateMeta("timer", 3, 7), meta);
        assertThrows(JSONException.class, () -> TemplateMetaParserKt.parseTemplateMeta(new JSONObject("{\"templateName\":\"timer\",\"cardId\":3}")));
        assertThrows(JSONException.class, () -> TemplateMetaParserKt.parseTemplateMeta(new JSONObject("{\"templateName\":\"timer\",\"cardId\":\"x\",\"widgetId\":7}")));
    }

    @Test
    public void inboxFetchesAllByTagAndEmptyOnStorageFailure() throws Exception {
        SdkInstance sdk = start("inbox_fetch");
        pushThree(sdk);
        InboxProcessor inbox = new InboxProcessor();

        // An empty tag returns every stored message of the instance.
        InboxData all = inbox.fetchMessages(context, sdk, "");
        assertEquals("inbox_fetch", all.getAppId());
        assertEquals(3, all.getMessages().size());
        List<String> offers = new ArrayList<>();
        for (InboxMessage m : inbox.fetchMessages(context, sdk, "offers").getMessages()) offers.add(m.getCampaignId());
        // Sorted because this check only concerns which messages match the tag, not their order.
        Collections.sort(offers);
        assertEquals(List.of("c-offer-1", "c-offer-2"), offers);
        // Index 2 holds the first message pushed, so the full list comes back newest first;
        // pushThree's sleep keeps the received times distinct, so this order is stable.
        assertEquals("Offer 1", all.getMessages().get(2).getPayload().getString("gcm_title"));

        // The inbox database file is named after the app id. Dropping its table makes the next
        // fetch fail inside storage.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("moe_core_inbox_fetch.db").getPath(), null, 0)) {
            db.execSQL("DROP TABLE inbox_messages");
        }
        List<String> errors = new ArrayList<>();
        sdk.getLogger().addAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int level) {
                // Only level 1 is captured; the assertion below shows that the fetch failure is
                // logged at this level.
                return level == 1;
            }

            @Override
            public void log(int level, String tag, String message, List<LogAttribute> data, Throwable throwable) {
                errors.add(message);
            }
        });
        InboxData failed = inbox.fetchMessages(context, sdk, "offers");
        assertEquals("inbox_fetch", failed.getAppId());
        assertTrue(failed.getMessages().isEmpty());
        // Only the message prefix is logged as text; the exception itself travels in the throwable
        // argument, which this adapter ignores.
        assertEquals(List.of("InboxCore_3.3.0_InboxProcessor fetchMessages() : "), errors);
    }

    @Test
    public void clickMarksTheMessageAndTracksTheEvent() throws Exception {
        SdkInstance sdk = start("inbox_click");
        pushThree(sdk);
        InboxProcessor inbox = new InboxProcessor();
        InboxMessage message = inbox.fetchMessages(context, sdk, "offers").getMessages().get(0);

        inbox.trackMessageClicked(context, sdk, message);
        for (InboxMessage m : inbox.fetchMessages(context, sdk, "").getMessages()) {
            // For each stored message, clicked must be true exactly when its id matches the
            // clicked one; the campaign id serves as the failure message.
            assertEquals(m.getCampaignId(), m.getId() == message.getId(), m.isClicked());
        }
        // trackedEvent drains all queued batches, so a later call sees only events tracked after
        // this one.
        JSONObject attributes = trackedEvent(sdk, "NOTIFICATION_CLICKED_MOE");
        assertEquals(message.getCampaignId(), attributes.getString("gcm_campaign_id"));
        assertEquals("inbox", attributes.getString("source"));

        // Id -1 matches no stored row: no click event is queued and no message is marked, so
        // exactly one message stays clicked.
        InboxMessage unsaved = new InboxMessage(-1L, "c-unsaved", "", false, 0L, Long.MAX_VALUE, new JSONObject());
        inbox.trackMessageClicked(context, sdk, unsaved);
        assertNull(trackedEvent(sdk, "NOTIFICATION_CLICKED_MOE"));
        int clicked = 0;
        for (InboxMessage m : inbox.fetchMessages(context, sdk, "").getMessages()) if (m.isClicked()) clicked++;
        assertEquals(1, clicked);
    }

    @Test
    public void moduleHandlerClearsReportsAndMigrates() throws Exception {
        SdkInstance sdk = start("inbox_module");
        assertEquals("inbox-core", new InboxHandler().getModuleInfo().get(0).getModuleName());
        assertEquals("3.3.0", new InboxHandler().getModuleInfo().get(0).getVersion());

        pushThree(sdk);
        DbAdapter unencrypted = SdkStores.INSTANCE.getDbAdapter(context, sdk);
        // A second adapter on its own file acts as the migration target.
        DbAdapter encrypted = new DbAdapter(context, "inbox_module_encrypted.db");
        // The same instance is passed as both the source and the target SDK instance, while the
        // stores differ.
        ModuleManager.INSTANCE.onDatabaseMigration(context, sdk, sdk, unencrypted, encrypted);
        // A repository over the encrypted adapter reads the target directly; all three messages
        // moved, and the first row returned is tagged offers.
        List<InboxMessage> moved = new InboxRepository(context, encrypted, sdk).getAllMessages();
        assertEquals(3, moved.size());
        assertEquals("offers", moved.get(0).getTag());
        // After migration the processor's view of this instance is empty, so the rows were moved
        // rather than copied.
        assertTrue(new InboxProcessor().fetchMessages(context, sdk, "").getMessages().isEmpty());

        // A push after migration is stored and visible again; clearData then removes it.
        push(sdk, payload("c-after", "After", "Migration"));
        assertEquals(1, new InboxProcessor().fetchMessages(context, sdk, "").getMessages().size());
        ModuleManager.INSTANCE.clearData(context, sdk);
        assertTrue(new InboxProcessor().fetchMessages(context, sdk, "").getMessages().isEmpty());
    }

    private SdkInstance start(String appId) throws InterruptedException {
        // Each test uses a distinct app id, so database files and registry entries never collide
        // between tests.
        MoEngage.Builder builder = new MoEngage.Builder(context, appId);
        builder.getInitConfig().getNetworkConfig().setBaseUrl(server.getBaseUrl());
        builder.getInitConfig().getPush().getMeta().setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.getInitConfig().getPush().getMeta().setNotificationColor(android.R.color.holo_red_dark);
        SdkInstance sdk = MoEngage.initialiseDefaultInstance(builder.build());
        assertNotNull(sdk);
        registered.add(appId);
        // Waits up to 10 s for queued initialisation tasks, then runs anything they posted to the
        // main looper, so the instance is ready before returning.
        assertTrue(sdk.getTaskHandler().awaitIdle(10_000));
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    private static Bundle payload(String campaignId, String title, String message) {
        Bundle data = new Bundle();
        data.putString("gcm_campaign_id", campaignId);
        data.putString("gcm_title", title);
        data.putString("gcm_message", message);
        return data;
    }

    /** The app hands the push over off the main thread; returns the posted notification's id or null. */
    private Integer push(SdkInstance sdk, Bundle data) throws Exception {
        // onMessageReceived yields the notification id or null when the push is refused; the
        // FutureTask carries that value back, and task.get() blocks until it is ready and rethrows
        // any failure wrapped in ExecutionException.
        FutureTask<Integer> task = new FutureTask<>(() -> PushManager.INSTANCE.onMessageReceived(context, data, sdk.getInstanceMeta().getAppId()));
        new Thread(task).start();
        return task.get();
    }

    private void pushThree(SdkInstance sdk) throws Exception {
        for (String id : new String[] {"c-offer-1", "c-news", "c-offer-2"}) {
            Bundle data = payload(id, id.equals("c-offer-1") ? "Offer 1" : "Title", "Message");
            if (id.startsWith("c-offer")) data.putString("gcm_campaign_tag", "offers");
            assertNotNull(push(sdk, data));
            // 2 ms between pushes keeps the received timestamps distinct, which the newest-first
            // index checks rely on.
            Thread.sleep(2); // distinct received times
        }
    }

    /** The attributes of the last queued event of that name since the previous call, or null. */
    private JSONObject trackedEvent(SdkInstance sdk, String name) throws JSONException {
        // createBatch moves the queued events into a batch first, so getBatches sees them; each
        // batch is deleted once scanned, and the last matching event wins.
        RemoteLogRegistry.INSTANCE.getRepository(context, sdk).createBatch(Map.of());
        List<kotlin.Pair<Long, JSONObject>> batches = RemoteLogRegistry.INSTANCE.getRepository(context, sdk).getBatches();
        JSONObject found = null;
        for (kotlin.Pair<Long, JSONObject> batch : batches) {
            JSONArray events = batch.getSecond().getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (name.equals(events.getJSONObject(i).getString("name"))) found = events.getJSONObject(i).getJSONObject("attributes");
            }
            RemoteLogRegistry.INSTANCE.getRepository(context, sdk).deleteBatch(batch.getFirst());
        }
        return found;
    }

    /** Serves a 16x16 icon and a 6x4 picture on loopback, counting the requests per path. */
    private static HttpServer imageServer(Map<String, AtomicInteger> hits) throws Exception {
        // Port 0 lets the OS pick a free port on loopback; backlog 0 uses the system default.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            BufferedImage image = path.equals("/picture.png")
                    ? new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB) : new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0xff0000);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // The PNG is fully buffered first, so the exact content length can be sent before the
            // body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        // The server runs until stopped; callers must call stop(0), as the image test does in its
        // finally block.
        images.start();
        return images;
    }
}
