package com.example.gexiaotu.adapter

/**
 * Merchant side (Financial/RewardByMonth): the same month groups as DataCenterAdapter shows on
 * the shopper side.
 */
class ShopDataCenterAdapter : DataCenterAdapter()
