package com.allenix.facelib.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenix.facelib.HuaweiSdkManager;
import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.camera.CameraSurfaceView;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.meta.DetectViewThemeTypeEnum;
import com.allenix.facelib.server.EkycBackendServer;
import com.allenix.facelib.utils.IntentUtil;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.view.ProgressView;
import com.allenix.facelib.view.RequestFailedDialog;
import com.allenix.facelib.view.TimeoutDialog;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.norderen.mycellcard.MainActivity;
import com.norderen.mycellcard.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The eKYC face flow. The liveness stand-in refuses every licence: one test follows that refusal, the others
 * begin behind the check with the stand-in's own test call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceLivenessFlowTest.OpenedCamera.class)
public class FaceLivenessFlowTest {
    /**
     * Tag of the SDK manager's log; the refusal test looks for its "getSDKStatus false" line.
     */
    private static final String EKYC_TAG = "com.norderen.nativeekyc.EKycManager";
    /**
     * Preview frame size used by every frame face() builds; the saved face image must come back
     * this wide.
     */
    private static final int W = 640;
    private static final int H = 480;

    /** The device camera: keeps the camera the screen opened, so the test can give it preview frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set on every open and reset in setUp, so a camera left from an earlier test cannot
         * satisfy startLiveness.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Recorded before it is returned, so feed() can push preview frames into the camera
            // the screen holds.
            return last = ShadowCamera.open();
        }

        @Implementation
        protected static Camera open(int id) {
            return last = ShadowCamera.open(id);
        }
    }

    private EkycBackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        server = new EkycBackendServer().start();
        System.setProperty("ekyc.url", server.getBaseUrl());
        // Cleared so the assertion in startLiveness proves this test's screen opened a camera.
        OpenedCamera.last = null;
        // A fresh process: no liveness screen open.
        HuaweiSdkManager.isStarted.set(false);
        // The manager is a shared instance, so the timeout and try count the timeout test sets
        // would otherwise carry into the other tests.
        LivingFaceManager.getInstance().setTimeoutMs(0);
        LivingFaceManager.getInstance().setDetectTimes(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ekyc.url");
        // The property is cleared first, so nothing in a later test is pointed at a stopped
        // server.
        server.stop();
    }

    @Test
    public void refusedLicenceOpensNoScreenAndTheLivenessScreenEndsWithTheInitError() {
        // As if a liveness screen had been opened before.
        HuaweiSdkManager.isStarted.set(true);
        main.findViewById(R.id.main_face).performClick();
        frame();

        // The click started the check; nothing was started from MainActivity or the application,
        // and the started flag is cleared.
        assertFalse(FaceAntispoofingSdk.getInstance().isInitializedSucceed());
        assertTrue(ShadowLog.getLogsForTag(EKYC_TAG).stream().anyMatch(l -> l.msg.equals("getSDKStatus false")));
        assertFalse(HuaweiSdkManager.isStarted.get());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A liveness screen opened anyway runs no session: a face gets no prompt, and the screen
        // ends with the init error.
        Activity intro = Robolectric.buildActivity(FaceLivelinessDetectionPreActivity.class).setup().get();
        HuaweiSdkManager.getInstance().startSdk(intro, "0");
        FaceAntispoofingActivity screen = startLiveness(next(intro));
        feed(face(false));
        assertTrue(ShadowLog.getLogsForTag("AntispoofingActivity").isEmpty());
        // One second of clock lets the screen's init-error path run and finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        Intent error = next(screen);
        assertEquals("sdk init error", error.getStringExtra("errorMessage"));
        Activity result = start(error, FaceResultActivity.class);

        // Closes the intro and result screens that are still open.
        LivingFaceManager.getInstance().closePbSdk();
        assertTrue(intro.isFinishing());
        assertTrue(result.isFinishing());

        // Still waiting for the camera permission, the screen ends the same way.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity waiting = Robolectric.buildActivity(FaceAntispoofingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("sdk init error", next(waiting).getStringExtra("errorMessage"));
    }

    @Test
    public void livenessBehindTheCheckReachesTheHostCallback() throws Exception {
        main.findViewById(R.id.main_face).performClick();
        frame();
        // Accepted only after the click, so the check the click started is still refused and this
        // test starts from the intro screen itself.
        FaceAntispoofingSdk.getInstance().setLicenceAcceptedForTest();
        // What the check after a granted licence stores before it opens the intro screen.
        SharedPreferencesUtils.setParam(main, "way", "EKYC");
        Activity intro = Robolectric.buildActivity(FaceLivelinessDetectionPreActivity.class).setup().get();
        assertSame(FaceSdkUIConfig.getInstance().getFaceIntroduceView(),
                ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0));
        intro.findViewById(R.id.commonNext).performClick();
        Intent liveness = next(intro);
        assertEquals(FaceAntispoofingActivity.class.getName(), liveness.getComponent().getClassName());
        // The server's check turns the switch-camera button on for this flow.
        assertEquals("1", liveness.getStringExtra("cameraFlip"));

        FaceAntispoofingActivity screen = startLiveness(liveness);
        TextView prompt = screen.findViewById(R.id.detection_type);
        assertEquals(screen.getString(R.string.face_label_please_blink_slowly), prompt.getText().toString());
        // The cover, its progress ring and the action circle draw.
        View root = screen.getWindow().getDecorView();
        // Draws the whole window into a bitmap of its own size; a failing draw throws here.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // A ring made by the layout constructor sets up and draws as well.
        ProgressView ring = new ProgressView(screen, null);
        // Centre 320,240 and radius 100 inside a 640x480 bitmap.
        ring.initDrawable(W / 2, H / 2, 100);
        ring.setTheme(DetectViewThemeTypeEnum.THEME_LIGHT, null);
        ring.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
        // A face held still for three frames, then it moves: the blink is seen.
        byte[] still = face(false);
        // Three identical frames and then one with the oval moved 120 px; the log line asserted
        // next reports the blink step 1 of 1.
        for (int i = 0; i < 3; i++) {
            feed(still);
        }
        feed(face(true));
        assertTrue(ShadowLog.getLogsForTag("AntispoofingActivity").stream()
                .anyMatch(l -> l.msg.equals("faceAntispoofingResultListener onDetecting=1/1 blink your eyes")));
        assertTrue(screen.isFinishing());
        Bitmap faceImage = decode(IntentUtil.getInstance().getBase64Img());
        assertEquals(W, faceImage.getWidth());

        // Then the document: ID card, photo, confirm, and the server's answers.
        Activity document = start(next(screen), FaceTakePhotoPreActivity.class);
        document.findViewById(R.id.certificationID).performClick();
        Activity camera = start(next(document), FaceTakePhotoActivity.class);
        camera.findViewById(R.id.certificationCapture).performClick();
        Activity preview = start(next(camera), FaceShowPhotoActivity.class);
        preview.findViewById(R.id.cerPreviewNext).performClick();
        TextView result = main.findViewById(R.id.main_result);
        String before = result.getText().toString();
        start(next(preview), FacePleaseWaitActivity.class);
        // At most 200 rounds of one frame plus 25 ms sleep, about 5 s, for the background requests
        // to answer.
        waitFor(() -> !result.getText().toString().equals(before), 200);

        String text = result.getText().toString();
        // MainActivity shows "code json", so the JSON starts at index 2 after "1 ".
        assertTrue(text, text.startsWith("1 "));
        JSONObject answer = new JSONObject(text.substring(2));
        assertEquals(text, "0", answer.getString("status"));
        JSONObject data = new JSONObject(answer.getString("data"));
        // The face the session took, saved by the flow (Robolectric's MediaStore gives the base64
        // copies a blank picture of its own, so only that they are images is checked there).
        assertEquals(W, BitmapFactory.decodeFile(data.getString("livenessImageUrl")).getWidth());
        decode(data.getString("livenessImageUrlBase64"));
        decode(data.getString("cerRecognitioImageUrlBase64"));
        assertTrue(data.has("similarity"));
        // The flow closed its screens.
        assertTrue(intro.isFinishing());
        assertTrue(document.isFinishing());
    }

    @Test
    public void timeOutOffersTryAgainAndUsedTriesFailTheDetection() {
        // The clock is advanced by exactly this 250 ms to reach each timeout.
        LivingFaceManager.getInstance().setTimeoutMs(250);
        LivingFaceManager.getInstance().setDetectTimes(2);
        main.findViewById(R.id.main_face).performClick();
        frame();
        FaceAntispoofingSdk.getInstance().setLicenceAcceptedForTest();
        HuaweiSdkManager.getInstance().startSdk(main, "0");
        FaceAntispoofingActivity screen = startLiveness(next(main));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout instanceof TimeoutDialog);
        timeout.findViewById(R.id.retry_btn).performClick();
        frame();
        // The new session times out in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof TimeoutDialog);
        // Each timeout shows a new dialog, not the first one again.
        assertNotSame(timeout, again);
        // The second retry uses the last of the 2 tries, so a failure dialog follows instead of a
        // new session.
        again.findViewById(R.id.retry_btn).performClick();
        frame();
        // Both tries used: the detection fails.
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof RequestFailedDialog);
        failed.findViewById(R.id.exit_btn).performClick();
        frame();
        Intent resultScreen = next(screen);
        assertEquals(FaceResultActivity.class.getName(), resultScreen.getComponent().getClassName());
        assertEquals("liveness not seen in 2 tries", resultScreen.getStringExtra("errorMessage"));
    }

    private FaceAntispoofingActivity startLiveness(Intent intent) {
        FaceAntispoofingActivity screen = start(intent, FaceAntispoofingActivity.class);
        // The device creates the preview surface; the screen then opens the camera.
        CameraSurfaceView surface = screen.findViewById(R.id.face_view);
        // Each callback registered on the fake holder is called by hand with the view's holder,
        // which makes the screen open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        frame();
        assertNotNull("no camera opened", OpenedCamera.last);
        return screen;
    }

    private static void feed(byte[] nv21) {
        ShadowCamera camera = shadowOf(OpenedCamera.last);
        // The frame is handed to the preview callback the screen registered, then one frame lets
        // its results post.
        camera.invokePreviewCallback(nv21);
        frame();
    }

    /** A lit face: a bright oval on a darker background, a little to the side when moved. */
    private static byte[] face(boolean moved) {
        // NV21 layout: W*H luma bytes, then W*H/2 interleaved chroma; 307200 + 153600 = 460800
        // bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Moved puts the centre at x = 440 instead of 320.
        int cx = moved ? W / 2 + 120 : W / 2;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Ellipse with radii 140 by 190 px: luma 190 inside, 70 outside.
                double dx = (x - cx) / 140.0;
                double dy = (y - H / 2) / 190.0;
                nv21[y * W + x] = (byte) (dx * dx + dy * dy <= 1 ? 190 : 70);
            }
        }
        // Chroma 128 adds no colour, so the frame is a grey picture.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("not an image", bitmap);
        return bitmap;
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // The intent must target the expected class before it is built into a screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return activity;
    }

    /** The next screen the activity opened, waiting for the server's answers one display frame at a time. */
    private static Intent next(Activity from) {
        // One-element array so the lambda can hand the found intent out.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null, 200);
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), found[0]);
        return found[0];
    }

    private static void waitFor(BooleanSupplier done, int rounds) {
        // Stops as soon as done is true; an interrupt keeps the flag set and ends the wait early.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            frame();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One display frame (layout, drawing, animations), then what is due. */
    private static void frame() {
        // Advances the main looper by one choreographer frame delay.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }
}
