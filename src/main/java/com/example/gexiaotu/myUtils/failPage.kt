package com.example.gexiaotu.myUtils

import com.chad.library.adapter.base.module.BaseLoadMoreModule

/**
 * For a page request that failed or answered a status other than "1". A later page marks
 * load-more failed, so that its footer offers a retry, and returns [page] less one: the load-more
 * listener counts it up again and asks for the same page. The first page is returned as it is.
 */
fun BaseLoadMoreModule.failPage(page: Int): Int {
    if (page <= 1) return page
    loadMoreFail()
    return page - 1
}
