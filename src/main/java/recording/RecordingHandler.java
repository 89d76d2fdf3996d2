package recording;

import io.flutter.plugins.camera.CameraProperties;

import recorder.Recorder;

/**
 * Video recording feature of one camera, built with the Recorder it drives.
 */
public class RecordingHandler {
    public final CameraProperties camera;
    public final Recorder recorder;

    /**
     * Both fields are final and fixed when the handler is built.
     */
    public RecordingHandler(CameraProperties camera, Recorder recorder) {
        this.camera = camera;
        this.recorder = recorder;
    }
}
