// Stand-in for the image-loading library's ImageHeaderParser, with the member names ImageHeaderParserUtils calls: reads an image's type and orientation from its header.
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import z3.b_2;

public interface ImageHeaderParser {
    /** The orientation read from the stream's header, or -1 when it has none. */
    int c(InputStream stream, b_2 arrayPool) throws IOException;

    /** The image type read from the stream's header, or UNKNOWN. */
    ImageType b(InputStream stream) throws IOException;

    /** The image type read from the buffer's header, or UNKNOWN. */
    ImageType a(ByteBuffer buffer) throws IOException;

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
