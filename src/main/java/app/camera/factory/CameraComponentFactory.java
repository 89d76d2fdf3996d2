/*
 * Declares how the camera plugin builds its parts, with one creation method per handler, recorder
 * or event sink, and each method receives the shared CameraProperties. Preview and recording
 * handlers also take a Recorder, so a caller must create the Recorder first, and pass the same
 * instance to both if they are to share it.
 */
package app.camera.factory;

import android.app.Activity;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.DartMessenger;

import preview.PreviewHandler;
import recording.RecordingHandler;
import image.ImageHandler;
import surface.SurfaceHandler;
import recorder.Recorder;
import focus.FocusHandler;
import zoom.ZoomHandler;
import exposure.ExposureHandler;
import flash.FlashHandler;
import autofocus.AutoFocusHandler;
import sink.EventSink;
import sink.SinkParams;

public interface CameraComponentFactory {

    PreviewHandler createPreviewHandler(CameraProperties camera, Recorder recorder);

    RecordingHandler createRecordingHandler(CameraProperties camera, Recorder recorder);

    /**
     * The boolean is handed to the image handler as its starting enabled state.
     */
    ImageHandler createImageHandler(CameraProperties camera, boolean initiallyEnabled);

    SurfaceHandler createSurfaceHandler(CameraProperties camera);

    Recorder createRecorder(
            CameraProperties camera, Activity activity, DartMessenger messenger);

    FocusHandler createFocusHandler(CameraProperties camera);

    ZoomHandler createZoomHandler(CameraProperties camera);

    ExposureHandler createExposureHandler(CameraProperties camera);

    FlashHandler createFlashHandler(CameraProperties camera);

    AutoFocusHandler createAutoFocusHandler(CameraProperties camera);

    EventSink createEventSink(CameraProperties camera, SinkParams parameters, String channelName);
}
