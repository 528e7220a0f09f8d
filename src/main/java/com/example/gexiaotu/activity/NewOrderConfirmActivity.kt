/*
 * Shows the confirmation screen for buying one product and submits the order. initData reads the
 * product, quantity and spec index from the launching Intent, fills the price rows in initListener
 * and then fetches the default address in loadData. An address becomes usable through updateData,
 * from either the default address or one picked from the address list; only then does the purchase
 * button call SubmitOrder. A successful submit opens the payment screen, and this screen closes
 * itself when an OrderEvent or PayEvent arrives on the EventBus.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.AddressModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewSubmitOrderModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

class NewOrderConfirmActivity : BaseActivity(),View.OnClickListener {
    private var shopModel: UserShopDetailModel = UserShopDetailModel()

    /**
     * Quantity from the "num" extra; it scales the l_gg totals and is sent as "count". It defaults
     * to 1 when the extra is missing.
     */
    private var stock = 1
    /**
     * Index into shopModel.l_gg for the chosen spec. It must be a valid index whenever l_gg is
     * non-empty, or initListener and SubmitOrder throw.
     */
    private var size: Int = 0
    var addressModel = AddressModel()
    /**
     * Address id sent with the order. The purchase button refuses to submit while it is empty.
     */
    private var ad_id: String =""
    public override fun initLayout(): Int {
        return R.layout.act_new_order_confirm
    }

    public override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "确认订单"

        // The cast throws if the "model" extra is missing, and initListener needs shopModel filled
        // before it runs.
        shopModel = intent.getSerializableExtra("model") as UserShopDetailModel
        stock = intent.getIntExtra("num", 1)
        size = intent.getIntExtra("size", 0)

        // The lateinit launcher is assigned here, so clicking cl_address before initData has run
        // would throw UninitializedPropertyAccessException.
        resultLauncher = registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                // A picked address replaces the default one and, through updateData, also replaces
                // ad_id.
                addressModel = result.data?.getSerializableExtra("data") as AddressModel
                updateData(addressModel)
            }
        }
        initListener()
        loadData()
        findViewById<Button>(R.id.btn_purchase).clickWithTrigger {
            if(ad_id.isEmpty()){
                ToastUtil.showShort(context,"收货地址不能为空")
                return@clickWithTrigger
            }
            SubmitOrder()

        }
    }
    private fun initListener() {
        val tvProductName = findViewById<TextView>(R.id.tv_product_name)
        val tvPrice = findViewById<TextView>(R.id.tv_price)
        val tvNum = findViewById<TextView>(R.id.tv_num)
        val tvYf = findViewById<TextView>(R.id.tv_yf)
        val ivProduct = findViewById<ImageView>(R.id.iv_product)
        val llMoney = findViewById<LinearLayout>(R.id.ll_money)
        val tvAllPrice = findViewById<TextView>(R.id.tv_all_price)
        val tvAllJf = findViewById<TextView>(R.id.tv_all_jf)
        val tvGg = findViewById<TextView>(R.id.tv_gg)
        val tvPayPrice = findViewById<TextView>(R.id.tv_pay_price)
        val viewOne = findViewById<View>(R.id.view_one)

        tvProductName.text = shopModel.l_name
        // Without l_gg entries, the prices come from l_danjia and l_jf and are not multiplied by
        // stock. With entries, the spec at size is used and its salesprice and jfs are multiplied
        // by stock. For example, salesprice "12.50" with stock 3 gives BigDecimal 37.50.
        if (shopModel.l_gg!!.isEmpty()) {
            tvGg.visibility = View.GONE
            tvPrice.text = DeviceUtils.getString(shopModel.l_jf.toString(), shopModel.l_danjia.toString())
            // 金额全为0时只显示积分
            if (shopModel.l_danjia!!.replace(".", "").all { it == '0' }) {
                llMoney.visibility = View.GONE
                viewOne.visibility = View.GONE
                tvPayPrice.text = shopModel.l_jf
            } else {
                tvAllPrice.text = "￥" + shopModel.l_danjia
                tvPayPrice.text = DeviceUtils.getString(shopModel.l_jf.toString(), shopModel.l_danjia.toString())
            }
            tvAllJf.text = "${shopModel.l_jf}积分"
        } else {
            tvGg.text = shopModel.l_gg!![size].gg_name
            tvPrice.text = DeviceUtils.getString(shopModel.l_gg!![size].jfs.toString(), shopModel.l_gg!![size].salesprice.toString())
            // Same zero test as above, applied to the spec's salesprice. BigDecimal throws
            // NumberFormatException if jfs or salesprice is not numeric text.
            if (shopModel.l_gg!![size].salesprice!!.replace(".", "").all { it == '0' }) {
                llMoney.visibility = View.GONE
                viewOne.visibility = View.GONE
                tvPayPrice.text = (BigDecimal(shopModel.l_gg!![size].jfs!!).multiply(BigDecimal.valueOf(stock.toLong()))).toString()
            } else {
                tvAllPrice.text = (BigDecimal(shopModel.l_gg!![size].salesprice!!).multiply(BigDecimal.valueOf(stock.toLong()))).toString()
                tvPayPrice.text = DeviceUtils.getString(
                    (BigDecimal(shopModel.l_gg!![size].jfs!!).multiply(BigDecimal.valueOf(stock.toLong()))).toString(),
                    (BigDecimal(shopModel.l_gg!![size].salesprice!!).multiply(BigDecimal.valueOf(stock.toLong()))).toString()
                )
            }
            tvAllJf.text = "${(BigDecimal(shopModel.l_gg!![size].jfs!!).multiply(BigDecimal.valueOf(stock.toLong())))}积分"
        }
        tvNum.text = "x$stock"
        // A zero l_yf, such as "0.00", shows the free-delivery text instead of a price.
        if (shopModel.l_yf!!.replace(".", "").all { it == '0' }) {
            tvYf.text = "免配送费"
        } else {
            tvYf.text = "￥" + shopModel.l_yf
        }

        // A null l_pic passes null to GlideUtils, but an empty list throws on get(0).
        GlideUtils.loadImage(context, shopModel.l_pic?.get(0), ivProduct)
    }
    /**
     * Called at startup and again on every AddressEvent, so the address card is refreshed after an
     * address is added elsewhere.
     */
    private fun loadData() {
        val params = OkClient.paramsInstance.params
        val context = context

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params,
                "CoinMall/GetDefaultAddress",
                object : OkClient.EntityCallBack<NewServiceModel>("GetDefaultAddress", context, NewServiceModel::class.java) {
                    public override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        val json = response.body()
                        // Only a status of "1" is handled. Any other status, or a null body,
                        // leaves the address views and ad_id as they were.
                        if (json != null && "1" == json.status) {
                            val str = EncryptUtil.httpdecrypt(json.data)
                            addressModel = JSONObject.parseObject(str, AddressModel::class.java)
                            // A null cityname counts as "no default address": ad_id is cleared and
                            // the add-address row is shown instead of the address card.
                            if (addressModel.cityname == null) {
                                ad_id = ""
                                findViewById<ConstraintLayout>(R.id.cl_address).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_address_add).visibility = View.VISIBLE
                            } else {
                                findViewById<ConstraintLayout>(R.id.cl_address).visibility = View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl_address_add).visibility = View.GONE
                                updateData(addressModel)
                            }
                        }
                    }
                }
            )
        }
    }
    fun updateData(bean: AddressModel) {
        val tvName: TextView = findViewById(R.id.tv_name)
        val tvPhone: TextView = findViewById(R.id.tv_phone)
        val tvAddress: TextView = findViewById(R.id.tv_address)

        tvName.text = bean.u_name
        tvPhone.text = bean.u_sj
        // String concatenation, so a null field shows up as the text "null" in the address line.
        tvAddress.text = bean.cityname + bean.u_dz_cut + "-" + bean.house_no
        // ad_id gets an id only here, so the purchase button stays blocked until a default or
        // picked address has been shown.
        ad_id = bean.id.toString() // 地址id
    }
    /**
     * Adds the order fields to the shared params object from OkClient.paramsInstance and posts
     * them to BusMall/SubmitOrder.
     */
    private fun SubmitOrder() {
        // 提交订单

        val params = OkClient.paramsInstance.params
        params?.put("p_id", shopModel.id)
        // The order sends the spec at size when the product has specs.
        if (shopModel.l_gg!!.isNotEmpty()) params?.put("gg_id", shopModel.l_gg!![size].gg_id)
        params?.put("count", stock)
        params?.put("ad_id", ad_id)
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "BusMall/SubmitOrder",
                object : OkClient.EntityCallBack<NewServiceModel>("SubmitOrder", context, NewServiceModel::class.java) {
                    public override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        val json = response.body()

                        // On success the decrypted data is parsed with Gson, and its order number,
                        // total_pay and jf_pay are handed to PayPointsActivity. This screen stays
                        // open until an OrderEvent or PayEvent finishes it.
                        if (json != null && "1" == json.status) {
                            val str = EncryptUtil.httpdecrypt(json.data)
                            val model = Gson().fromJson(str, NewSubmitOrderModel::class.java)

                            startActivity(
                                Intent(
                                    getContext(),
                                    PayPointsActivity::class.java
                                ).putExtra("o_dh", model.o_dh)
                                    .putExtra("money", model.total_pay)
                                    .putExtra("jf", model.jf_pay)
                            )
                        }

                    }
                }
            )
        }
    }

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onClick(v: View?) {
        when (v?.id ?: -1) {
            R.id.iv_back ->                 finish()
            // Opens the add screen without waiting for a result; the new address reaches this
            // screen only through the AddressEvent reload.
            R.id.rl_address_add ->
                startActivity(
                    Intent(
                        getContext(),
                        AddressAddActivity::class.java
                    )
                )
            // "formOrder" is passed as true so the list can return a picked address, which the
            // resultLauncher callback then applies.
            R.id.cl_address -> {
                val intent = Intent(this, AddressListActivity::class.java)
                    .putExtra("formOrder", true)
                resultLauncher.launch(intent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddressEvent) {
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
        // onStart runs on every return to the foreground, so the isRegistered check avoids
        // registering this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here, not in onStop, keeps the events handled while another screen, such
        // as PayPointsActivity, is on top.
        EventBus.getDefault().unregister(this)
    }
}
