package com.example.gexiaotu.model

class BonusRateInitModel {
    var bonus_rate: Int = 1 // 分红比例类型 1 或 2
    var is_edit: String? = null // "0" 需填写原因
    var apply_zt: String? = null // 申请状态 "0" "1" 审核中 "3" 拒绝
    var apply_reason: String? = null
    var remark: String? = null // 拒绝原因
}
