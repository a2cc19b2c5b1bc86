/*
 * Child shop fragments load data through this; isLoadMore true requests the next page.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

interface IShopChildFragment {
    fun loadPageData(isLoadMore: Boolean)
}
