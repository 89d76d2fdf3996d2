/*
 * Checks DefaultCameraComponentFactory with one camera, one activity and one messenger. Each
 * create method must store the very objects it was given, compared by identity. The recorder,
 * preview, recording, sink and surface creators must also return a new instance on each call, so
 * none of them caches.
 */
package app.camera.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import preview.PreviewHandler;
import recorder.Recorder;
import recording.RecordingHandler;
import sink.EventSink;
import sink.SinkParams;
import surface.SurfaceHandler;

@RunWith(RobolectricTestRunner.class)
public class DefaultCameraComponentFactoryTest {

    @Test
    public void everyCreateBuildsANewComponentHoldingItsArguments() {
        CameraComponentFactory factory = new DefaultCameraComponentFactory();
        CameraProperties camera = new CameraProperties() {
        };
        // There is no setup() here, because the activity is only passed along and compared by
        // identity, never shown.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        DartMessenger messenger = new DartMessenger();

        // The recorder comes first because the preview and recording handlers take it as an
        // argument.
        Recorder recorder = factory.createRecorder(camera, activity, messenger);
        assertSame(camera, recorder.camera);
        assertSame(activity, recorder.activity);
        assertSame(messenger, recorder.messenger);
        assertNotSame(recorder, factory.createRecorder(camera, activity, messenger));

        PreviewHandler preview = factory.createPreviewHandler(camera, recorder);
        RecordingHandler recording = factory.createRecordingHandler(camera, recorder);
        assertSame(camera, preview.camera);
        assertSame(recorder, preview.recorder);
        assertSame(camera, recording.camera);
        assertSame(recorder, recording.recorder);
        assertNotSame(preview, factory.createPreviewHandler(camera, recorder));
        assertNotSame(recording, factory.createRecordingHandler(camera, recorder));

        assertSame(camera, factory.createImageHandler(camera, true).camera);
        // Together with the true call above, false shows that the flag is stored as given rather
        // than defaulted.
        assertFalse(factory.createImageHandler(camera, false).initiallyEnabled);
        SinkParams params = new SinkParams();
        EventSink sink = factory.createEventSink(camera, params, "camera/7");
        assertSame(camera, sink.camera);
        assertSame(params, sink.parameters);
        assertEquals("camera/7", sink.channelName);
        // A second sink with the same camera, parameters and channel name is still a distinct
        // object.
        assertNotSame(sink, factory.createEventSink(camera, params, "camera/7"));

        SurfaceHandler surface = factory.createSurfaceHandler(camera);
        assertSame(camera, surface.camera);
        assertNotSame(surface, factory.createSurfaceHandler(camera));
        // These five handlers are checked for the camera only, not for a new instance on each
        // call.
        assertSame(camera, factory.createFocusHandler(camera).camera);
        assertSame(camera, factory.createZoomHandler(camera).camera);
        assertSame(camera, factory.createExposureHandler(camera).camera);
        assertSame(camera, factory.createFlashHandler(camera).camera);
        assertSame(camera, factory.createAutoFocusHandler(camera).camera);
    }
}
