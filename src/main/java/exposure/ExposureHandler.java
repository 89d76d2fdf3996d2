/*
 * Keeps the given camera properties in a public final field, with no other behaviour.
 */
package exposure;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Exposure feature of one camera.
 */
public class ExposureHandler {
    public final CameraProperties camera;

    public ExposureHandler(CameraProperties camera) {
        this.camera = camera;
    }
}
