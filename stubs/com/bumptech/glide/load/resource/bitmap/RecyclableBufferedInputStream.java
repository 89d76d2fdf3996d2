// Stand-in for the image-loading library's recyclable buffered stream: a buffered stream with mark and reset.
package com.bumptech.glide.load.resource.bitmap;

import java.io.BufferedInputStream;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class RecyclableBufferedInputStream extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * The buffer grows up to the mark limit, so reset works after reading that far. The pool is
     * not needed for that.
     */
    public RecyclableBufferedInputStream(InputStream in, ArrayPool arrayPool) {
        // Glide borrows this buffer from the pool; here it is always allocated.
        super(in, BUFFER_SIZE);
    }
}
