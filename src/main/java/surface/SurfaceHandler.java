package surface;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Output surface feature of one camera.
 */
public class SurfaceHandler {
    public final CameraProperties camera;

    public SurfaceHandler(CameraProperties camera) {
        // The camera is final and held for this handler's whole lifetime.
        this.camera = camera;
    }
}
