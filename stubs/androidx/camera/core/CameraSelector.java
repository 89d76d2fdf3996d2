// Stand-in for CameraX's CameraSelector: which camera use cases bind to (the app binds only the back one).
package androidx.camera.core;

public final class CameraSelector {
    /**
     * Carries no lens-facing filter, unlike CameraX.
     */
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
