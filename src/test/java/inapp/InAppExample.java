/*
 * Shows the in-app helper end to end from a test. holdCampaigns registers four campaigns, each
 * under its own context, on the SdkServer before the SDK starts. show then selects each context in
 * turn on one activity and prints what appears. The steps share the activity, the listener and the
 * nudge, so their order matters: the HTML in-app is dismissed before the nudge is shown, and the
 * nudge is still on screen when the native card is counted. Every wait goes through waitFor, which
 * idles the main looper between polls.
 */
package inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import events.ContextEvent;
import inapp.model.enums.InAppPosition;
import listeners.ContextListener;
import sdkserver.SdkServer;
import selfhandled.CampaignData;
import selfhandled.SelfHandledPayload;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The in-app part of the SDK example (sdk.SdkExample): campaigns the server stand-in holds before
 * start-up, then shown through InAppHelper on an activity.
 */
public final class InAppExample {

    private InAppExample() {
    }

    /** One campaign per context: an HTML in-app with a stylesheet, an HTML nudge, a self-handled one, a native card. */
    public static void holdCampaigns(SdkServer server, String appId) {
        // Every path under /files answers 200 with the same stylesheet, so the sale campaign's
        // asset download succeeds.
        server.route("/files", r -> new SdkServer.Response(200, "body{color:#333}"));
        String files = server.getBaseUrl() + "/files/";
        // Campaigns are written as single-quoted JSON; their contexts list is what setContexts
        // later matches.
        server.holdCampaign(appId, "{'campaign_id':'summer-sale','campaign_name':'Summer sale','template_type':'HTML',"
                + "'contexts':['sale'],'html':'<link rel=\"stylesheet\" href=\"sale.css\"><h1>Summer sale</h1>',"
                + "'assets':['" + files + "sale.css']}");
        // The nudge asks for container id 4242, which show looks up after showNudge. Its size and
        // bottom margin are read back from the layout params printed below.
        server.holdCampaign(appId, "{'campaign_id':'rate-us','type':'NUDGE','template_type':'HTML','contexts':['nudge'],"
                + "'position':'BOTTOM','container_id':4242,'html':'<p>Rate us</p>',"
                + "'size':{'width':90,'height':15,'margin':{'bottom':2}}}");
        server.holdCampaign(appId, "{'campaign_id':'coupon','campaign_name':'Coupon','template_type':'SELF_HANDLED',"
                + "'contexts':['coupon'],'payload':'{\"code\":\"SAVE10\"}'}");
        // The native card holds a button and a close button. show reaches them as the first child
        // of the card's first child and as the card's second child.
        server.holdCampaign(appId, "{'campaign_id':'upgrade','template_type':'NATIVE','contexts':['card'],"
                + "'primary_container':{'style':{'width':80,'background_color':'#FFFFFFFF'},'widgets':["
                + "{'type':'BUTTON','content':'Upgrade now','style':{'width':60,'min_height':120,'text':{'size':16}}},"
                + "{'type':'CLOSE_BUTTON'}]}}");
    }

    /** Runs the facade's jobs on a new activity and prints what the screen and the listeners show. */
    public static void show(String appId) {
        System.out.println();
        System.out.println("== in-app ==");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This is one shared helper instance, and the listener added here stays in place for every
        // step of this method.
        InAppHelper inApp = InAppHelper.Companion.getOrCreateInstance();
        inApp.addListener(appId, new ContextListener() {
            @Override public void onShown(CampaignData data) { System.out.println("listener: shown " + data); }
            @Override public void onClicked(CampaignData data) { System.out.println("listener: clicked " + data); }
            @Override public void onDismissed(CampaignData data) { System.out.println("listener: dismissed " + data); }
            @Override public void onContextEvent(ContextEvent event) { System.out.println("listener: " + event); }
        });

        inApp.setContexts(Set.of("sale"), appId);
        inApp.showInApp(activity, appId);
        // The HTML in-app counts as present once the view with id 20001 exists and holds exactly
        // one child, the WebView read next.
        ViewGroup container = waitFor(() -> {
            ViewGroup found = activity.findViewById(20001);
            return found != null && found.getChildCount() == 1 ? found : null;
        });
        WebView webView = (WebView) container.getChildAt(0);
        System.out.println("HTML in-app on screen: container " + container.getId() + ", web view loaded "
                + shadowOf(webView).getLastLoadDataWithBaseURL().data + " from "
                + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // The back key removes the in-app container while leaving the activity running, so the
        // following steps reuse the same activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.findViewById(20001) == null ? "" : null);
        System.out.println("after the back key the in-app is gone");

        inApp.setContexts(Set.of("nudge"), appId);
        // The nudge is requested with a null app id.
        inApp.showNudge(activity, InAppPosition.BOTTOM, null);
        View nudge = waitFor(() -> activity.findViewById(4242));
        // The nudge is placed in a FrameLayout, so its size, margin and gravity live in
        // FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
        System.out.println("nudge at BOTTOM: " + params.width + "x" + params.height + " px, bottom margin "
                + params.bottomMargin + " px, gravity 0x" + Integer.toHexString(params.gravity));

        inApp.setContexts(Set.of("coupon"), appId);
        List<SelfHandledPayload> selfHandled = new CopyOnWriteArrayList<>();
        // The self-handled campaign comes back through a callback, so the list is polled until it
        // holds a payload.
        inApp.getSelfHandledInApp(activity, appId, selfHandled::add);
        SelfHandledPayload coupon = waitFor(() -> selfHandled.isEmpty() ? null : selfHandled.get(0));
        System.out.println("self-handled in-app for the app to draw: " + coupon);
        // The app draws self-handled campaigns itself, so the example reports the impression and
        // the click here. Idling the main looper lets the resulting listener callbacks print.
        inApp.showNotification(activity, coupon, 1);
        inApp.trackSelfHandledClick(activity, coupon);
        shadowOf(Looper.getMainLooper()).idle();

        inApp.setContexts(Set.of("card"), appId);
        inApp.showInApp(activity, appId);
        // Under content sit the nudge from the earlier step plus the new card, so the card is the
        // second child.
        ViewGroup card = waitFor(() -> content.getChildCount() == 2 ? (ViewGroup) content.getChildAt(1) : null);
        Button button = (Button) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
        View close = card.getChildAt(1);
        System.out.println("native card: button \"" + button.getText() + "\" " + button.getLayoutParams().width + "x"
                + button.getLayoutParams().height + " px, close button " + close.getLayoutParams().width + " px");
        button.performClick();
        // The click dismisses the card and the context is then cleared; the wait below expects
        // only the nudge to remain under content.
        inApp.resetContext(appId);
        waitFor(() -> content.getChildCount() == 1 ? "" : null);
        System.out.println("after the click the card is gone; on screen: the nudge only");
    }

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper first so
     * posted UI work runs, and returns the first non-null result. Callers that only wait for a
     * condition return "" as a non-null marker. A timeout or an interrupt ends it with
     * IllegalStateException.
     */
    private static <T> T waitFor(Supplier<T> found) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("the in-app did not come");
    }
}
