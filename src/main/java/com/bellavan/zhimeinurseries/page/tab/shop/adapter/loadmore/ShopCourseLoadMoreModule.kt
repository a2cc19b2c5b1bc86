/*
 * A load-more module with no overrides, so it behaves just as BaseLoadMoreModule does.
 */
package com.bellavan.zhimeinurseries.page.tab.shop.adapter.loadmore

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule

class ShopCourseLoadMoreModule(adapter: BaseQuickAdapter<*, *>) : BaseLoadMoreModule(adapter) {

}
