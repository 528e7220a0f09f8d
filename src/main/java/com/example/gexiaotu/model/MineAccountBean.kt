package com.example.gexiaotu.model

/**
 * 我的页面的一格账户：数额和名称
 */
class MineAccountBean(var num: String?, var title: String?)
