/*
 * Hosts the user home screen, where four radio buttons switch between four fragments in one
 * container by hiding the rest and showing or first creating the chosen one. initData creates the
 * first fragment and the transaction manager, wires the buttons, may preselect a tab from an
 * intent extra, then posts a version check whose reply can open an update dialog. Pressing back
 * twice within three seconds ends the process.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.fragment.UserDataFragment
import com.example.gexiaotu.fragment.UserMainFragment
import com.example.gexiaotu.fragment.UserMessageFragment
import com.example.gexiaotu.fragment.UserMineFragment
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.VersionModel
import com.example.gexiaotu.dialog.UpdateDialog
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.model.Response

import kotlin.system.exitProcess

class UserHomeActivity : BaseActivity(),CompoundButton.OnCheckedChangeListener {


    /**
     * Each fragment field stays null until its tab is first chosen, except this one, which
     * initData creates; null means the switcher must add it rather than show it.
     */
    private var mMainFragment: UserMainFragment? = null
    private var messageFragment: UserMessageFragment? = null
    private var shopFragment: UserDataFragment? = null
    private var mineFragment: UserMineFragment? = null //我的
    /**
     * Assigned in initData before any listener is registered, and onCheckedChanged depends on it
     * being set.
     */
    private var fm: FragmentManager? = null

    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows the toast, since the elapsed time is far above 3000.
     */
    private var firstTime: Long = 0


    override fun initData() {

        mMainFragment = UserMainFragment() //首页
        fm = supportFragmentManager
        // The first fragment is added directly, so a later rb_main selection finds it non-null and
        // only shows it.
        fm!!.beginTransaction().add(R.id.fl_content, mMainFragment!!).commit()
        // Listeners must be set before the extra is read below, because toMine and toShop rely on
        // the check change reaching onCheckedChanged to swap fragments.
        findViewById<RadioButton>(R.id.rb_main).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_shop).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_message).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_mine).setOnCheckedChangeListener(this)

        // Only "1" and "2" switch tabs; null or any other value leaves the first fragment showing.
        var mValue = intent.getStringExtra("statuCar")
        when(mValue){

            "1" ->{

                toMine()

            }

            "2" ->{

                toShop()

            }

            else ->{}
        }

        // Runs after the tab setup, so any update dialog appears over the chosen tab.
        checkVersion()
    }

    override fun initLayout(): Int {

        return R.layout.activity_user_home
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t stores t; a second press at t+2500 exits, while one at
            // t+3500 shows the toast again and stores the new time.
            if(System.currentTimeMillis() - firstTime <= 3000) {
                exitProcess(0)
            }else{
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show()
                firstTime = System.currentTimeMillis()
                // Returning true consumes the first press so the activity does not close.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    fun toMine(){
        // Setting the button checked fires onCheckedChanged, which performs the fragment swap.
        findViewById<RadioButton>(R.id.rb_mine).isChecked = true
    }

    fun toShop(){

        findViewById<RadioButton>(R.id.rb_shop).isChecked = true
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // Unchecking the previous button also calls this listener, but only the newly checked
        // button builds a transaction, so each switch commits once.
        if (isChecked){

            // The local name shadows the field: from here on it is this one transaction, not the
            // manager.
            val fm = fm!!.beginTransaction()
            buttonView?.let {
                when(it.id){

                    // Each branch hides the other three fragments that exist, then shows the
                    // chosen one, or creates and adds it to fl_content if it is still null, so
                    // every fragment keeps its state across switches.
                    R.id.rb_main ->{

                        messageFragment?.let {
                            fm.hide(it)
                        }

                        shopFragment?.let {
                            fm.hide(it)
                        }
                        mineFragment?.let {
                            fm.hide(it)
                        }


                        if (mMainFragment == null) {
                            mMainFragment = UserMainFragment()
                            fm.add(R.id.fl_content, mMainFragment!!)
                        } else {
                            fm.show(mMainFragment!!)
                        }

                    }

                    R.id.rb_mine ->{

                        shopFragment?.let {
                            fm.hide(it)
                        }
                        mMainFragment?.let {
                            fm.hide(it)
                        }

                        messageFragment?.let {
                            fm.hide(it)
                        }

                        if (mineFragment == null) {
                            mineFragment = UserMineFragment()
                            fm.add(R.id.fl_content, mineFragment!!)
                        } else {
                            fm.show(mineFragment!!)
                        }

                    }

                    R.id.rb_message ->{

                        mineFragment?.let {
                            fm.hide(it)
                        }

                        mMainFragment?.let {
                            fm.hide(it)
                        }

                        shopFragment?.let {
                            fm.hide(it)
                        }

                        if (messageFragment == null) {
                            messageFragment = UserMessageFragment()
                            fm.add(R.id.fl_content, messageFragment!!)
                        } else {
                            fm.show(messageFragment!!)
                        }

                    }

                    R.id.rb_shop ->{

                        messageFragment?.let {
                            fm.hide(it)
                        }
                        mineFragment?.let {
                            fm.hide(it)
                        }
                        mMainFragment?.let {
                            fm.hide(it)
                        }

                        if (shopFragment == null) {
                            shopFragment = UserDataFragment()
                            fm.add(R.id.fl_content, shopFragment!!)
                        } else {
                            fm.show(shopFragment!!)
                        }
                    }
                    else -> {}

                }
            }

            // Commits even when the id matches no branch, which then makes no change.
            fm.commit()
        }
    }

    /**
     * The request goes out only when both the shared params and the context are non-null;
     * otherwise no check happens.
     */
    private fun checkVersion() {
        val params = OkClient.getParamsInstance().params
        params?.put("type", "0")
        val context: Activity? = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Index/CheckVersion", object :
                    OkClient.EntityCallBack<NewServiceModel>("CheckVersion", context, NewServiceModel::class.java) {

                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val result : NewServiceModel? = (response!!.body())
                        // The reply status is compared as the string "1", while the decrypted
                        // model's status below is compared as the number 1.
                        if (result != null && "1" == result.status) {
                            // the payload arrives encrypted
                            val versionModel = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(result.data),
                                VersionModel::class.java
                            )
                            if (versionModel.status == 1) {
                                // Tag "update" names the dialog in the fragment manager; the force
                                // flag and both URLs pass straight from the decrypted model.
                                UpdateDialog.getInstance(
                                    versionModel.note,
                                    versionModel.version,
                                    versionModel.url,
                                    versionModel.forceUp,
                                    versionModel.otherUrl
                                ).show(
                                    supportFragmentManager,
                                    "update"
                                )
                            }
                        }
                    }

                })
        }
    }

}
