// Stand-in for the Flutter camera plugin's CameraProperties: a type only (no member is called).
package io.flutter.plugins.camera;

public interface CameraProperties {
}
