// Stand-in for the image-loading library's ImageHeaderParser: reads an image's type and orientation from its header.
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * Glide names -1 UNKNOWN_ORIENTATION; this stub has no such constant.
 */
public interface ImageHeaderParser {
    /** The orientation read from the stream's header, or -1 when it has none. */
    int getOrientation(InputStream stream, ArrayPool arrayPool) throws IOException;

    /** The image type read from the stream's header, or UNKNOWN. */
    ImageType getType(InputStream stream) throws IOException;

    /** The image type read from the buffer's header, or UNKNOWN. */
    ImageType getType(ByteBuffer buffer) throws IOException;

    enum ImageType {
        GIF,
        JPEG,
        RAW,
        PNG_A,
        PNG,
        WEBP_A,
        WEBP,
        UNKNOWN
    }
}
