package image;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Still image feature of one camera; the flag says whether it starts enabled.
 */
public class ImageHandler {
    public final CameraProperties camera;
    public final boolean initiallyEnabled;

    public ImageHandler(CameraProperties camera, boolean initiallyEnabled) {
        this.camera = camera;
        // Set only at construction; gives only whether the feature starts enabled.
        this.initiallyEnabled = initiallyEnabled;
    }
}
