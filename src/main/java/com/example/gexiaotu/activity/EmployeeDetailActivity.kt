/*
 * Shows one employee's details fetched from the server and lets the user switch that employee
 * between two roles or remove them. initData reads the employee id from the launching intent and
 * calls getEmployeeInfo, which fills the views and sets both role fields to the server value. Taps
 * on the two role rows change only newRole and the checkboxes. Saving calls editEmployee only when
 * newRole differs from role. A successful edit or delete posts an EmployeeEvent so other screens
 * can reload, then refetches the details or closes this screen.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EmployeeEvent
import com.example.gexiaotu.model.EmployeeDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus

class EmployeeDetailActivity : BaseActivity(), View.OnClickListener{
    private var empId:String = ""
    // Role as stored on the server (0 = employee, 1 = leader)
    var role = 0
    // Role currently selected in the UI
    var newRole = 0

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "员工信息"
        // When the extra is absent, Kotlin's toString on a null String yields the text "null", and
        // that text becomes empId.
        empId = intent.getStringExtra("id").toString()
        getEmployeeInfo()
    }

    fun getEmployeeInfo() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("emp_id", empId)
        val context = getContext()
        // The put calls above use safe calls, so a null params map is still caught here before any
        // request is made.
        if (context == null || params == null) return
        OkClient.getInstance()?.post(params, "DtShop/GetEmployeeInfo", object : OkClient.EntityCallBack<NewServiceModel>(
                "GetEmployeeInfo", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null) {
                    // Only status "1" counts as success; any other status leaves the views as they
                    // were.
                    if ("1" == body.status) {
                        // The payload is encrypted JSON
                        val decrypt = EncryptUtil.httpdecrypt(body.data)
                        val mModel = Gson().fromJson<EmployeeDetailModel>(decrypt, EmployeeDetailModel::class.java)
                        findViewById<TextView>(R.id.tv_name).text = mModel.agentName
                        findViewById<TextView>(R.id.tv_account).text = "员工账号：${mModel.a_zh}"
                        findViewById<TextView>(R.id.tv_time).text = "添加时间：${mModel.create_time}"
                        GlideUtils.loadImage(getContext(), mModel.a_headimgurl, findViewById(R.id.iv_avatar))
                        // Both fields take the server value so the save check compares the user's
                        // choice against what the server currently holds.
                        role = mModel.role
                        newRole = mModel.role
                        // Exactly one box is checked for role 0 or 1; any other role value leaves
                        // both unchecked.
                        findViewById<CheckBox>(R.id.checkbox).isChecked = mModel.role == 0
                        findViewById<CheckBox>(R.id.checkbox2).isChecked = mModel.role == 1
                    }
                }
            }
        })
    }

    private fun editEmployee() {
        val params = OkClient.getParamsInstance().getParams()
        // The shop id is read from locally stored app info rather than from the intent.
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", getContext()!!))
        params?.put("emp_id", empId)
        params?.put("role", newRole)
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(params, "DtShop/EditEmployee", object : OkClient.EntityCallBack<NewServiceModel>("EditEmployee", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null) if ("1" == body.status) {
                    ToastUtil.showShort(getContext(), "修改成功")
                    EventBus.getDefault().post(EmployeeEvent())
                    // Refetching resets role and newRole to the saved value, so a second save of
                    // the same choice is caught by the equality check.
                    getEmployeeInfo()
                }
            }
        })
    }

    private fun delEmployee() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("emp_id", empId)
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(params, "DtShop/DelEmployee", object : OkClient.EntityCallBack<NewServiceModel>("DelEmployee", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null) if ("1" == body.status) {
                    ToastUtil.showShort(getContext(), "删除成功")
                    EventBus.getDefault().post(EmployeeEvent())
                    // The screen closes because the employee no longer exists; the posted event
                    // lets the list drop the removed row.
                    finish()
                }
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_employee_detail
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_back -> finish()
            R.id.ll_emp -> {
                // Only the local selection changes here; nothing reaches the server until the save
                // button is pressed.
                newRole = 0
                findViewById<CheckBox>(R.id.checkbox).isChecked = true
                findViewById<CheckBox>(R.id.checkbox2).isChecked = false
            }
            R.id.ll_leader -> {
                newRole = 1
                findViewById<CheckBox>(R.id.checkbox2).isChecked = true
                findViewById<CheckBox>(R.id.checkbox).isChecked = false
            }
            R.id.btn_keep ->{
                // For example, with role 1, tapping ll_leader and saving leaves newRole at 1, so a
                // toast is shown and no request is sent; tapping ll_emp first sets newRole to 0
                // and the edit goes out.
                if (role == newRole) {
                    ToastUtil.showShort(getContext(), "该员工已是该权限")
                    return
                }
                editEmployee()
            }
            R.id.btn_move -> delEmployee()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
