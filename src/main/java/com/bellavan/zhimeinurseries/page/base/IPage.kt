/*
 * Describes a screen by its layout resource and an entry method.
 */
package com.bellavan.zhimeinurseries.page.base

interface IPage
{
    val layoutId: Int

    fun begin()
}
