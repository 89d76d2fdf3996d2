package app.camera.factory;

import android.hardware.camera2.CaptureRequest;

import io.flutter.plugins.camera.CameraProperties;

/**
 * Classe de base pour les réglages appliqués à la requête de capture de la caméra.
 */
public abstract class RequestUpdater {

    /**
     * Public and final, so subclasses can read the properties but not replace them.
     */
    public final CameraProperties camera;

    public RequestUpdater(CameraProperties camera) {
        this.camera = camera;
    }

    public abstract void updateRequest(CaptureRequest.Builder requestBuilder);
}
