/*
 * Runs the shop bill-payment screen, which finds a shop, shows its name and subsidy rate, offers
 * give-cash options, and submits the typed amount as a bill order. When the "type" extra is "1",
 * shopId comes from the "s_id" extra and the shop-details and option-list requests run side by
 * side. Otherwise the shop is looked up by the "code" extra, and the option list is only requested
 * from inside that lookup's success callback, once shopId is known. Every request shares shopId.
 * Each response is treated as successful only when status is "1", and its data is decrypted before
 * parsing.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopGiveCashAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BuyOrderShopModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopGiveCashModel
import com.example.gexiaotu.model.SubmitOrderModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_shop_buy_order.*

class ShopBuyOrderActivity : BaseActivity(), View.OnClickListener{
    // Sets the title and makes the option list scroll horizontally, then picks how the shop is
    // identified before wiring the listeners.
    override fun initData() {
        tv_title.text = "买单"
        val linearLayoutManager = LinearLayoutManager(getContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = linearLayoutManager
        recycler.adapter = giveCashAdapter
        // Any other value, including a missing extra (null is not "1"), takes the lookup-by-code
        // path.
        if (intent.getStringExtra("type") == "1"){
            // The string template turns a missing "s_id" extra into the text "null" rather than an
            // empty string.
            shopId = "${intent.getStringExtra("s_id")}"
            getShopById()
            getShopStoreType()
        }else{
            getShopByCode()
        }
        initListener()
    }

    override fun initLayout(): Int = R.layout.activity_shop_buy_order

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back -> {
                //返回
                finish()
            }
        }
    }

    // Empty until it is set from the intent or from the GetShopByCode response; requests made
    // earlier send an empty "s_id".
    var shopId = ""

    // Sets up the confirm button and the option-list taps; it runs at the end of initData, after
    // the adapter is attached.
    private fun initListener() {
        //确定
        btn_confirm.clickWithTrigger {
            val content = et_money.text.toString()
            // Only emptiness is checked here; any non-empty text, such as "12.5", is sent
            // unchanged as "amount".
            if (content.isEmpty()) {
                ToastUtil.showShort(getContext(), "请输入金额")
                return@clickWithTrigger
            }
            submitBillOrder()
        }
        // position indexes giveCashList, the same list the adapter was given, so the tapped item
        // and the dialog amount match.
        giveCashAdapter.setOnItemClickListener { _, _, position ->
            ViewUtils.giveCashDialog(getContext(),false,"${giveCashList[position].amount}",tv_name.text.toString(),object :
                ViewUtils.OnChoseDialogClickCallback {
                override fun clickOk() {
                    // Passes the chosen option as "model", together with shopId and type "1", to
                    // the cash payment screen.
                    startActivity(Intent(getContext(), PayCashActivity::class.java).putExtra("s_id",shopId).putExtra("model", giveCashList[position]).putExtra("type","1"))
                }

                override fun clickCancel() {

                }

            })
        }
    }

    // Shows the loading dialog first; it is dismissed only in onSuccess, whatever the status.
    private fun submitBillOrder(){
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("s_id",shopId)
        params?.put("amount",et_money.text.toString())
        val activity = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params,"Shop/SubmitBillOrder",object :
            OkClient.EntityCallBack<NewServiceModel>("SubmitBillOrder",activity,NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                loadingDialog?.dismiss()
                val body = response!!.body()
                if (body != null && "1" == body.status){
                    // data is decrypted with EncryptUtil and then parsed with fastjson; its o_dh
                    // value is handed to PayActivity as the order to pay.
                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                    val parseObject = JSONObject.parseObject(decrypt, SubmitOrderModel::class.java)

                    startActivity(Intent(getContext(),PayActivity::class.java).putExtra("s_id",shopId).putExtra("o_dh",parseObject.o_dh))
                }

            }
        })


    }

    // Used when no "s_id" is given: it resolves the shop from the "code" extra, and the option
    // list depends on this result.
    private fun getShopByCode(){
        val params = OkClient.getParamsInstance().params
        params?.put("code",intent.getStringExtra("code"))
        val activity = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "Shop/GetShopByCode",object :
            OkClient.EntityCallBack<NewServiceModel>("GetShopByCode", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null && "1" == body.status) {
                    val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                    val fromJson = Gson().fromJson(httpdecrypt, BuyOrderShopModel::class.java)
                    tv_shop_name.text = fromJson.shop_name
                    tv_name.text = fromJson.shop_name
                    // A subsidy_rate of 5 is shown as "5%".
                    tv_rate.text = "${fromJson.subsidy_rate}%"
                    // shopId must be stored before getShopStoreType runs, because that request
                    // reads it.
                    shopId = "${fromJson.shop_id}"
                    getShopStoreType()
                }
            }
        })
    }

    // Fills the same labels as getShopById's code-based counterpart but leaves shopId as it came
    // from the intent.
    private fun getShopById(){
        val params = OkClient.getParamsInstance().params
        params?.put("s_id",shopId)
        val activity = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "Shop/GetShopById",object :
            OkClient.EntityCallBack<NewServiceModel>("GetShopById", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null && "1" == body.status) {
                    val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                    val fromJson = Gson().fromJson(httpdecrypt, BuyOrderShopModel::class.java)
                    tv_shop_name.text = fromJson.shop_name
                    tv_name.text = fromJson.shop_name
                    tv_rate.text = "${fromJson.subsidy_rate}%"
                }
            }
        })
    }

    // Loads the give-cash options for shopId, shown in the bottom area.
    fun getShopStoreType(){
        val params = OkClient.getParamsInstance().params
        params?.put("s_id",shopId)
        val activity = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "Shop/GetShopStoreType",object :
            OkClient.EntityCallBack<NewServiceModel>("GetShopStoreType", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null && "1" == body.status) {
                    val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                    // The decrypted data is parsed as a JSON array of options.
                    val fromJson = Gson().fromJson(httpdecrypt, Array<ShopGiveCashModel>::class.java)
                    val shopList = fromJson.toMutableList()
                    // An empty array hides the whole bottom area instead of showing an empty list.
                    if (shopList.isEmpty()) {
                        ll_bottom.visibility = View.GONE
                    }else{
                        ll_bottom.visibility = View.VISIBLE
                        // The new items are appended, not swapped in, so each successful call adds
                        // its items after any already in the list.
                        giveCashList.addAll(shopList)
                        giveCashAdapter.setList(giveCashList)
                    }
                }
            }
        })
    }

    // Shared by initData, which attaches it to the recycler, and by getShopStoreType, which fills
    // it.
    var giveCashAdapter = ShopGiveCashAdapter()
    val giveCashList = arrayListOf<ShopGiveCashModel>()
}
