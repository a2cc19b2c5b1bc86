/*
 * Stand-in for Matisse's Filter: the base of a picker filter (the app's GifSizeFilter), with K = 1024 for sizes
 * in bytes. The system picker used here cannot be filtered, so a filter has nothing to implement.
 */
package com.zhihu.matisse.filter;

public abstract class Filter {

    public static final int K = 1024;
}
