package com.allenix.common;

/**
 * Ids of the variables the common layouts bind; 0 stands for all of them.
 */
public class BR {
    public static final int _all = 0;

    public static final int aloneOpt = 1;

    public static final int doubleOpt = 2;
}
