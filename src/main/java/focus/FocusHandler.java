package focus;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Focus feature of one camera.
 */
public class FocusHandler {
    public final CameraProperties camera;

    public FocusHandler(CameraProperties camera) {
        // The camera reference is final and is set only here.
        this.camera = camera;
    }
}
