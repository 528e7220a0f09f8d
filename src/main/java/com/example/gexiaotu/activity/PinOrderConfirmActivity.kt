/*
 * Shows an order confirmation screen for the group-buy item passed in as the "model" extra, loads
 * the user's default delivery address from the server and submits the order. initData reads the
 * model, registers the address-picker launcher, fills the price views and then requests the
 * address. An address can come from the default fetch, from the picker's result, or from a
 * re-fetch when an AddressEvent arrives. Filled addresses pass through updateData, which sets
 * ad_id. Purchase is refused while ad_id is empty. A successful submit opens the payment screen,
 * and an OrderEvent or PayEvent closes this one.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.AddressModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinShopDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import java.math.BigDecimal

import kotlinx.android.synthetic.main.act_pin_order_confirm.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PinOrderConfirmActivity : BaseActivity(), View.OnClickListener {
    private var shopModel:PinShopDetailModel = PinShopDetailModel()
    var addressModel = AddressModel()
    /**
     * Holds the chosen address id as text, and empty means none. updateData sets it, and loadData
     * clears it when the returned address has no cityname.
     */
    private var ad_id = ""
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun initLayout(): Int {
        return R.layout.act_pin_order_confirm
    }

    override fun initData() {
        tv_title.text = "确认订单"
        shopModel = intent.getSerializableExtra("model") as PinShopDetailModel

        // registerForActivityResult must be called before the activity reaches STARTED, so it is
        // registered here rather than on click. A RESULT_OK reply carries the picked AddressModel
        // under "data".
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                //地址列表
                addressModel = result.data?.getSerializableExtra("data") as AddressModel
                updateData(addressModel)
            }
        }


        initListener()
        loadData()

        btn_purchase.clickWithTrigger {
           if (ad_id.isEmpty()){
               ToastUtil.showShort(getContext(), "收货地址不能为空")
           }else{
               SubmitOrder()
           }
        }

    }

    private fun initListener() {
        tv_product_name.text = shopModel.l_name
        tv_price.text = "¥${shopModel.l_danjia}"
        tv_kd_money.text = "¥${shopModel.l_yf}"
        // Unit price and shipping are summed with BigDecimal, and the same sum is shown as both
        // the total and the amount actually paid.
        tv_all_money.text = "总计¥${BigDecimal(shopModel.l_danjia).add( BigDecimal(shopModel.l_yf))}"
        tv_real_price.text = "实付¥${BigDecimal(shopModel.l_danjia).add( BigDecimal(shopModel.l_yf))}"
        tv_pay_price.text = "¥${shopModel.l_yj}"

        // Only the first entry of l_pic is shown.
        GlideUtils.loadImage(getContext(), shopModel.l_pic?.get(0), iv_product)
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().params

        getContext()?.also { con ->
            params?.also { param ->
                OkClient.getInstance()?.also {
                    // Status "1" means success. The payload in data is decrypted with
                    // EncryptUtil.httpdecrypt and then parsed as JSON into AddressModel.
                    it?.post2(param, "CoinMall/GetDefaultAddress", object : OkClient.EntityCallBack<NewServiceModel>("GetDefaultAddress", con, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            response!!.body()?.also {
                                if ("1" == it.status) {
                                    val s = EncryptUtil.httpdecrypt(it.data)
                                    addressModel = JSONObject.parseObject(s, AddressModel::class.java)

                                    // A null cityname is treated as having no default address. The
                                    // address card is hidden, the add-address row is shown, and
                                    // ad_id is cleared so the purchase button keeps refusing.
                                    if (addressModel.cityname==null) {
                                        ad_id = ""
                                        cl_address.visibility = View.GONE
                                        rl_address_add.visibility = View.VISIBLE
                                    }else{
                                        cl_address.visibility = View.VISIBLE
                                        rl_address_add.visibility = View.GONE
                                        updateData(addressModel)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    internal fun updateData(bean: AddressModel) {
        tv_phone.text = "${bean.u_name}｜${bean.u_sj}"
        tv_address.text = "${bean.cityname}${bean.u_dz_cut}-${bean.house_no}"
        // SubmitOrder sends this string form of the id, and the purchase button checks it for
        // emptiness.
        ad_id = bean.id.toString()
    }

    private fun SubmitOrder(){
        val params = OkClient.getParamsInstance().params
        // The request carries only the product id and the address id.
        params?.put("p_id", shopModel.id)

        params?.put("ad_id", ad_id)

        getContext()?.also { con ->
            params?.also { param ->
                OkClient.getInstance()?.also {
                    it?.post2(param, "GroupBuying/SubmitOrder_Group", object : OkClient.EntityCallBack<NewServiceModel>("SubmitOrder_Group", con, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            response!!.body()?.also {
                                if ("1" == it.status) {
                                   val dh = EncryptUtil.httpdecrypt(it.data)
                                    // The first and last characters of the decrypted text are
                                    // dropped before it is passed as o_dh, so a decrypted "X123Y"
                                    // sends 123.
                                    startActivity(Intent(getContext(),PayPinActivity::class.java).putExtra("o_dh",dh?.substring(1, dh.length - 1)))
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.cl_address -> {//地址列表
                // formOrder tells the list screen it was opened from an order, and its reply
                // returns through resultLauncher.
                val intent = Intent(this, AddressListActivity::class.java).putExtra("formOrder", true)
                resultLauncher.launch(intent)
            }
            R.id.rl_address_add -> {//添加地址
                // No result is read back from this screen. The address view refreshes only when an
                // AddressEvent triggers loadData.
                startActivity(Intent(getContext(), AddressAddActivity::class.java))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddressEvent) {
        // Re-fetches the default address so the card reflects any change.
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times in one lifetime, and EventBus throws if the same subscriber
        // registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only at destroy lets events still reach this screen while it is stopped
        // behind the payment screen.
        EventBus.getDefault().unregister(this)
    }
}
