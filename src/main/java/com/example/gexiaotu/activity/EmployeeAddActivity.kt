/*
 * A screen for adding a staff member to the shop. The confirm button checks four inputs and then
 * posts them to DtShop/AddEmployee, along with the stored shop id, an MD5-derived password and the
 * selected role. A successful reply broadcasts EmployeeEvent and closes the screen. Requesting a
 * code calls LoginRegist/SendCode, and success starts a 60-second countdown: a Timer thread calls
 * timing() once a second, and timing() posts to UIHandler, which updates tv_send and decrements
 * time on the handler's looper. The role field is set in onClick and read by addEmployee.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EmployeeEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_add_employee.*
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class EmployeeAddActivity :BaseActivity(),View.OnClickListener{

    override fun initLayout(): Int {
        return R.layout.activity_add_employee
    }

    override fun initData() {
        tv_title.text = "添加员工"

        // The checks run in order; the first empty field shows its toast and stops. addEmployee
        // runs only when all four fields have text.
        btn_confirm.clickWithTrigger {
            if(et_name.text.isEmpty()){
                ToastUtil.showShort(getContext(),"请输入员工姓名")
                return@clickWithTrigger
            }else if(et_phone.text.isEmpty()){
                ToastUtil.showShort(getContext(),"请输入员工手机号")
                return@clickWithTrigger
            }else if(et_password.text.isEmpty()){
                ToastUtil.showShort(getContext(),"请输入员工密码")
                return@clickWithTrigger
            }else if(code_edit_tv.text.isEmpty()){
                ToastUtil.showShort(getContext(),"请输入验证码")
                return@clickWithTrigger
            }
            addEmployee()
        }

    }
    /**
     * On status "1" this shows a toast and starts the countdown. Any other status shows nothing
     * here.
     */
    private fun SendCode(phone: String?){
        val params = OkClient.getParamsInstance().params
        params?.put("phone",phone)
        params?.put("p_type","12")
        // If the context or params are unavailable, the method returns without making a request.
        val context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post(params,
                "LoginRegist/SendCode",
                object : OkClient.EntityCallBack<NewServiceModel>("SendCode" , context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val result = response!!.body()
                        if("1" == result?.status){
                            ToastUtil.showShort(getContext(),"验证码已发送")
                            time()
                        }
                    }
                }
        )
    }
    /**
     * Set to 0 for an employee (ll_emp) and 1 for a leader (ll_leader). It starts at 0, so a form
     * with no role chosen sends 0.
     */
    private var role:Int = 0

    private fun addEmployee(){
        val params = OkClient.getParamsInstance().params
        params?.put("shop_id",StorageAppInfoUtil.getInfo("shop_id", getContext()!!))
        params?.put("name",et_name.text.toString())
        params?.put("phone",et_phone.text.toString())
        params?.put("keyword",code_edit_tv.text.toString())
        // The password is sent as the output of Md5.getMD516, not as typed.
        params?.put("a_pwd", Md5.getMD516(et_password.text.toString()))
        params?.put("role", role)
        val context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post(
            params,
            "DtShop/AddEmployee",
            object :OkClient.EntityCallBack<NewServiceModel>("AddEmployee" , context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val result = response!!.body()
                    if("1" == result?.status){
                        ToastUtil.showShort(getContext(),"添加成功")
                        // The event is posted before finish, so any subscribers can react to the
                        // new employee.
                        EventBus.getDefault().post(EmployeeEvent())
                        finish()
                    }
                }
            }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back->{
                 finish()
            }
            R.id.tv_send->{
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastUtil.showShort(getContext(), "手机号码不能为空")
                    return
                }
                // This blocks repeat sends. During the countdown the label shows seconds instead
                // of this text, so taps do nothing.
                if (tv_send.text == "获取验证码") {
                    SendCode(et_phone.text.toString())
                }
            }

            R.id.ll_emp->{
                // The two checkboxes are kept mutually exclusive by hand, and role follows
                // whichever one is checked.
                role = 0
                checkbox.isChecked = true
                checkbox2.isChecked = false
            }
            R.id.ll_leader->{
                role = 1
                checkbox2.isChecked = true
                checkbox.isChecked = false
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
    }


    /**------------------------- UI交互--------------------------*/
    private var timer : Timer ?= null
    private var time = 60
    /**
     * The handler is bound to the looper of the thread that builds the activity. The weak
     * reference keeps pending messages from holding the activity.
     */
    private class UIHandler(val mWeakRef: WeakReference<EmployeeAddActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val code = mWeakRef.get()
            code?.apply {
                when(msg.what) {
                    1->{
                        // Example: with time at 60, the first tick shows 60 and sets 59. The tick
                        // at 60 s shows 1 and sets 0. The tick at 61 s cancels the timer and
                        // restores the label.
                        when(code.time){
                            0->{
                                timer!!.cancel()
                                tv_send.text = "获取验证码"
                            }else ->{
                            tv_send.text = time.toString() + "秒后可重发"
                            code.time -= 1
                        }
                        }
                    }
                }
            }
        }
    }
    private val handler = UIHandler(WeakReference(this))
    fun time(){
        // The previous timer is cancelled first, so two countdowns never tick against the same
        // counter.
        timer?.cancel()
        timer = Timer()
        time = 60
        // The task starts at once and repeats every 1000 ms on the Timer's own thread. That thread
        // cannot update views, so it hands off through timing().
        timer!!.schedule(object :TimerTask(){
            override fun run() {
                timing()
            }
        },0,1000)
    }

    fun timing(){
        // Message.obtain takes a message from the shared pool instead of allocating a new one each
        // second.
        val msg = Message.obtain()
        msg.what = 1
        this.handler.sendMessage(msg)
    }
}
