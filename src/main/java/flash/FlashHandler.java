package flash;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Flash feature of one camera.
 */
public class FlashHandler {
    public final CameraProperties camera;

    public FlashHandler(CameraProperties camera) {
        // The camera reference is final and is set only here.
        this.camera = camera;
    }
}
