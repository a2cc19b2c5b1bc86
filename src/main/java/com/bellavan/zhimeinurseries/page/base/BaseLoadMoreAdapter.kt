/*
 * Paged list adapter built on BaseQuickAdapter. Each page of results goes through addData(), which
 * replaces or appends items and turns load-more on or off by comparing the item count with the
 * server total. loadFail() marks a failed load.
 */
package com.bellavan.zhimeinurseries.page.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bellavan.zhimeinurseries.utils.C

abstract class BaseLoadMoreAdapter<T>(layoutRes: Int) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutRes), LoadMoreModule {
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter).apply {
            isAutoLoadMore = true
            // Load-more is not triggered when the first page does not fill the screen.
            isEnableLoadMoreIfNotFullPage = false
        }
    }

    fun addData(newData: List<T>, page: Int, total: Int, pageSize: Int = C.PAGE_SIZE) {
        // the first page replaces the list, later pages are appended
        if (page == 1) {
            setList(newData)
        } else {
            addData(newData)
        }

        // Example with total 25 and pages of 10: after pages 1 and 2 there are 10 and 20 items, so
        // loading continues, and page 3 brings 25, which ends it.
        if (data.size < total) {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.loadMoreComplete()
        } else {
            loadMoreModule.isEnableLoadMore = false
            loadMoreModule.loadMoreEnd()
        }
    }

    fun loadFail() {
        loadMoreModule.loadMoreFail()
        if (data?.isEmpty() != false) {
            setList(null)
        }
    }
}
