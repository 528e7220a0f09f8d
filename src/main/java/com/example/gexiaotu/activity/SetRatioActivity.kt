/*
 * Shows the shop's subsidy rate and lets the user change it. initData wires the back, save and
 * rate views, then requests the current shop at once; the decrypted JSON sets subsidyRate and the
 * "%" label. Picking from a wheel of 3–20 overwrites subsidyRate. Saving posts whatever
 * subsidyRate holds and closes the screen on status "1".
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class SetRatioActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_set_ratio
    /**
     * Backing list for the picker wheel. It is refilled on each showPicker, so opening the picker
     * again does not duplicate entries.
     */
    private val subList = ArrayList<String>()
    /**
     * The rate as a string, without the percent sign. It starts at "20", and that is what
     * editSubsidy_rate sends if neither the load nor the picker has changed it.
     */
    var subsidyRate = "20"
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            editSubsidy_rate()
        }
        findViewById<TextView>(R.id.tv_ratio).setOnClickListener {
            showPicker()
        }
        getShopInfo()
    }

    private fun editSubsidy_rate(){
        val instance = OkClient.paramsInstance
        val params = instance.params
        // Sent exactly as held, so picking 15 sends "15" and not "15%".
        params?.put("subsidy_rate",subsidyRate)
        val context = context
        if (context!=null&&params!=null){
            val okClient = OkClient.instance
            if (okClient!=null){
                okClient.post(params,"Index/EditSubsidy_rate",object : OkClient.EntityCallBack<NewServiceModel>("EditSubsidy_rate",context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body!=null&& "1" == body.status){
                            ToastUtil.showShort(this@SetRatioActivity.getContext(),"修改成功")
                            finish()

                        }
                    }
                })
            }
        }
    }
    private fun getShopInfo(){
        val params = OkClient.paramsInstance.params
        val context = context
        if (context!=null&&params!=null){
            val okClient = OkClient.instance
            if (okClient!=null){
                okClient.post(params,"DtShop/GetShopCurrent",object : OkClient.EntityCallBack<NewServiceModel>("GetShopCurrent",context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body!=null&& "1" == body.status){
                            val data = body.data
                            // The response data is decrypted first, and the plain JSON is then
                            // parsed into ShopDetailModel.
                            var httpdecrypt: String? =  EncryptUtil.httpdecrypt(data)
                            val model = Gson().fromJson(httpdecrypt, ShopDetailModel::class.java)

                            // Overwrites any earlier value, so a pick made before this response
                            // arrives is replaced by the server's rate.
                            subsidyRate = model.subsidy_rate.toString()
                            findViewById<TextView>(R.id.tv_ratio).text=subsidyRate+"%"
                        }
                    }
                })
            }
        }

    }
    private fun showPicker(){
        val picker = listOf("3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13",
                "14", "15", "16", "17", "18",
                "19", "20")
        subList.clear()
        subList.addAll(picker)

        val pvNoLinkOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->

            subsidyRate = subList[options1]

            findViewById<TextView>(R.id.tv_ratio).text=subList[options1]+"%"
        }).setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).setOutSideCancelable(false).setSubmitColor(Color.parseColor("#FFD400")).setCancelColor(Color.parseColor("#cccccc")).build<Any>()

        // Only the first column is filled; passing null for the others gives a single wheel.
        pvNoLinkOptions.setNPicker(subList, null, null)
        // Preselects the current rate, for example "20" at index 17. indexOf returns -1 when
        // subsidyRate is not one of the listed strings.
        pvNoLinkOptions.setSelectOptions(subList.indexOf(subsidyRate))
        pvNoLinkOptions.show()
    }
}
