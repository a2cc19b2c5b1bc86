/*
 * Singleton object with one no-argument function, wxPay, returning Unit.
 */
package com.bellavan.zhimeinurseries.utils

object PayUtils {

    fun wxPay() {
    }
}
