// Stand-in for CameraX's UseCase: a use case bound to a camera sees that camera's frames.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * There is no camera hardware behind this stand-in: a bound camera sees a plain scene (a light
 * card on a grey table), drawn at the size asked for.
 */
public abstract class UseCase {
    private CameraSelector camera;

    /** Called by the camera provider when this use case is bound (camera) or unbound (null). */
    public void setCamera(CameraSelector camera) {
        this.camera = camera;
    }

    /**
     * The camera's current frame, or null when this use case is not bound or the size is empty.
     */
    public Bitmap captureFrame(int width, int height) {
        if (camera == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(96, 96, 96));
        Paint card = new Paint(Paint.ANTI_ALIAS_FLAG);
        card.setColor(Color.rgb(236, 236, 228));
        canvas.drawRoundRect(width * 0.15f, height * 0.25f, width * 0.85f, height * 0.75f,
                width * 0.02f, width * 0.02f, card);
        return frame;
    }
}
