package zoom;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Zoom feature of one camera.
 */
public class ZoomHandler {
    /**
     * Public and final, so callers and tests read the camera without a getter.
     */
    public final CameraProperties camera;

    public ZoomHandler(CameraProperties camera) {
        this.camera = camera;
    }
}
