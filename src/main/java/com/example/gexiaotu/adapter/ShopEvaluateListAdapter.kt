package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * The shop's paged review list: the rows of MainShopEvaluateAdapter.
 */
class ShopEvaluateListAdapter : MainShopEvaluateAdapter(), LoadMoreModule
