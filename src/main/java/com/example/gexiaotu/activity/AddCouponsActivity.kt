/*
 * Collects a new coupon's details, checks that the required fields are filled in, and posts them
 * to DtShop/AddVoucher. Two checkboxes act as a pair: one uses the fixed-amount fields in ll_1,
 * and the other uses the discount fields in ll_2. Start and end dates come from a date-only
 * picker, which writes the formatted text into the two time TextViews. When a response has status
 * "1", the screen shows a toast, posts a CouponsEvent on the default EventBus and closes.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.CouponsEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_add_conpons.*
import org.greenrobot.eventbus.EventBus

/**
 * 添加优惠券
 */
class AddCouponsActivity : BaseActivity() {
    /**
     * Gives a zero-padded year-month-day string joined by hyphens; Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    var format:DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    override fun initData() {
        tv_title.text = "添加优惠券"
        iv_back.setOnClickListener { finish() }

        // The listener runs after the box has toggled, so clicking an already-checked box unchecks
        // it while ll_1 stays visible.
        checkbox.setOnClickListener {
            checkbox2.isChecked=false
            ll_1.visibility=View.VISIBLE
            ll_2.visibility=View.GONE
        }
        checkbox2.setOnClickListener {
            checkbox.isChecked=false
            ll_1.visibility=View.GONE
            ll_2.visibility=View.VISIBLE
        }
        btn_add.clickWithTrigger {
            // Checks run top to bottom, and the first empty field shows its toast and stops; only
            // emptiness is tested, not number format.
            if(0==et_shop_name.text.length){
                ToastUtil.showShort(getContext(),"请输入券名称")
                return@clickWithTrigger
            }
            // Only the group whose box is checked is validated; with neither box checked both
            // groups are skipped.
            if(checkbox.isChecked){
                if(0==et_money.text.length){
                    ToastUtil.showShort(getContext(),"请输入抵扣金额")
                    return@clickWithTrigger
                }
                if(0==et_need_money.text.length){
                    ToastUtil.showShort(getContext(),"请输入门槛金额")
                    return@clickWithTrigger
                }
            }
            if(checkbox2.isChecked){
                if(0==et_discount.text.length){
                    ToastUtil.showShort(getContext(),"请输入折扣")
                    return@clickWithTrigger
                }
                if(0==et_max_discount.text.length){
                    ToastUtil.showShort(getContext(),"请输入最高抵扣xx折")
                    return@clickWithTrigger
                }
            }
            if(0==et_number.text.length){
                ToastUtil.showShort(getContext(),"请输入券数量")
                return@clickWithTrigger
            }
            // These fields can only be filled through showTimePickerDialog, so an empty value
            // means no date was picked.
            if(0==tv_time_start.text.length){
                ToastUtil.showShort(getContext(),"请选择开始时间")
                return@clickWithTrigger
            }
            if(0==tv_end_time.text.length){
                ToastUtil.showShort(getContext(),"请选择结束时间")
                return@clickWithTrigger
            }
            addVoucher()

        }
        tv_time_start.setOnClickListener { showTimePickerDialog(tv_time_start) }
        tv_end_time.setOnClickListener { showTimePickerDialog(tv_end_time) }


    }

    private  fun addVoucher(){
        // dis_type 1定额抵扣 2 折扣抵扣
        val params = OkClient.paramsInstance.params
        // Every field is sent whatever the coupon type, so the hidden group's inputs go too,
        // either empty or holding earlier typing.
        params?.put("v_name",et_shop_name.text.toString())
        // With neither box checked this falls to "2", the discount type.
        params?.put("dis_type",if(checkbox.isChecked)"1" else "2")
        params?.put("v_amount",et_money.text.toString())
        params?.put("limit",et_need_money.text.toString())
        params?.put("v_discount",et_discount.text.toString())
        params?.put("highest",et_max_discount.text.toString())
        // checkbox3 and checkbox4 become "1" or "0" flags.
        params?.put("use_settle",if(checkbox3.isChecked)"1" else "0")
        params?.put("use_shop",if(checkbox4.isChecked)"1" else "0")
        params?.put("v_number",et_number.text.toString())
        params?.put("begin_time",tv_time_start.text.toString())
        params?.put("end_time",tv_end_time.text.toString())
        params?.put("note",et_content.text.toString())


        // If the context or the params are null, no request is made and the user gets no message.
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params,"DtShop/AddVoucher",object :
                    OkClient.EntityCallBack<NewServiceModel>("AddVoucher",it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if(response!!.body()!=null){
                            // Only status "1" closes the screen; any other status leaves the form
                            // open and does nothing further here.
                            if("1"==response.body().status){
                                ToastUtil.showShort(getContext(),"添加成功")
                                // Lets any subscriber to CouponsEvent react to the new coupon, for
                                // example by reloading a list.
                                EventBus.getDefault().post(CouponsEvent())
                                finish()
                            }
                        }
                    }
                })
            }
        }

    }

    //确定时间
    private fun showTimePickerDialog(textView: TextView) {
        // The chosen date is written to whichever TextView was passed in, so the same picker
        // serves both the start and end fields.
        TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val mycalendar = Calendar.getInstance()
            mycalendar.time = date
            textView.text = format.format(mycalendar.time)
        })
                .setType(booleanArrayOf(true,true,true,false,false,false))
                .isDialog(false)
                .setCancelColor(resources.getColor(R.color.text_color)).setSubmitColor(resources.getColor(R.color.red))
                .build()
                .show()
    }

    override fun initLayout(): Int {
        return R.layout.activity_add_conpons
    }
}
