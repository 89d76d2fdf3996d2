// Stand-in for the image-loading library's byte-array pool type; it is only handed through to parsers and streams.
package com.bumptech.glide.load.engine.bitmap_recycle;

/**
 * Empty here, unlike Glide's ArrayPool, which hands out and takes back arrays.
 */
public interface ArrayPool {
}
