package com.bellavan.zhimeinurseries.utils

import com.zhihu.matisse.filter.Filter

/**
 * The picker's limits for a picture: at least minWidth x minHeight px and at most maxSizeInBytes.
 * The Matisse stand-in hands the choice to the system picker, which takes no filters, so Filter
 * has nothing to override and the limits are only carried.
 */
class GifSizeFilter(val minWidth: Int, val minHeight: Int, val maxSizeInBytes: Int) : Filter()
