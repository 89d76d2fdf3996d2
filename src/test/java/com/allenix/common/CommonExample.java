/*
 * Drives the common library's dialogs and network layer as an app would and prints what happens,
 * asserting nothing. Each dialog is built with its chained setters, shown, and clicked through its
 * real views. Because the callbacks dismiss the dialog, the printed isShowing states follow from
 * which button was tapped. The network part starts a LoopbackServer and initialises the
 * RetrofitServiceManager singleton in Gson mode for an asynchronous call. It then initialises the
 * singleton again in String mode for a blocking call, creating each service only after the init
 * for its mode.
 */
package com.allenix.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.allenix.common.dialog.AloneDialog;
import com.allenix.common.dialog.DoubleDialog;
import com.allenix.common.net.BaseLoader;
import com.allenix.common.net.RetrofitConfig;
import com.allenix.common.net.RetrofitServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The common library used as a caller would: `mvn -B test -Dtest=CommonExample`. Opens both dialogs,
 * taps their buttons, then makes a Gson call and a String call against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AloneDialog alone = new AloneDialog(activity)
                .setMyTitle("Network error")
                .setContentStr("The request could not be sent.")
                .setBottomStr("Got it");
        // The callback dismisses the dialog itself, so the line after the tap should print false.
        alone.setAloneCallBack(() -> {
            System.out.println("AloneDialog callback: clickEnter");
            alone.dismiss();
        });
        alone.show();
        System.out.println("AloneDialog shown: " + texts(alone, R.id.titleTv, R.id.contentTv, R.id.bottomTv));
        System.out.println("tap \"Got it\"");
        // performClick runs the click listener the dialog set on its bottom text, and that
        // listener is what calls the callback above.
        alone.findViewById(R.id.bottomTv).performClick();
        System.out.println("AloneDialog showing after tap: " + alone.isShowing());

        DoubleDialog twoButtons = new DoubleDialog(activity, Gravity.BOTTOM)
                .setMyTitle("Camera permission")
                .setContentStr("Allow the camera to photograph your ID card?")
                .setLeftStr("Not now")
                .setRightStr("Allow");
        // Only rightCallback dismisses, so the dialog is still up after the left tap and only the
        // right tap closes it.
        twoButtons.setDoubleCallback(new DoubleDialog.DoubleCallback() {
            @Override
            public void leftCallback() {
                System.out.println("DoubleDialog callback: leftCallback");
            }

            @Override
            public void rightCallback() {
                System.out.println("DoubleDialog callback: rightCallback");
                twoButtons.dismiss();
            }
        });
        twoButtons.show();
        System.out.println("DoubleDialog shown: "
                + texts(twoButtons, R.id.titleTv, R.id.contentTv, R.id.leftTv, R.id.rightTv));
        System.out.println("tap \"Not now\", then \"Allow\"");
        twoButtons.findViewById(R.id.leftTv).performClick();
        twoButtons.findViewById(R.id.rightTv).performClick();
        System.out.println("DoubleDialog showing after taps: " + twoButtons.isShowing());

        try (LoopbackServer server = new LoopbackServer()) {
            System.out.println("loopback server: " + server.url());

            // Gson mode, in which the service returns parsed model objects through Observables.
            RetrofitServiceManager.getInstance().init(new RetrofitConfig.Builder()
                    .setUrl(server.url()).setReadTime(10).setWriteTime(10).setConnectTime(10)
                    .setGson(true).builder());
            EchoApi.GsonService gson = RetrofitServiceManager.getInstance().create(EchoApi.GsonService.class);
            AtomicReference<Object> answer = new AtomicReference<>();
            // Success and failure go into the same reference, so the wait below ends on either an
            // Echo or a Throwable.
            new BaseLoader().observe(gson.greet(Collections.singletonMap("name", "Dara")))
                    .subscribe(answer::set, answer::set);
            // Gives up after ten seconds and leaves null, which prints as a failed call.
            long deadline = System.currentTimeMillis() + 10_000;
            while (answer.get() == null && System.currentTimeMillis() < deadline) {
                // The answer is delivered on the main thread, and under Robolectric the main
                // looper runs queued work only when idled. Without this call the answer would
                // never arrive.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (answer.get() instanceof EchoApi.Echo) {
                EchoApi.Echo echo = (EchoApi.Echo) answer.get();
                System.out.println("Gson call answer: method=" + echo.method + " path=" + echo.path
                        + " contentType=" + echo.contentType + " body=" + echo.body);
            } else {
                System.out.println("Gson call failed: " + answer.get());
            }

            // Re-initialised without setGson, so the next service is created in String mode and
            // sends and receives plain text.
            RetrofitServiceManager.getInstance().init(new RetrofitConfig.Builder()
                    .setUrl(server.url()).setReadTime(10).setWriteTime(10).setConnectTime(10)
                    .builder());
            EchoApi.TextService text = RetrofitServiceManager.getInstance().create(EchoApi.TextService.class);
            // execute() blocks the test thread until the loopback server answers, so no looper
            // idling is needed here.
            System.out.println("String call answer: " + text.send("{\"phone\":\"012345678\"}").execute().body());
        }
    }

    /**
     * Each id must name a TextView in the dialog, and the texts are joined with " | " in the order
     * given.
     */
    private static String texts(android.app.Dialog dialog, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(shown.length() == 0 ? "" : " | ")
                    .append(((TextView) dialog.findViewById(id)).getText());
        }
        return shown.toString();
    }
}
