/*
 * Supplies the standard factory: each method calls the matching constructor with its arguments
 * unchanged and returns the result. Nothing is cached, so every call yields a new object. A
 * Recorder built here is shared by the preview and recording handlers only if the caller passes
 * that same instance to both.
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

public class DefaultCameraComponentFactory implements CameraComponentFactory {

    @Override
    public PreviewHandler createPreviewHandler(
            CameraProperties camera, Recorder recorder) {
        // Builds a new handler on each call. The recorder reference is passed through as is, so
        // handlers built from one Recorder refer to the same object.
        return new PreviewHandler(camera, recorder);
    }

    @Override
    public RecordingHandler createRecordingHandler(
            CameraProperties camera, Recorder recorder) {
        return new RecordingHandler(camera, recorder);
    }

    @Override
    public ImageHandler createImageHandler(
            CameraProperties camera, boolean initiallyEnabled) {
        return new ImageHandler(camera, initiallyEnabled);
    }

    @Override
    public SurfaceHandler createSurfaceHandler(CameraProperties camera) {
        return new SurfaceHandler(camera);
    }

    @Override
    public Recorder createRecorder(
            CameraProperties camera, Activity activity, DartMessenger messenger) {
        // The activity and messenger go straight to the constructor, and this method does not
        // check either one for null.
        return new Recorder(camera, activity, messenger);
    }

    @Override
    public FocusHandler createFocusHandler(CameraProperties camera) {
        return new FocusHandler(camera);
    }

    @Override
    public ZoomHandler createZoomHandler(CameraProperties camera) {
        return new ZoomHandler(camera);
    }

    @Override
    public ExposureHandler createExposureHandler(CameraProperties camera) {
        return new ExposureHandler(camera);
    }

    @Override
    public FlashHandler createFlashHandler(CameraProperties camera) {
        return new FlashHandler(camera);
    }

    @Override
    public AutoFocusHandler createAutoFocusHandler(CameraProperties camera) {
        return new AutoFocusHandler(camera);
    }

    @Override
    public EventSink createEventSink(CameraProperties camera, SinkParams parameters, String channelName) {
        // The parameters and channel name are forwarded in their declared order, and the factory
        // adds no check of the channel name.
        return new EventSink(camera, parameters, channelName);
    }
}
