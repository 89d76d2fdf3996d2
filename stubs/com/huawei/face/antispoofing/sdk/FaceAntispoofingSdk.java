// Stand-in for the vendor face-liveness SDK: the licence check always refuses, and without an accepted licence no
// session runs. Only tests call setLicenceAcceptedForTest, to begin behind the check; a session then works on the NV21
// camera frames it is given.
package com.huawei.face.antispoofing.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.huawei.face.antispoofing.exception.ValidateException;
import com.huawei.face.antispoofing.listener.FaceAntispoofingResultListener;
import com.huawei.face.antispoofing.listener.InitResultListener;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;

import java.io.ByteArrayOutputStream;

/**
 * A session asks for each configured action in turn. Frames too dark, too bright or without
 * contrast (no face) are reported through onDetecting and not counted. An action is seen when,
 * after the face has been held still for a few frames, the picture moves. After the last action
 * the first still frame is the face image. A session that runs past its time limit reports a
 * time-out; restarting more often than the allowed detect times fails the detection.
 */
public final class FaceAntispoofingSdk {
    public static final int CODE_OK = 0;
    public static final int CODE_TOO_DARK = 1;
    public static final int CODE_TOO_BRIGHT = 2;
    public static final int CODE_NO_FACE = 3;
    /** ValidateException code: startNewSession was given no listener. */
    public static final int CODE_NO_LISTENER = 1001;

    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final int GRID = 16;
    private static final int MIN_LUMA = 40;
    private static final int MAX_LUMA = 220;
    private static final int MIN_CONTRAST = 6;
    private static final int MOTION = 12;
    private static final int STILL_FRAMES = 3;

    private static final FaceAntispoofingSdk INSTANCE = new FaceAntispoofingSdk();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = this::onTimeout;

    private volatile boolean initialized;
    private int detectTimes;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private DetectTypeEnum[] detectTypes = {DetectTypeEnum.blink_eye};

    private FaceAntispoofingResultListener listener;
    private volatile int session;
    private boolean running;
    private int attempts;
    private int typeIndex;
    private int[] reference;
    private int stillFrames;
    private byte[] faceFrame;
    private int faceWidth;
    private int faceHeight;
    private int lastCode = -1;
    private String lastMsg;

    private FaceAntispoofingSdk() {
    }

    public static FaceAntispoofingSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the detect times (0: no limit) and the time limit per try (0: 30 s), then checks the
     * licence and reports the outcome on the main thread.
     */
    public void init(Context context, String licence, int detectTimes, int timeoutMs, InitResultListener callback) {
        this.detectTimes = Math.max(0, detectTimes);
        this.timeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
        initialized = verifyLicence(licence);
        final boolean success = initialized;
        if (callback != null) {
            main().post(() -> callback.onInitResult(success, success ? "success" : "licence refused"));
        }
    }

    /**
     * There is no licence service behind this stand-in, so no licence is ever accepted.
     */
    private boolean verifyLicence(String licence) {
        return false;
    }

    /**
     * Only tests call this: it leaves the state that an accepted licence would, so that a test begins behind the
     * licence check. The check itself still refuses every key, and the next init refuses again.
     */
    public void setLicenceAcceptedForTest() {
        initialized = true;
    }

    public boolean isInitializedSucceed() {
        return initialized;
    }

    /**
     * The actions a session asks for, in order. Empty or null keeps blink_eye.
     */
    public synchronized void setDetectTypes(DetectTypeEnum... types) {
        detectTypes = types == null || types.length == 0 ? new DetectTypeEnum[]{DetectTypeEnum.blink_eye} : types.clone();
    }

    /**
     * Starts asking for the actions, unless no licence has been accepted: then no session runs.
     */
    public synchronized void startNewSession(FaceAntispoofingResultListener resultListener) throws ValidateException {
        if (resultListener == null) {
            throw new ValidateException(CODE_NO_LISTENER, "no result listener");
        }
        if (!initialized) {
            return;
        }
        listener = resultListener;
        attempts = 0;
        faceFrame = null;
        begin();
    }

