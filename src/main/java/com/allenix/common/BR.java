package com.allenix.common;

/**
 * Ids of the variables the common layouts bind.
 */
public class BR {
    /**
     * Each id must stay unique, because a layout variable is set by its id.
     */
    public static final int aloneOpt = 1;

    public static final int doubleOpt = 2;
}
