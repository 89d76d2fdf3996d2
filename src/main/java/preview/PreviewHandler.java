package preview;

import io.flutter.plugins.camera.CameraProperties;

import recorder.Recorder;

/**
 * Preview feature of one camera, built with the Recorder whose output it follows.
 */
public class PreviewHandler {
    public final CameraProperties camera;
    public final Recorder recorder;

    /**
     * Both are kept as given; the preview follows this recorder's output.
     */
    public PreviewHandler(CameraProperties camera, Recorder recorder) {
        this.camera = camera;
        this.recorder = recorder;
    }
}
