// Stand-in for CameraX's ImageAnalysis use case: the app sets no analyzer, so its output format and back-pressure settings have nothing to act on.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {

    private ImageAnalysis() {
    }

    /**
     * Setters ignore their arguments, unlike CameraX's.
     */
    public static final class Builder {

        /** 1: YUV_420_888, 2: RGBA_8888. */
        public Builder setOutputImageFormat(int outputImageFormat) {
            return this;
        }

        /** 0: keep only the latest frame, 1: block the producer. */
        public Builder setBackpressureStrategy(int backpressureStrategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
