/*
 * Shows the signed-in shop account's profile and links to its related screens. loadData posts to
 * "Agent/GetUserInfo", decrypts the response data with EncryptUtil, parses it into UserInfo with
 * Gson and fills the header views. Pull-to-refresh, AddShopEvent and EditUserEvent each run the
 * same load again. The flagLeader field is shared state: loadData writes it, and the bank card and
 * bind click handlers read it. The handoff row calls "Agent/GoUserInfo" and, once the user
 * confirms, either opens WeChat binding or stores a user-side session and restarts into
 * UserHomeActivity.
 */
package com.example.gexiaotu.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.BankCardActivity
import com.example.gexiaotu.activity.BindProgramsActivity
import com.example.gexiaotu.activity.BindWechatActivity
import com.example.gexiaotu.activity.DividendsActivity
import com.example.gexiaotu.activity.EditShopActivity
import com.example.gexiaotu.activity.SettingActivity
import com.example.gexiaotu.activity.ShareImageActivity
import com.example.gexiaotu.activity.UserHomeActivity
import com.example.gexiaotu.activity.VipListActivity
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.model.GoUserInfo
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {
    /**
     * Stays "" until the first successful load. After that it holds flag_leader as text, and a
     * null flag becomes the string "null" through toString. Only the value "1" unlocks the bind
     * action.
     */
    var flagLeader: String= ""
    /**
     * The refresh header is set before the first load. The request runs asynchronously, so
     * listeners attached after loadData are still in place before any response arrives.
     */
    override fun initData(v: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh)
            .setRefreshHeader(ClassicsHeader(context))
        loadData()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener {
            loadData()
        }
        // This edit icon and the ll_edit row open the same EditShopActivity with no extras.
        requireView().findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            startActivity(Intent(context, EditShopActivity::class.java))
        }
        // The "type" extra is all that separates this row ("1") from the fans row ("2").
        requireView().findViewById<LinearLayout>(R.id.ll_vip).setOnClickListener {
            startActivity(
                Intent(context, VipListActivity::class.java)
                    .putExtra("type", "1")
            )
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fans).setOnClickListener {
            startActivity(Intent(context, VipListActivity::class.java).putExtra("type", "2"))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            startActivity(Intent(context, ShareImageActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            startActivity(Intent(context, EditShopActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_dividends).setOnClickListener {
            startActivity(Intent(context, DividendsActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_bind_bank).setOnClickListener {
            // Passes flagLeader as it stands, so a tap before the first successful load sends "".
            startActivity(Intent(context, BankCardActivity::class.java).putExtra("type",flagLeader))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_handoff).setOnClickListener {
            goUserInfo()


        }
        // The "bind" extra is "0" when tv_programs is empty and "1" otherwise. loadData clears
        // that text only when relationUser has neither a name nor a head image.
        requireView().findViewById<LinearLayout>(R.id.ll_bind).setOnClickListener {
            if (flagLeader == "1") {
                startActivity(Intent(context, BindProgramsActivity::class.java).putExtra("bind",if (requireView().findViewById<TextView>(R.id.tv_programs).text.isEmpty()) "0" else "1"))
            } else {
                // Non-leader accounts get only this toast and no navigation.
                ToastUtil.showShort(context, "该操作需要管理员权限")
            }
        }
    }

    /**
     * Each failure is silent: a null context or params, a status other than "1", or isExist other
     * than "1" all end with no dialog and no message.
     */
    private fun goUserInfo() {
        val params: HttpParams? = OkClient.paramsInstance.params
        val context: Context? = context
        if (context != null && params != null) {
            val okClient: OkClient? = OkClient.getInstance()
            if (okClient != null) {
                okClient.post(params, "Agent/GoUserInfo", object :
                    OkClient.EntityCallBack<NewServiceModel>("GoUserInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model: NewServiceModel? = response!!.body()
                        if (model != null && "1" == model.status) {
                            val info = EncryptUtil.httpdecrypt(model.data)
                            val infoModel = Gson().fromJson(
                                info,
                                GoUserInfo::class.java
                            )
                            // The confirm dialog only appears when a user-side account exists. For
                            // any other isExist value nothing is shown.
                            if (infoModel.isExist == "1") {
                                ViewUtils.showTipsDialog(
                                    context, true, "确定要切换成用户端吗？",
                                    object : ViewUtils.OnTipsDialogClickCallback {
                                        override fun clickOk() {
                                            // Nothing is stored in this branch, so the current
                                            // session stays untouched while binding opens.
                                            if (infoModel.m_UserInfo?.account_bind == "0") {//未绑定公众号
                                                val intent: Intent = Intent().setClass(
                                                    requireContext(),
                                                    BindWechatActivity::class.java
                                                ).putExtra("type", "bind")
                                                startActivity(intent)
                                            } else {
                                                // Writes the user-side uid and token, sets "user" to
                                                // "1" and blanks "shop_id", all before the restart
                                                // below. The new screen therefore starts with these
                                                // values already saved.
                                                StorageAppInfoUtil.putInfo(context,"uid",infoModel.m_UserInfo?.id)
                                                StorageAppInfoUtil.putInfo(context,"token",infoModel.m_UserInfo?.token)
                                                StorageAppInfoUtil.putInfo(context,"user","1")
                                                StorageAppInfoUtil.putInfo(context,"shop_id","")
                                                val intent: Intent = Intent(context, UserHomeActivity::class.java)
                                                // NEW_TASK with CLEAR_TASK removes the current back
                                                // stack, so Back from UserHomeActivity cannot return
                                                // to this fragment.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Reads shared params from OkClient.paramsInstance and does nothing if they or the context are
     * null. A pending pull-to-refresh would then not be finished.
     */
    private fun  loadData(){
        val params: HttpParams? = OkClient.paramsInstance.params
        val context: Context? = context
        if (context != null && params != null) {
            val okClient: OkClient? = OkClient.getInstance()
            if (okClient != null) {
                okClient.post(params, "Agent/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo",context,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The response can arrive after the view is destroyed. requireView would
                        // then throw IllegalStateException, so the callback returns early.
                        if (view == null) return
                        // Ends the refresh spinner on every successful HTTP response, even when
                        // status is not "1" and no fields change.
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                        val model : NewServiceModel?= response!!.body()
                        if (model!=null&&"1"== model.status){
                            val info = EncryptUtil.httpdecrypt(model.data)
                            val infoModel = Gson().fromJson(info, UserInfo::class.java)
                            // Updated before the views so the click handlers read the latest flag
                            // on their next tap.
                            flagLeader = infoModel.m_UserInfo?.flag_leader.toString()
                            requireView().findViewById<TextView>(R.id.tv_name).text = infoModel.m_UserInfo?.shop_name
                            requireView().findViewById<TextView>(R.id.tv_phone).text = infoModel.m_UserInfo?.telephone
                            requireView().findViewById<TextView>(R.id.tv_vip).text = infoModel.m_UserInfo?.members_count
                            requireView().findViewById<TextView>(R.id.tv_fans).text = infoModel.m_UserInfo?.fans_count
                            // Example: name null and head image null gives ""; name "A" with any
                            // image gives "A".
                            if (infoModel.m_UserInfo?.relationUser?.u_name==null&&infoModel.m_UserInfo?.relationUser?.u_headimgurl==null){
                                requireView().findViewById<TextView>(R.id.tv_programs).text=""
                            }else{
                                requireView().findViewById<TextView>(R.id.tv_programs).text=infoModel.m_UserInfo?.relationUser?.u_name
                            }
                            // context here is the non-null value checked at the top of loadData,
                            // so the avatar always loads with it.
                            context.let {
                                GlideUtils.loadImage(
                                    context,
                                    infoModel.m_UserInfo?.shop_logo,
                                    requireView().findViewById<ImageView>(R.id.iv_avatar)
                                )
                            }
                        }
                    }

                    // Uses view?. instead of requireView so an error after the view is gone does
                    // not throw.
                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        view?.findViewById<SmartRefreshLayout>(R.id.srl_refresh)?.finishRefresh()
                    }
                })
            }
        }
    }

    /**
     * Both subscribers reload on the main thread, because loadData's callbacks update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(nameEven: AddShopEvent) {
       loadData()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: EditUserEvent) {
        loadData()
    }
    /**
     * onStart runs each time the fragment becomes visible. EventBus throws if the same subscriber
     * registers twice, so registration is checked first.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Registration lasts until onDestroy, so events that arrive while the fragment is stopped
     * still trigger loadData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * The layout it supplies must contain every view ID this fragment looks up.
     */
    override fun initLayout(): Int  = R.layout.fragment_mine
}