    /**
     * Tries again with the same listener, or fails the detection once the detect times are used.
     */
    public synchronized void restartSession() {
        if (listener == null || !initialized) {
            return;
        }
        if (detectTimes > 0 && attempts >= detectTimes) {
            stop();
            post(l -> l.onDetectFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorDetectFailed,
                    "liveness not seen in " + attempts + " tries")));
            return;
        }
        begin();
    }

    public synchronized void stopSession() {
        stop();
        session++;
        listener = null;
    }

    /**
     * One NV21 preview frame. Frames outside a running session, or without an accepted licence, are ignored.
     */
    public synchronized void onDetect(byte[] data, int width, int height) {
        if (!running || !initialized || data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return;
        }
        int[] grid = lumaGrid(data, width, height);
        int mean = 0;
        for (int v : grid) {
            mean += v;
        }
        mean /= grid.length;
        int spread = 0;
        for (int v : grid) {
            spread += Math.abs(v - mean);
        }
        spread /= grid.length;
        if (mean < MIN_LUMA) {
            report(CODE_TOO_DARK, "Too dark, find more light");
            return;
        }
        if (mean > MAX_LUMA) {
            report(CODE_TOO_BRIGHT, "Too bright, avoid direct light");
            return;
        }
        if (spread < MIN_CONTRAST) {
            report(CODE_NO_FACE, "No face found, look at the camera");
            return;
        }
        if (reference == null || (stillFrames < STILL_FRAMES && difference(grid, reference) >= MOTION)) {
            // A new still position starts here.
            reference = grid;
            stillFrames = 1;
            report(CODE_OK, "Hold still");
            return;
        }
        if (stillFrames < STILL_FRAMES) {
            stillFrames++;
            if (stillFrames == STILL_FRAMES) {
                if (faceFrame == null) {
                    faceFrame = data.clone();
                    faceWidth = width;
                    faceHeight = height;
                }
                report(CODE_OK, (typeIndex + 1) + "/" + detectTypes.length + " " + detectTypes[typeIndex].getDesc());
            }
            return;
        }
        if (difference(grid, reference) < MOTION) {
            return;
        }
        typeIndex++;
        reference = null;
        stillFrames = 0;
        if (typeIndex < detectTypes.length) {
            final DetectTypeEnum next = detectTypes[typeIndex];
            post(l -> l.onDetectChange(next));
            return;
        }
        complete();
    }

    private void begin() {
        main().removeCallbacks(timeoutRunnable);
        session++;
        attempts++;
        running = true;
        typeIndex = 0;
        reference = null;
        stillFrames = 0;
        lastCode = -1;
        lastMsg = null;
        final DetectTypeEnum first = detectTypes[0];
        post(l -> l.onDetectChange(first));
        main().postDelayed(timeoutRunnable, timeoutMs);
    }

    private void stop() {
        running = false;
        main().removeCallbacks(timeoutRunnable);
    }

    private synchronized void onTimeout() {
        if (!running) {
            return;
        }
        running = false;
        post(FaceAntispoofingResultListener::onDetectTimeOut);
    }

    private void complete() {
        stop();
        post(l -> l.onDetectLocalFinish(DetectResult.success(null)));
        final DetectResult<String> result;
        String face = encodeJpegBase64(faceFrame, faceWidth, faceHeight);
        if (face != null) {
            result = DetectResult.success(face);
        } else {
            result = DetectResult.failed(DetectErrorEnum.VerifyErrorDetectFailed, "face image could not be encoded");
        }
        post(l -> l.onDetectFinish(result));
    }

    private void report(int code, String msg) {
        if (code == lastCode && msg.equals(lastMsg)) {
            return;
        }
        lastCode = code;
        lastMsg = msg;
        post(l -> l.onDetecting(code, msg));
    }

    private interface Call {
        void on(FaceAntispoofingResultListener l);
    }

    /** Delivers on the main thread, unless the session has been stopped or restarted since. */
    private void post(Call call) {
        final FaceAntispoofingResultListener target = listener;
        final int id = session;
        if (target != null) {
            main().post(() -> {
                if (id == session) {
                    call.on(target);
                }
            });
        }
    }

    /** The main thread's handler (made again if the main looper has been replaced, as between test runs). */
    private synchronized Handler main() {
        if (mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Mean luma of GRID x GRID cells of the frame's Y plane. */
    private static int[] lumaGrid(byte[] nv21, int width, int height) {
        int[] grid = new int[GRID * GRID];
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = gx * width / GRID;
                int x1 = Math.max(x0 + 1, (gx + 1) * width / GRID);
                int y0 = gy * height / GRID;
                int y1 = Math.max(y0 + 1, (gy + 1) * height / GRID);
                long sum = 0;
                int n = 0;
                for (int y = y0; y < y1 && y < height; y += 2) {
                    for (int x = x0; x < x1 && x < width; x += 2) {
                        sum += nv21[y * width + x] & 0xFF;
                        n++;
                    }
                }
                grid[gy * GRID + gx] = n == 0 ? 0 : (int) (sum / n);
            }
        }
        return grid;
    }

    private static int difference(int[] a, int[] b) {
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return sum / a.length;
    }

    private static String encodeJpegBase64(byte[] nv21, int width, int height) {
        if (nv21 == null) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = Math.max(0, (nv21[y * width + x] & 0xFF) - 16);
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                int r = clamp((1192 * lum + 1634 * v) >> 10);
                int g = clamp((1192 * lum - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * lum + 2066 * u) >> 10);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        if (!written || out.size() == 0) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}
