/*
 * Bundles a camera's properties, its sink parameters and the channel name in one holder whose
 * final fields are set once, in the constructor.
 */
package sink;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Event channel of one camera, named by channelName.
 */
public class EventSink {
    public final CameraProperties camera;
    public final SinkParams parameters;
    public final String channelName;

    public EventSink(CameraProperties camera, SinkParams parameters, String channelName) {
        this.camera = camera;
        this.parameters = parameters;
        this.channelName = channelName;
    }
}
