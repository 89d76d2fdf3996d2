/*
 * Holds the camera properties that the auto-focus feature reads, fixed at construction.
 */
package autofocus;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Auto-focus feature of one camera.
 */
public class AutoFocusHandler {
    public final CameraProperties camera;

    public AutoFocusHandler(CameraProperties camera) {
        this.camera = camera;
    }
}
