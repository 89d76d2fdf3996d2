// Stand-in for CameraX's ImageAnalysis use case: keeps its output format and back-pressure setting (no analyzer is set by the app).
package G;

public final class ImageAnalysis extends UseCase {
    private final int outputImageFormat;
    private final int backpressureStrategy;

    private ImageAnalysis(int outputImageFormat, int backpressureStrategy) {
        this.outputImageFormat = outputImageFormat;
        this.backpressureStrategy = backpressureStrategy;
    }

    public static final class Builder {
        private int outputImageFormat = 1;
        private int backpressureStrategy;

        /** 1: YUV_420_888, 2: RGBA_8888. */
        public Builder setOutputImageFormat(int outputImageFormat) {
            this.outputImageFormat = outputImageFormat;
            return this;
        }

        /** 0: keep only the latest frame, 1: block the producer. */
        public Builder setBackpressureStrategy(int backpressureStrategy) {
            this.backpressureStrategy = backpressureStrategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(outputImageFormat, backpressureStrategy);
        }
    }
}
