/*
 * Hosts a four-tab home screen in which each tab's fragment lives in the single container
 * fl_content. initData adds the main fragment, routes all four radio buttons to onCheckedChanged,
 * may preselect a tab from the "statuCar" extra, and then starts the user-info and version
 * requests. onCheckedChanged hides every other fragment already created, then adds the chosen one
 * on first use or shows it again later, all in one transaction. The user-info reply decides
 * whether the shop and message tabs are clickable, and it is requested again on each onStart and
 * on every AddShopEvent.
 */
package com.example.gexiaotu.activity

import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.fragment.DataFragment
import com.example.gexiaotu.fragment.MainFragment
import com.example.gexiaotu.fragment.MessageFragment
import com.example.gexiaotu.fragment.MineFragment
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.model.VersionModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.dialog.UpdateDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows the toast.
     */
    private var firstTime: Long = 0
    private var mMainFragment: MainFragment? = null
    /**
     * Assigned in initData; onCheckedChanged dereferences it with !!, so no tab may be checked
     * before initData has run.
     */
    private var fm: FragmentManager? = null
    private var shopFragment: DataFragment? = null
    private var messageFragment: MessageFragment? = null
    private var mineFragment: MineFragment? = null

    // 3 秒内连按两次返回键退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at t and another at t+2000 gives 2000, which is not over 3000,
            // so the app exits; a second press at t+4000 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - firstTime > 3000) {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show()
                firstTime = System.currentTimeMillis()
                return true
            } else {
                // Ends the whole process, not just this activity.
                System.exit(0)
            }
        }
        // Keys other than back get default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun initLayout() = R.layout.activity_home

    override fun initData() {
        mMainFragment = MainFragment()
        fm = supportFragmentManager
        val beginTransaction = fm!!.beginTransaction()
        // Added directly, without checking rb_main, so a later check of rb_main finds
        // mMainFragment non-null and shows it instead of adding a second copy.
        beginTransaction.add(R.id.fl_content, mMainFragment!!)
        beginTransaction.commit()
        // The listeners are attached before the statuCar switch below, so toMine and toShop
        // trigger a real fragment swap.
        findViewById<RadioButton>(R.id.rb_main).setOnCheckedChangeListener(this@HomeActivity)
        findViewById<RadioButton>(R.id.rb_shop).setOnCheckedChangeListener(this@HomeActivity)
        findViewById<RadioButton>(R.id.rb_message).setOnCheckedChangeListener(this@HomeActivity)
        findViewById<RadioButton>(R.id.rb_mine).setOnCheckedChangeListener(this@HomeActivity)

        // 状态码 "1" 跳转到“我的”，"2" 跳转到 rb_shop 对应页
        val statuCar = intent.getStringExtra("statuCar")
        // A missing extra or any value other than "1" or "2" leaves the main fragment showing.
        if (null != statuCar) {
            when (statuCar) {
                "1" -> toMine()
                "2" -> toShop()
            }
        }
        loadData()
        checkVersion()
    }

    fun toMine() {
        // Checking the button fires onCheckedChanged through the listener set in initData, which
        // does the actual swap.
        findViewById<RadioButton>(R.id.rb_mine).isChecked = true
    }

    fun toShop() {
        findViewById<RadioButton>(R.id.rb_shop).isChecked = true
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Callbacks for a button becoming unchecked are ignored, so each selection runs exactly
        // one transaction.
        if (isChecked) {
            val beginTransaction = fm!!.beginTransaction()
            when (buttonView?.id) {
                R.id.rb_main -> {
                    if (messageFragment != null)
                        beginTransaction.hide(messageFragment!!)
                    if (shopFragment != null)
                        beginTransaction.hide(shopFragment!!)
                    if (mineFragment != null)
                        beginTransaction.hide(mineFragment!!)
                    // Fragments are created lazily and then kept, so switching back to a tab
                    // reuses its instance and state.
                    if (mMainFragment == null) {
                        mMainFragment = MainFragment()
                        beginTransaction.add(R.id.fl_content, mMainFragment!!)
                    } else {
                        beginTransaction.show(mMainFragment!!)
                    }
                }
                R.id.rb_message -> {
                    if (mineFragment != null)
                        beginTransaction.hide(mineFragment!!)
                    if (mMainFragment != null)
                        beginTransaction.hide(mMainFragment!!)
                    if (shopFragment != null)
                        beginTransaction.hide(shopFragment!!)
                    if (messageFragment == null) {
                        messageFragment = MessageFragment()
                        beginTransaction.add(R.id.fl_content, messageFragment!!)
                    } else {
                        beginTransaction.show(messageFragment!!)
                    }
                }
                R.id.rb_mine -> {
                    if (shopFragment != null)
                        beginTransaction.hide(shopFragment!!)
                    if (mMainFragment != null)
                        beginTransaction.hide(mMainFragment!!)
                    if (messageFragment != null)
                        beginTransaction.hide(messageFragment!!)
                    if (mineFragment == null) {
                        mineFragment = MineFragment()
                        beginTransaction.add(R.id.fl_content, mineFragment!!)
                    } else {
                        beginTransaction.show(mineFragment!!)
                    }
                }
                R.id.rb_shop -> {
                    if (messageFragment != null)
                        beginTransaction.hide(messageFragment!!)
                    if (mineFragment != null)
                        beginTransaction.hide(mineFragment!!)
                    if (mMainFragment != null)
                        beginTransaction.hide(mMainFragment!!)
                    if (shopFragment == null) {
                        // The rb_shop tab is backed by DataFragment.
                        shopFragment = DataFragment()
                        beginTransaction.add(R.id.fl_content, shopFragment!!)
                    } else {
                        beginTransaction.show(shopFragment!!)
                    }

                }
            }
            // Commits the hides plus the single add or show together, so the container never shows
            // two tabs at once.
            beginTransaction.commit()
        }
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        val context = context
        // If either value is null the request is skipped, and nothing retries until the next
        // onStart or AddShopEvent.
        if (context == null || params == null) return
        OkClient.getInstance()?.post(params, "Agent/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                // Only status "1" is handled. Its data is an encrypted string that is decrypted
                // before parsing, and any other status leaves tab clickability unchanged.
                if (null != body && "1" == body.status) {
                    val data = body.data
                    val httpdecrypt = EncryptUtil.httpdecrypt(data)
                    // Only approve_state "2" makes the shop and message tabs clickable. A null
                    // m_UserInfo compares unequal and disables both.
                    val userInfo = Gson().fromJson(httpdecrypt, UserInfo::class.java)
                    // 仅审核状态为 "2" 时可切换到这两个页面
                    findViewById<RadioButton>(R.id.rb_shop).isClickable = userInfo.m_UserInfo?.approve_state == "2"
                    findViewById<RadioButton>(R.id.rb_message).isClickable = userInfo.m_UserInfo?.approve_state == "2"
                }

            }
        })


    }

    private fun checkVersion() {
        val params = OkClient.getParamsInstance().params
        // The type field is put before the null check, so with null params nothing is added and
        // the request is skipped.
        params?.put("type", "0")
        val context = context
        if (context == null || params == null) return

        OkClient.getInstance()?.post(params, "Index/CheckVersion", object : OkClient.EntityCallBack<NewServiceModel>("CheckVersion", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (null != body && "1" == body.status) {
                    val data = body.data
                    val httpdecrypt = EncryptUtil.httpdecrypt(data)

                    // Unlike user info, which is parsed with Gson, this reply is parsed with
                    // fastjson.
                    val versionModel = JSONObject.parseObject(httpdecrypt, VersionModel::class.java)
                    // This is a numeric status inside the decrypted payload, separate from the
                    // string status "1" on the response body. Any other value shows no dialog.
                    if (versionModel.status == 1) {
                        UpdateDialog
                                .getInstance(
                                        versionModel.note,
                                        versionModel.version,
                                        versionModel.url,
                                        versionModel.forceUp,
                                        versionModel.otherUrl)
                                .show(supportFragmentManager, "update")
                    }
                }
            }
        })
    }

    /**
     * Delivered on the main thread. Each AddShopEvent requests user info again so tab clickability
     * follows the latest approve_state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddShopEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // Requests user info again each time the activity becomes visible.
        loadData()
        // onStart repeats across stop/start cycles while unregistering happens only in onDestroy.
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onStart so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)

    }
}
