/*
 * Drives the document (SingleOCR) capture flow under Robolectric against a local
 * EkycBackendServer, whose address is put into the ekyc.url system property. Each test taps from
 * MainActivity's document button through the choice, camera and preview screens. The requests run
 * on background threads, so the test alternates 50 ms idles of the main looper with short real
 * sleeps. Each new activity is taken from the application's queue of started activities and built
 * by hand. The host's answer is read back from MainActivity's result view. Tests cover success for
 * both document types, retake, server refusal, server down with retry, missing credentials, a null
 * preset type and the resend for an automatic photo.
 */
package com.norderen.mycellcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.SDKEnvironment;
import com.allenix.facelib.face.FacePleaseWaitActivity;
import com.allenix.facelib.face.FaceResultActivity;
import com.allenix.facelib.face.FaceShowPhotoActivity;
import com.allenix.facelib.face.FaceTakePhotoActivity;
import com.allenix.facelib.face.FaceTakePhotoPreActivity;
import com.allenix.facelib.face.NetWorkActivity;
import com.allenix.facelib.server.EkycBackendServer;
import com.allenix.facelib.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The document (SingleOCR) flow from MainActivity's document button, against the eKYC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EkycDocumentFlowTest {

    /**
     * Started before each test and stopped after it; some tests stop it early to make requests
     * fail.
     */
    private EkycBackendServer server;
    private MainActivity main;
    /** The camera screen stays open under the preview. */
    private Activity camera;

    @Before
    public void startApp() throws Exception {
        // Both permissions are granted up front, so no permission request stops the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        server = new EkycBackendServer().start();
        // The property is set before MainActivity is built and is cleared in stopServer, so it
        // does not leak into other test classes.
        System.setProperty("ekyc.url", server.getBaseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("ekyc.url");
        server.stop();
    }

    @Test
    public void idCardAndPassportComeBackWithTheServersOcrAndTheImage() throws Exception {
        // Each pair holds the result code expected from the callback and the documentType the
        // server should report.
        String[][] choices = {{"1", "idCard"}, {"2", "passport"}};
        // toPreview clears the result view every round, so awaitResult does not read the previous
        // document's answer.
        for (String[] choice : choices) {
            int button = choice[0].equals("1") ? R.id.certificationID : R.id.certificationPassport;
            Activity wait = clickTo(toPreview(button), R.id.cerPreviewNext, FacePleaseWaitActivity.class);
            String[] result = awaitResult();
            assertEquals(choice[0], result[0]);
            JSONObject answer = new JSONObject(result[1]);
            assertEquals("0", answer.getString("status"));
            JSONObject data = new JSONObject(answer.getString("data"));
            assertEquals(choice[1], data.getString("documentType"));
            // Only the length of the digest is checked, not its value.
            assertEquals(64, data.getString("imageDigest").length());
            byte[] jpeg = Base64.decode(data.getString("cerRecognitioImageUrlBase64"), Base64.DEFAULT);
            // A JPEG file begins with the start-of-image marker FF D8.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            // The wait screen closes once the answer has been delivered.
            assertTrue(wait.isFinishing());
        }
    }

    @Test
    public void tryAgainRetakesAndAServerRefusalShowsTheResultScreenWhoseAbortAnswers() throws Exception {
        Activity preview = toPreview(R.id.certificationID);
        // Try again closes only the preview; the camera screen below stays open, so a second
        // capture leads straight to a new preview.
        preview.findViewById(R.id.cerPreviewTryAgain).performClick();
        assertTrue(preview.isFinishing());
        assertFalse(camera.isFinishing());
        preview = clickTo(camera, R.id.certificationCapture, FaceShowPhotoActivity.class);

        // The server refuses a request that comes without the SDK's public key.
        String key = LivingFaceManager.getInstance().getPublicKey();
        // An empty key makes the server refuse the request. The key is restored in finally because
        // the LivingFaceManager singleton outlives this test.
        LivingFaceManager.getInstance().setPublicKey("");
        try {
            Activity wait = clickTo(preview, R.id.cerPreviewNext, FacePleaseWaitActivity.class);
            Activity failed = awaitScreen(FaceResultActivity.class);
            // The result screen shows the server's error code as its tip.
            assertEquals(EkycBackendServer.CODE_NO_CREDENTIALS,
                    ((TextView) failed.findViewById(R.id.resultErrorTip)).getText().toString());
            // Abort gives the host code 1 with status 1 and closes the wait, camera and result
            // screens.
            failed.findViewById(R.id.resultAbort).performClick();
            String[] result = awaitResult();
            assertEquals("1", result[0]);
            assertEquals("1", new JSONObject(result[1]).getString("status"));
            assertTrue(wait.isFinishing() && camera.isFinishing() && failed.isFinishing());
        } finally {
            LivingFaceManager.getInstance().setPublicKey(key);
        }
    }

    @Test
    public void serverDownShowsTheNetworkScreenWhoseRetryRetriesAndAbortAnswers() throws Exception {
        Activity preview = toPreview(R.id.certificationPassport);
        // The server is stopped only after the preview is reached, so the capture steps still work
        // and only the upload fails.
        server.stop();
        Activity wait = clickTo(preview, R.id.cerPreviewNext, FacePleaseWaitActivity.class);
        Activity network = awaitScreen(NetWorkActivity.class);
        network.findViewById(R.id.networkTryAgain).performClick();
        // Retry sets result code 3. Robolectric does not pass results on by itself, so the test
        // hands the result to the wait screen, which tries again and, with the server still down,
        // opens a new network screen.
        assertEquals(3, shadowOf(network).getResultCode());
        shadowOf(wait).receiveResult(network.getIntent(), 3, shadowOf(network).getResultIntent());
        network = awaitScreen(NetWorkActivity.class);
        assertEquals("2", network.getIntent().getStringExtra("source"));

        network.findViewById(R.id.networkAbort).performClick();
        String[] result = awaitResult();
        // Abort on the network screen gives the host code 2 with status 2.
        assertEquals("2", result[0]);
        assertEquals("2", new JSONObject(result[1]).getString("status"));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void anEmptyPublicKeyOrLicenceIsLoggedAndOpensNothing() {
        List<String> answers = new ArrayList<>();
        LivingFaceManager manager = LivingFaceManager.getInstance();
        // The first init has an empty public key and the second an empty licence; each startSdk
        // should only log, and in that order.
        manager.init(main, "licence", "", SDKEnvironment.PROD);
        manager.startSdk(main, RREKYCSDKDetectionType.SingleOCR, answers::add);
        manager.init(main, "", "key", SDKEnvironment.PROD);
        manager.startSdk(main, RREKYCSDKDetectionType.SingleOCR, answers::add);
        // 40 × 50 ms gives 2 s of looper time, enough for any queued work to have run before the
        // checks.
        idle(40);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ParamError")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("The request failed. The public key is missing.",
                "The request failed. The license is missing."), logged);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aHostThatSetNoTypeGetsTheScreenOfTheTypeItStarts() throws Exception {
        // With no preset type, the type passed to startSdk alone decides which screen opens.
        LivingFaceManager.getInstance().setRREKYCSDKDetectionType(null);
        LivingFaceManager.getInstance().startSdk(main, RREKYCSDKDetectionType.SingleOCR, answer -> { });
        awaitScreen(FaceTakePhotoPreActivity.class);
    }

    @Test
    public void anAutomaticPhotoTheServerCannotReadIsResentOnceAsTypeZero() throws Exception {
        Activity preview = toPreview(R.id.certificationID);
        // Stopping the server leaves the flow waiting on the network screen, so failure can then
        // be called by hand with the flag set.
        server.stop();
        FacePleaseWaitActivity wait = (FacePleaseWaitActivity) clickTo(preview, R.id.cerPreviewNext,
                FacePleaseWaitActivity.class);
        awaitScreen(NetWorkActivity.class);
        SharedPreferencesUtils.setParam(wait, "automaticIdentification", "1");

        // The first failure with this code opens no screen; only the second opens
        // FaceResultActivity carrying the code.
        wait.failure("EKYCS-02004011");
        assertNull(shadowOf(wait).getNextStartedActivity());
        wait.failure("EKYCS-02004011");
        Intent error = shadowOf(wait).getNextStartedActivity();
        assertEquals(FaceResultActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("EKYCS-02004011", error.getStringExtra("errorMessage"));
    }

    /** MainActivity's document button, the given choice and a photo: the preview screen. */
    private Activity toPreview(int choice) throws Exception {
        ((TextView) main.findViewById(R.id.main_result)).setText("");
        main.findViewById(R.id.main_document).performClick();
        Activity pre = awaitScreen(FaceTakePhotoPreActivity.class);
        // Kept in the field so tests can check or tap the camera screen after the preview has
        // opened.
        camera = clickTo(pre, choice, FaceTakePhotoActivity.class);
        return clickTo(camera, R.id.certificationCapture, FaceShowPhotoActivity.class);
    }

    private Activity clickTo(Activity on, int button, Class<? extends Activity> next) throws Exception {
        // Idling 10 × 50 ms = 500 ms first keeps this tap from being merged with the previous one.
        idle(10);
        on.findViewById(button).performClick();
        return awaitScreen(next);
    }

    /** Waits for the next screen the flow starts (requests run on background threads) and opens it. */
    private static Activity awaitScreen(Class<? extends Activity> expected) throws Exception {
        // 400 rounds give up to 20 s of looper time and at least 10 s of real sleep. The first
        // activity started must be the expected one; any other activity fails the test rather than
        // being skipped.
        for (int i = 0; i < 400; i++) {
            idle(1);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                assertEquals(expected.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(expected, started).setup().get();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen opened, expected " + expected.getSimpleName());
    }

    /** The code and JSON the callback gave MainActivity, which shows them as "code json". */
    private String[] awaitResult() throws Exception {
        TextView view = main.findViewById(R.id.main_result);
        // This waits until the view is not empty, which only works because toPreview emptied it
        // before the flow began.
        for (int i = 0; i < 400 && view.getText().length() == 0; i++) {
            idle(1);
            Thread.sleep(25);
        }
        String text = view.getText().toString();
        // The text is split at the first space only, because the JSON can contain spaces: "1
        // {...}" gives "1" and "{...}".
        int space = text.indexOf(' ');
        assertTrue("no result: " + text, space > 0);
        return new String[]{text.substring(0, space), text.substring(space + 1)};
    }

    /** Lets the main thread run for times x 50 ms of the clock (taps closer than 500 ms count once). */
    private static void idle(int times) {
        for (int i = 0; i < times; i++) {
            // Each round moves the main looper's clock on by 50 ms and runs whatever tasks have
            // become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
