package com.allenix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.allenix.common.dialog.AloneDialog;
import com.allenix.common.dialog.DoubleDialog;
import com.allenix.common.net.BaseLoader;
import com.allenix.common.net.DisposableManager;
import com.allenix.common.net.RetrofitConfig;
import com.allenix.common.net.RetrofitServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Interceptor;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aloneDialogTapReachesCallerCallback() {
        List<String> calls = new ArrayList<>();
        AloneDialog dialog = new AloneDialog(activity).setMyTitle("Title").setBottomStr("Got it");
        dialog.setAloneCallBack(() -> {
            calls.add("enter");
            dialog.dismiss();
        });
        dialog.show();

        dialog.onBackPressed();
        assertTrue("not cancellable", dialog.isShowing());
        TextView bottom = dialog.findViewById(R_2.id.bottomTv);
        assertEquals("Got it", bottom.getText().toString());
        bottom.performClick();

        assertEquals(Collections.singletonList("enter"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doubleDialogTapsReachTheirOwnCallbacks() {
        List<String> calls = new ArrayList<>();
        DoubleDialog dialog = new DoubleDialog(activity, Gravity.BOTTOM).setLeftStr(null).setRightStr("Allow");
        dialog.setDoubleCallback(new DoubleDialog.DoubleCallback() {
            @Override
            public void leftCallback() {
                calls.add("left");
            }

            @Override
            public void rightCallback() {
                calls.add("right");
            }
        });
        dialog.show();

        TextView left = dialog.findViewById(R_2.id.leftTv);
        TextView right = dialog.findViewById(R_2.id.rightTv);
        assertEquals(activity.getString(R_2.string.common_dialog_cancel), left.getText().toString());
        assertEquals("Allow", right.getText().toString());
        right.performClick();
        left.performClick();

        assertEquals(java.util.Arrays.asList("right", "left"), calls);
    }

    @Test
    public void gsonCallIsMadeOnIoAndDeliveredOnMainThread() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            AtomicReference<Thread> requestThread = new AtomicReference<>();
            Interceptor recordThread = chain -> {
                requestThread.set(Thread.currentThread());
                return chain.proceed(chain.request());
            };
            RetrofitServiceManager.getInstance().init(config(server.url(), 5, 5, 5).setGson(true)
                    .setInterceptor(new Interceptor[] {recordThread}).builder());
            EchoApi.GsonService service = RetrofitServiceManager.getInstance().create(EchoApi.GsonService.class);

            AtomicReference<Object> answer = new AtomicReference<>();
            AtomicReference<Thread> deliveredOn = new AtomicReference<>();
            new BaseLoader().observe(service.greet(Collections.singletonMap("name", "Dara")))
                    .subscribe(echo -> {
                        deliveredOn.set(Thread.currentThread());
                        answer.set(echo);
                    }, answer::set);
            long deadline = System.currentTimeMillis() + 10_000;
            while (answer.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            EchoApi.Echo echo = (EchoApi.Echo) answer.get();
            assertEquals("/user/greet", echo.path);
            assertEquals("{\"name\":\"Dara\"}", echo.body);
            assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
            assertNotEquals(Looper.getMainLooper().getThread(), requestThread.get());
        }
    }

    @Test
    public void stringCallSendsJsonTextAndReturnsTheBodyText() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            RetrofitServiceManager.getInstance().init(config(server.url(), 5, 5, 5).builder());
            EchoApi.TextService service = RetrofitServiceManager.getInstance().create(EchoApi.TextService.class);

            String answer = service.send("{\"phone\":\"0123\"}").execute().body();

            assertEquals("{\"method\":\"POST\",\"path\":\"/user/text\","
                    + "\"contentType\":\"application/json; charset=UTF-8\",\"body\":\"{\\\"phone\\\":\\\"0123\\\"}\"}",
                    answer);
        }
    }

    @Test
    public void timeoutsOfZeroOrLessAreRefused() {
        String url = "http://127.0.0.1:1/";
        assertRefused("请正确设置读取超时时间", config(url, 0, 5, 5));
        assertRefused("请正确设置写入超时时间", config(url, 5, -1, 5));
        assertRefused("请正确设置连接超时时间", config(url, 5, 5, 0));
    }

    @Test
    public void emptyBaseUrlIsRefused() {
        assertRefused("请初始化相应的内容调用init()", config("", 5, 5, 5));
    }

    @Test
    public void disposablesAreCancelledOrRemovedByKey() {
        DisposableManager manager = DisposableManager.getInstance();
        Disposable cancelled = Disposables.empty();
        Disposable removed = Disposables.empty();
        Disposable left = Disposables.empty();
        manager.addDisposable("cancelled", cancelled);
        manager.addDisposable("removed", removed);
        manager.addDisposable("left", left);

        manager.cancelDisposable("cancelled");
        manager.removeDisposable("removed");
        assertTrue(cancelled.isDisposed());
        assertFalse(removed.isDisposed());
        assertFalse(left.isDisposed());

        manager.cancelAllDisposable();
        assertTrue(left.isDisposed());
        assertFalse("a removed key is no longer the manager's", removed.isDisposed());
    }

    private static RetrofitConfig.Builder config(String url, int read, int write, int connect) {
        return new RetrofitConfig.Builder().setUrl(url).setReadTime(read).setWriteTime(write).setConnectTime(connect);
    }

    private static void assertRefused(String message, RetrofitConfig.Builder config) {
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> RetrofitServiceManager.getInstance().init(config.builder()));
        assertEquals(message, refused.getMessage());
    }
}
