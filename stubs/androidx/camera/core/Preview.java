// Stand-in for CameraX's Preview use case: streams the bound camera to a surface provider (a PreviewView).
package androidx.camera.core;

public final class Preview extends UseCase {
    /** Receives the preview it should show; it shows frames while that preview is bound. */
    public interface SurfaceProvider {
        void onSurfaceRequested(Preview preview);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null) {
            // Called at once, while CameraX waits until the preview is bound.
            surfaceProvider.onSurfaceRequested(this);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
