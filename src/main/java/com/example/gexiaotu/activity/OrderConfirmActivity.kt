package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.View.OnClickListener
import java.math.BigDecimal

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.OrderCarDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.AddressModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.OrderCouponsCountModel
import com.example.gexiaotu.model.ShopCarModel
import com.example.gexiaotu.model.SubmitOrderModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.act_order_confirm.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderConfirmActivity : BaseActivity(), OnClickListener {
     var money : String=""
    var addressModel= AddressModel()
    private lateinit var resultLauncher : ActivityResultLauncher<Intent>
    private var ad_id=""
    private var yh_id=""
    private var sendType="1"


    override fun initData() {
        tv_title.text="确认订单"
        tv_name.text=intent.getStringExtra("s_name")
        tv_address.text=intent.getStringExtra("s_address")
        tv_phone.text=intent.getStringExtra("s_range")
        recycler.layoutManager=LinearLayoutManager(context)
        recycler.adapter=carAdapter
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 在这里处理接收到的结果
            if (result != null) {
                // 地址列表选择返回
                if (result.resultCode == Activity.RESULT_OK) {
                    // The address list returns RESULT_OK with a Serializable AddressModel under
                    // "data". The coupon screen returns code 100, so the two callers of this
                    // launcher are told apart by result code.
                    addressModel = result.data?.getSerializableExtra("data") as AddressModel
                    updateData(addressModel)
                }
                // 优惠券选择返回
                else if(result.resultCode == 100){
                    // An empty yh_money means no coupon was chosen. The coupon count is queried
                    // again for the full total, yh_id is cleared so submission sends no coupon,
                    // and the full amount is shown.
                    if(result.data?.getStringExtra("yh_money").isNullOrEmpty()){
                        getVoucherCount(money)
                        yh_id=""
                        tv_total_money.text="实付￥" +money
                    }else{
                        tv_use_quan.text= "可抵扣￥"+result.data?.getStringExtra("yh_money")
                        yh_id= "${result.data?.getStringExtra("yh_id")}"
                        val yh_money=result.data?.getStringExtra("yh_money")?.toBigDecimalOrNull()?:BigDecimal.ZERO
                        // This local copy shadows the field, so the field keeps the full cart
                        // total. Picking another coupon then subtracts from the original amount,
                        // not from an already discounted one.
                        val money=money.toBigDecimalOrNull()?:BigDecimal.ZERO
                        // For example, a total of "100.5" and a coupon of "20" give 80.5, shown as
                        // "实付￥80.5". Any text that is not a number counts as 0.
                        val sf=money.subtract(yh_money).toDouble()
                        tv_total_money.text="实付￥" +sf
                        tv_use_quan.setTextColor(Color.parseColor("#333333"))
                    }

                }
            }
        }

        cl_address.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                val intent=Intent(this@OrderConfirmActivity,AddressListActivity::class.java).putExtra("formOrder",true)
                resultLauncher.launch(intent)
            }

        })

        // This launch does not wait for a result. A newly added address comes back through
        // AddressEvent, which reloads the default address.
        tv_add_address.setOnClickListener {  startActivity(Intent(context, AddressAddActivity::class.java)) }
        // sendType "1" shows the receiver section and hides the address and freight rows. sendType
        // "0" does the reverse.
        ll_left.setOnClickListener { sendType="1"
            ll_left.setBackgroundResource(R.drawable.shape_stroke_shit_corner_5)
            iv_check.visibility= View.VISIBLE
            ll_right.setBackgroundResource(R.drawable.shape_stroke_gray_corner_5)
            iv_check2.visibility= View.INVISIBLE
            ll_receiver.visibility= View.VISIBLE
            rl_address.visibility=View.GONE
            ll_yf.visibility=View.GONE


        }
        ll_right.setOnClickListener { sendType="0"
            ll_right.setBackgroundResource(R.drawable.shape_stroke_shit_corner_5)
            iv_check2.visibility= View.VISIBLE
            ll_left.setBackgroundResource(R.drawable.shape_stroke_gray_corner_5)
            iv_check.visibility= View.INVISIBLE
            ll_receiver.visibility= View.GONE
            rl_address.visibility=View.VISIBLE
            ll_yf.visibility=View.VISIBLE
        }

        tv_use_quan.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // This must match the label set in getVoucherCount. If either string changes
                // alone, the coupon screen opens even when none are available.
                if(tv_use_quan.text.toString()!="暂无可用优惠券"){
                    val intent=Intent(context, OrderCouponsActivity::class.java)
                        .putExtra("shop_id",this@OrderConfirmActivity.intent.getStringExtra("s_id"))
                        .putExtra("money",money)
                        .putExtra("use_type","2")
                    resultLauncher.launch(intent)
                }

            }

        })
        btn_purchase.clickWithTrigger {
            submitOnLineOrder()

        }
        // money stays empty until the cart response arrives. That response then starts the first
        // coupon count.
        getOnLineCart()
        loadData()

    }



    private fun loadData() {
        val params = OkClient.paramsInstance.params
        val context = context
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "CoinMall/GetDefaultAddress", object : OkClient.EntityCallBack<NewServiceModel?>("GetDefaultAddress", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val neService = response!!.body()
                    if (neService != null) {
                        if ("1" == neService.status) {
                            val encryptStr = EncryptUtil.httpdecrypt(neService.data)
                            val jsonObject=JSONObject.parseObject(encryptStr,AddressModel::class.java)
                            addressModel=jsonObject
                            // A null cityname means there is no default address, so the
                            // add-address entry is shown instead and ad_id is cleared.
                            if(addressModel.cityname==null){
                                ad_id=""
                                cl_address.visibility= View.INVISIBLE
                                tv_add_address.visibility=View.VISIBLE
                            }else{
                                cl_address.visibility= View.VISIBLE
                                tv_add_address.visibility=View.GONE
                                updateData(addressModel)
                            }


                        }
                    }
                }
            })
        }
    }
    internal fun updateData(bean: AddressModel) {

        tv_wl_address.setText(bean.cityname+bean.u_dz_cut+"-"+bean.house_no)
        tv_wl_phone.setText(bean.u_name+" | "+bean.u_sj)
        // Submission sends this id. A null id becomes the text "null".
        ad_id="${bean.id}"

    }

    private fun getOnLineCart() {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id",intent.getStringExtra("s_id"))
        val context = context
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "Shop/GetOnLineCart", object : OkClient.EntityCallBack<NewServiceModel?>("GetOnLineCart", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val neService = response!!.body()
                    if (neService != null) {
                        if ("1" == neService.status) {
                            val encryptStr= EncryptUtil.httpdecrypt(neService.data)
                            val shopCarModel= Gson().fromJson(encryptStr, ShopCarModel::class.java)
                            carAdapter.setList(shopCarModel.l_cart)
                            // money keeps the cart total as text. It is the base for coupon
                            // queries and for the amount paid.
                            money="${shopCarModel.total_amount}"
                            tv_yf.text="￥"+shopCarModel.total_yf
                            tv_all_num.text="共"+shopCarModel.total_num+"件商品"
                            tv_all_money.text="共计￥"+shopCarModel.total_amount.toString()
                            tv_total_money.text="实付￥"+shopCarModel.total_amount.toString()
                            getVoucherCount("${shopCarModel.total_amount}")


                        }
                    }
                }
            })
        }
    }
    internal fun getVoucherCount(money: String?) {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id",intent.getStringExtra("s_id"))
        params?.put("use_type","2")
        params?.put("money",money)
        val context = context
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "Voucher/GetVoucherCount", object : OkClient.EntityCallBack<NewServiceModel?>("GetVoucherCount", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val neService = response!!.body()
                    if (neService != null) {
                        if ("1" == neService.status) {
                            val encryptStr= EncryptUtil.httpdecrypt(neService.data)
                            val couponCountModel=Gson().fromJson(encryptStr, OrderCouponsCountModel::class.java)
                            if(couponCountModel.count>0){
                                tv_use_quan.text= "${couponCountModel.count}张优惠券"
                                tv_use_quan.setTextColor(Color.parseColor("#FF0A0A"))
                            }else{
                                tv_use_quan.text= "暂无可用优惠券"
                                tv_use_quan.setTextColor(Color.parseColor("#999999"))
                            }



                        }
                    }
                }
            })
        }
    }
    private fun submitOnLineOrder() {
        // The dialog is dismissed in onSuccess.
        var dialog= getLoadingDialog()
        if (dialog != null) {
            dialog.show()
        }
        val params = OkClient.paramsInstance.params
        params?.put("shop_id",intent.getStringExtra("s_id"))
        params?.put("ad_id",ad_id)
        params?.put("sendType",sendType)
        params?.put("yh_id",yh_id)
        val context = context
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "Shop/SubmitOnLineOrder", object : OkClient.EntityCallBack<NewServiceModel?>("SubmitOnLineOrder", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                   if(getLoadingDialog()!=null){
                       getLoadingDialog()?.dismiss()
                   }
                    val neService = response!!.body()
                    if (neService != null) {
                        if ("1" == neService.status) {
                            val encryptStr= EncryptUtil.httpdecrypt(neService.data)
                            val submitOrderModel= JSONObject.parseObject(encryptStr, SubmitOrderModel::class.java)
                            // o_dh is the order number returned by the server. This screen
                            // finishes when PayEvent arrives.
                            startActivity(Intent(this@OrderConfirmActivity.getContext(), PayActivity::class.java)
                                .putExtra("s_id",this@OrderConfirmActivity.intent.getStringExtra("s_id"))
                                .putExtra("o_dh",submitOrderModel.o_dh))
                        }
                    }
                }
            })
        }
    }


    /**
     * Property initializers run during construction, so the adapter exists before initData
     * attaches it, even though it is declared below.
     */
    private var carAdapter=OrderCarDetailAdapter()

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_head_finsh -> finish()
        }
    }

    override fun initLayout(): Int {
        return R.layout.act_order_confirm
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddressEvent) {
        loadData()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        finish()
    }
    override fun onStart() {

        super.onStart()
        // onStart runs every time the screen returns to the foreground. EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only in onDestroy keeps events arriving while the screen is stopped. This
        // lets a PayEvent close it while PayActivity is in front.
        EventBus.getDefault().unregister(this)
    }
}
