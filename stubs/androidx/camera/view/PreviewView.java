// Stand-in for CameraX's PreviewView: shows the bound camera's frame and hands it out with getBitmap().
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private Preview preview;

    private final Preview.SurfaceProvider surfaceProvider = requested -> {
        preview = requested;
        invalidate();
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * The frame on screen at the view's size, or null while no bound preview streams to this
     * view or the view has not been laid out.
     */
    public Bitmap getBitmap() {
        // No main-thread check here, while CameraX's getBitmap must run on the main thread.
        return preview == null ? null : preview.captureFrame(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = getBitmap();
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
            frame.recycle();
        }
    }
}
