package recorder;

import android.app.Activity;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.DartMessenger;

/**
 * Recorder of one camera, tied to the activity it records in and the messenger that reports to Dart.
 */
public class Recorder {
    /**
     * Final fields: a Recorder stays bound to one camera, activity and messenger.
     */
    public final CameraProperties camera;
    public final Activity activity;
    public final DartMessenger messenger;

    /**
     * Only stores the references; nothing is started or checked here.
     */
    public Recorder(CameraProperties camera, Activity activity, DartMessenger messenger) {
        this.camera = camera;
        this.activity = activity;
        this.messenger = messenger;
    }
}
