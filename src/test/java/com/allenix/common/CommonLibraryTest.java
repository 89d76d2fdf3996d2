/*
 * Checks the common library's dialogs, Retrofit set-up and disposable bookkeeping under
 * Robolectric. The dialog tests click the real views and record which callback ran. The network
 * tests stand up a LoopbackServer or a TLS socket on a free loopback port, call
 * RetrofitServiceManager.getInstance().init with a config, and then create a service from EchoApi.
 * The manager is reached through getInstance() in every test, so each network test calls init
 * before create, and the refusal tests expect init itself to throw with a fixed message. The
 * config helper fills in the URL and the three timeouts, leaving Gson mode, interceptors and
 * certificate to each test.
 */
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

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Interceptor;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets a fresh, resumed
     * activity.
     */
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
        TextView bottom = dialog.findViewById(R.id.bottomTv);
        assertEquals("Got it", bottom.getText().toString());
        // The callback both records and dismisses, so one click gives exactly one recorded call
        // and a closed dialog.
        bottom.performClick();

        assertEquals(Collections.singletonList("enter"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doubleDialogTapsReachTheirOwnCallbacks() {
        List<String> calls = new ArrayList<>();
        // A null left text falls back to the library's common_dialog_cancel string, as the first
        // assertion below checks.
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

        TextView left = dialog.findViewById(R.id.leftTv);
        TextView right = dialog.findViewById(R.id.rightTv);
        assertEquals(activity.getString(R.string.common_dialog_cancel), left.getText().toString());
        assertEquals("Allow", right.getText().toString());
        // Right is tapped before left, so the recorded order proves each view calls its own
        // callback rather than the first one registered.
        right.performClick();
        left.performClick();

        assertEquals(java.util.Arrays.asList("right", "left"), calls);
    }

    @Test
    public void gsonCallIsMadeOnIoAndDeliveredOnMainThread() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            AtomicReference<Thread> requestThread = new AtomicReference<>();
            // Records the thread that OkHttp runs the interceptor chain on, which is the thread
            // making the request.
            Interceptor recordThread = chain -> {
                requestThread.set(Thread.currentThread());
                return chain.proceed(chain.request());
            };
            RetrofitServiceManager.getInstance().init(config(server.url(), 5, 5, 5).setGson(true)
                    .setInterceptor(new Interceptor[] {recordThread}).builder());
            EchoApi.GsonService service = RetrofitServiceManager.getInstance().create(EchoApi.GsonService.class);

            AtomicReference<Object> answer = new AtomicReference<>();
            AtomicReference<Thread> deliveredOn = new AtomicReference<>();
            // One reference takes either the Echo or the error, so the wait loop ends on both
            // outcomes, and a failure surfaces at the cast below.
            new BaseLoader().observe(service.greet(Collections.singletonMap("name", "Dara")))
                    .subscribe(echo -> {
                        deliveredOn.set(Thread.currentThread());
                        answer.set(echo);
                    }, answer::set);
            long deadline = System.currentTimeMillis() + 10_000;
            while (answer.get() == null && System.currentTimeMillis() < deadline) {
                // Delivery goes through the main looper, which Robolectric runs only when idled,
                // so the loop must pump the looper as well as wait.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            EchoApi.Echo echo = (EchoApi.Echo) answer.get();
            assertEquals("/user/greet", echo.path);
            assertEquals("{\"name\":\"Dara\"}", echo.body);
            // Pins delivery to the main thread and the request to some other thread, without
            // naming which one.
            assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
            assertNotEquals(Looper.getMainLooper().getThread(), requestThread.get());
        }
    }

    @Test
    public void stringCallSendsJsonTextAndReturnsTheBodyText() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            RetrofitServiceManager.getInstance().init(config(server.url(), 5, 5, 5).builder());
            EchoApi.TextService service = RetrofitServiceManager.getInstance().create(EchoApi.TextService.class);

            // execute() is synchronous, and the echo the server returns comes back untouched as
            // the body text.
            String answer = service.send("{\"phone\":\"0123\"}").execute().body();

            // The String body is sent as written, not re-encoded as a JSON string, under an
            // application/json content type. It appears escaped here only because the echo nests
            // it inside its own JSON.
            assertEquals("{\"method\":\"POST\",\"path\":\"/user/text\","
                    + "\"contentType\":\"application/json; charset=UTF-8\",\"body\":\"{\\\"phone\\\":\\\"0123\\\"}\"}",
                    answer);
            // The Observable form of the same call yields the same text.
            assertEquals(answer, service.sendLater("{\"phone\":\"0123\"}").blockingFirst());
            // Only String bodies are this mode's; a model type finds no converter.
            assertThrows(IllegalArgumentException.class,
                    () -> service.greet(Collections.singletonMap("name", "Dara")));
        }
    }

    @Test
    public void certificateFromConfigLetsAnHttpsCallThrough() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        // The keytool of the running JDK makes the key and the certificate, so the test brings no
        // files of its own.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        String store = new File(dir, "server.p12").getPath();
        String pem = new File(dir, "server.pem").getPath();
        run(keytool, "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store,
                "-storepass", "secret123");
        run(keytool, "-exportcert", "-rfc", "-alias", "s", "-keystore", store, "-storepass", "secret123", "-file", pem);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret123".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret123".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its certificate and checks none from
        // the client.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, and a backlog of 1 is enough for two calls made one after the
        // other.
        try (ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                // Answers each of the two calls with the request line and body it read.
                for (int call = 0; call < 2; call++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        String request = in.readLine();
                        int length = 0;
                        // Headers end at the blank line. "content-length:" is 15 characters long,
                        // so substring(15) leaves the number; for example, Content-Length: 12 for
                        // {"tls":true} gives 12.
                        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                            if (header.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(header.substring(15).trim());
                            }
                        }
                        char[] body = new char[length];
                        // read may return fewer chars than asked for, so it loops until all length
                        // chars are in.
                        for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) > 0; ) {
                            read += n;
                        }
                        // For the first call this is POST /user/text HTTP/1.1, a space, and then
                        // the JSON body: the exact text the assertion expects.
                        byte[] answer = (request + " " + new String(body)).getBytes("UTF-8");
                        // Connection: close and an exact Content-Length let the client read the
                        // whole answer without reusing the socket.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: "
                                + answer.length + "\r\n\r\n").getBytes("UTF-8"));
                        socket.getOutputStream().write(answer);
                    } catch (IOException ignored) {
                    }
                }
            });
            answering.start();
            // The certificate is self-signed, so the call can only succeed if the client trusts
            // the PEM passed here.
            RetrofitServiceManager.getInstance().init(config("https://127.0.0.1:" + server.getLocalPort() + "/", 5, 5, 5)
                    .setCertificateIs(new FileInputStream(pem)).builder());

            String answer = RetrofitServiceManager.getInstance().create(EchoApi.TextService.class)
                    .send("{\"tls\":true}").execute().body();

            assertEquals("POST /user/text HTTP/1.1 {\"tls\":true}", answer);
            // The certificate names 127.0.0.1, not localhost.
            RetrofitServiceManager.getInstance().init(config("https://localhost:" + server.getLocalPort() + "/", 5, 5, 5)
                    .setCertificateIs(new FileInputStream(pem)).builder());
            // The server's second accept takes this connection, and the client's hostname check
            // fails after the handshake. Whatever the server side meets on that connection is
            // swallowed by its catch, and the thread ends after this second round.
            assertThrows(SSLPeerUnverifiedException.class, () -> RetrofitServiceManager.getInstance()
                    .create(EchoApi.TextService.class).send("{\"tls\":true}").execute());
        }
    }

    @Test
    public void timeoutsOfZeroOrLessAreRefused() {
        // Port 1 is never contacted, because init must refuse the config before any request is
        // made.
        String url = "http://127.0.0.1:1/";
        // Each timeout is checked on its own, with the other two valid, and both zero and a
        // negative value are refused.
        assertRefused("请正确设置读取超时时间", config(url, 0, 5, 5));
        assertRefused("请正确设置写入超时时间", config(url, 5, -1, 5));
        assertRefused("请正确设置连接超时时间", config(url, 5, 5, 0));
    }

    @Test
    public void emptyBaseUrlOrUnreadableCertificateIsRefused() {
        // An empty base URL is refused with the message that asks for init() to be called.
        assertRefused("请初始化相应的内容调用init()", config("", 5, 5, 5));
        // An empty stream holds no certificate, so the certificate check refuses it.
        assertRefused("请正确设置证书", config("https://127.0.0.1:1/", 5, 5, 5)
                .setCertificateIs(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void disposablesAreCancelledOrRemovedByKey() {
        DisposableManager manager = DisposableManager.getInstance();
        // Disposables.empty() gives a fresh, undisposed Disposable whose state can be checked
        // afterwards.
        Disposable cancelled = Disposables.empty();
        Disposable removed = Disposables.empty();
        Disposable left = Disposables.empty();
        manager.addDisposable("cancelled", cancelled);
        manager.addDisposable("removed", removed);
        manager.addDisposable("left", left);

        manager.cancelDisposable("cancelled");
        // removeDisposable forgets the key without disposing it, unlike cancelDisposable.
        manager.removeDisposable("removed");
        assertTrue(cancelled.isDisposed());
        assertFalse(removed.isDisposed());
        assertFalse(left.isDisposed());

        // cancelAllDisposable reaches only the keys still registered, so the removed one survives.
        manager.cancelAllDisposable();
        assertTrue(left.isDisposed());
        assertFalse("a removed key is no longer the manager's", removed.isDisposed());
    }

    /**
     * Leaves Gson mode, interceptors and certificate unset, so the result is a String-mode config
     * unless a test adds more.
     */
    private static RetrofitConfig.Builder config(String url, int read, int write, int connect) {
        return new RetrofitConfig.Builder().setUrl(url).setReadTime(read).setWriteTime(write).setConnectTime(connect);
    }

    /**
     * Stderr is merged into stdout and both are discarded; only the exit code is checked, and
     * waitFor blocks until it must equal 0.
     */
    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /**
     * Expects init to throw a RuntimeException and compares its message exactly, so a different
     * failure type or wording fails the test.
     */
    private static void assertRefused(String message, RetrofitConfig.Builder config) {
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> RetrofitServiceManager.getInstance().init(config.builder()));
        assertEquals(message, refused.getMessage());
    }
}
