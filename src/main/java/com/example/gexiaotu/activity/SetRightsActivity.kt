/*
 * Lets the user pick one of two bonus-rate options for the record named by the "s_id" intent
 * extra, then submit that choice with a reason. initData wires the two option panels and the
 * submit button, then calls getBonusRateInit. That call fetches the current setting, decrypts and
 * parses it, and redraws the panels, reason fields and button. The fields bonus_rate and is_edit
 * are shared: panel taps and the fetched setting write them, and the submit path reads them.
 * editBonusRate finishes the activity only when the server answers with status "1".
 */
package com.example.gexiaotu.activity

import android.view.View

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BonusRateInitModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_set_rights.*

class SetRightsActivity : BaseActivity() {

    // Selected option, 1 for the left panel and 2 for the right, sent as the "bonus_rate"
    // parameter; stays 1 until a panel tap or the initial fetch overwrites it.
    var bonus_rate = 1
    // String form of the fetched is_edit; it stays empty until getBonusRateInit succeeds, so a
    // submit before then takes the reason-required path.
    var is_edit = ""

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        // A panel tap sets the rate and swaps the stroke and solid backgrounds and the two type
        // images; getBonusRateInit repeats the same pairing, so both places must change together.
        ll_left.setOnClickListener {
            bonus_rate = 1
            ll_left.setBackgroundResource(R.drawable.shape_stroke_set_rights_corner_5)
            ll_right.setBackgroundResource(R.drawable.shape_solid_set_rights_corner_5)
            iv_type.setImageResource(R.mipmap.set_rights_type_1)
            iv_type_2.setImageResource(R.mipmap.set_rights_type_2)
        }
        ll_right.setOnClickListener {
            bonus_rate = 2
            ll_left.setBackgroundResource(R.drawable.shape_solid_set_rights_corner_5)
            ll_right.setBackgroundResource(R.drawable.shape_stroke_set_rights_corner_5)
            iv_type.setImageResource(R.mipmap.set_rights_type_2)
            iv_type_2.setImageResource(R.mipmap.set_rights_type_1)
        }
        btn_add.setOnClickListener {
            // When is_edit is "1" the request goes out without checking the reason. Any other
            // value, including the empty default, requires a non-empty reason and otherwise shows
            // a toast and returns.
            if(is_edit == "1"){
                editBonusRate()
            }else {
                if (et_reason.text.toString().isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入修改原因")
                    return@setOnClickListener
                } else {
                    editBonusRate()
                }
            }
        }
        // Runs after the listeners are set, because setOnClickListener makes a view clickable; the
        // isClickable values chosen in the response handler are applied after that and are not
        // undone.
        getBonusRateInit()
    }

    private fun editBonusRate() {
        // Parameters come from a shared OkClient holder; apply_reason is sent even when empty on
        // the is_edit "1" path.
        val params = OkClient.paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))
        params?.put("bonus_rate", bonus_rate.toString())
        params?.put("apply_reason", et_reason.text.toString())//修改原因
        val context = getContext()
        // Without a context or a parameter holder nothing is sent and no message is shown.
        if (context != null && params != null) {
            OkClient.instance?.post2(
                params,
                "UserInfo/EditBonusRate",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("EditBonusRate", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val _newServiceModel = response!!.body()
                        if (_newServiceModel != null) {
                            // Only status "1" counts as success; any other status leaves the
                            // screen open with no toast from this method.
                            if ("1" == _newServiceModel.status) {
                                ToastUtil.showShort(this@SetRightsActivity.getContext(), "提交成功")
                                finish()
                            }
                        }
                    }
                })
        }
    }

    /**
     *获取初始设置并刷新界面
     */
    private fun getBonusRateInit() {
        // Uses the same s_id as the submit request, so both calls address the same record.
        val params = OkClient.paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))
        val context = getContext()
        if (context != null && params != null) {
            OkClient.instance?.post2(
                params,
                "UserInfo/GetBonusRateInit",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("GetBonusRateInit", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val _newServiceModel = response!!.body()
                        if (_newServiceModel != null) {
                            if ("1" == _newServiceModel.status) {
                                val gson = Gson()
                                // The data field arrives encrypted; it is decrypted to a JSON
                                // string before Gson maps it to BonusRateInitModel.
                                val result = EncryptUtil.httpdecrypt(
                                    _newServiceModel.data
                                )
                                val ret: BonusRateInitModel = gson.fromJson(result, BonusRateInitModel::class.java)
                                // Overwrites any panel choice the user made before the response
                                // arrived.
                                bonus_rate = ret.bonus_rate
                                is_edit = ret.is_edit.toString()
                                // Any rate other than 1, e.g. 0 or 3, draws the right panel as
                                // selected, while bonus_rate keeps that raw value for submission.
                                if(ret.bonus_rate == 1){
                                    ll_left.setBackgroundResource(R.drawable.shape_stroke_set_rights_corner_5)
                                    ll_right.setBackgroundResource(R.drawable.shape_solid_set_rights_corner_5)
                                    iv_type.setImageResource(R.mipmap.set_rights_type_1)
                                    iv_type_2.setImageResource(R.mipmap.set_rights_type_2)
                                }else{
                                    ll_left.setBackgroundResource(R.drawable.shape_solid_set_rights_corner_5)
                                    ll_right.setBackgroundResource(R.drawable.shape_stroke_set_rights_corner_5)
                                    iv_type.setImageResource(R.mipmap.set_rights_type_2)
                                    iv_type_2.setImageResource(R.mipmap.set_rights_type_1)
                                }
                                // The reason input shows only when is_edit is "0"; the rejection
                                // note shows only when apply_zt is "3", the rejected state.
                                ll_reason.visibility = if(ret.is_edit == "0") View.VISIBLE else View.GONE
                                ll_reject_reason.visibility = if(ret.apply_zt == "3") View.VISIBLE else View.GONE
                                et_reason.setText(ret.apply_reason)
                                tv_reject_reason.setText(ret.remark)
                                // apply_zt "0" allows a submit, "1" disables the button while
                                // review is pending, and "3" allows resubmitting; any other value
                                // leaves the button text and clickable state unchanged.
                                when(ret.apply_zt){
                                    "0" -> {
                                        btn_add.text = if(ret.is_edit == "0"){
                                            "提交审核"
                                        }else{
                                            "保存"
                                        }
                                        btn_add.setBackgroundResource(R.drawable.shape_solid_classify_corner_5)
                                        btn_add.isClickable = true
                                    }
                                    "1" -> {//审核中
                                        btn_add.text = "审核中..."
                                        btn_add.setBackgroundResource(R.drawable.shape_solid_gray_cb_corner_5)
                                        btn_add.isClickable = false
                                    }
                                    "3" -> {//拒绝
                                        btn_add.text = "重新申请"
                                        btn_add.setBackgroundResource(R.drawable.shape_solid_classify_corner_5)
                                        btn_add.isClickable = true
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    // Supplies the layout for this screen; the synthetic view references such as iv_back and
    // btn_add are imported from it.
    override fun initLayout(): Int = R.layout.activity_set_rights
}
