/*
 * Lets the user enter a stored-value amount and a bonus cash amount, then submit them as a new
 * store type or as an edit of an existing one. initData reads the isModify flag from the intent
 * and, for an edit, fills both fields from the passed SaveActiveListModel. The add button requires
 * both fields to be non-empty before calling addStoreType. addStoreType picks the endpoint from
 * isModify and posts the amounts, plus the id when editing. On status "1" it shows a toast, posts
 * a SaveAddEvent on EventBus and closes the screen.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SaveAddEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveActiveListModel
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import kotlinx.android.synthetic.main.activity_save_add.*
import org.greenrobot.eventbus.EventBus

class SaveAddActivity:BaseActivity() {
    /**
     * Read from the intent in initData. It decides the endpoint, the toast wording and whether an
     * id is sent.
     */
    var isModify=false
    /**
     * Set only when isModify is true. addStoreType reads its id with !!, so it must be non-null
     * whenever isModify is.
     */
    private var saveActiveListModel: SaveActiveListModel? = null
    override fun initLayout(): Int {
        return R.layout.activity_save_add;
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        btn_add.clickWithTrigger {
            val moneyStr=et_money.text.toString();
            // Only emptiness is checked here. The text is sent as typed, with no number parsing.
            if(moneyStr.length==0){
                ToastUtil.showShort(context,"请输入金额");
            }else{
                val giveMoneyStr=et_give_money.text.toString();
                if(giveMoneyStr.length==0){
                    ToastUtil.showShort(context,"请输入赠送金额");
                }else{
                    addStoreType()
                }
            }
        }

        // The click listener is registered above, but it can only run after initData returns, so a
        // click always sees the flag's final value.
        isModify=intent.getBooleanExtra("isModify",false);
        if(isModify) {
            // When isModify is true, the starting intent must carry a SaveActiveListModel under
            // "bean", or this cast throws.
            saveActiveListModel = intent.getSerializableExtra("bean") as SaveActiveListModel
            et_money.setText(saveActiveListModel!!.amount)
            et_give_money.setText(saveActiveListModel!!.give_cash)
        }
    }

    private fun addStoreType(){
        // One name serves as both the endpoint suffix and the callback tag. For example, an edit
        // posts to "UserStore/EditStoreType".
        val method=if(isModify) "EditStoreType" else "AddStoreType"
        val paramInstance= OkClient.paramsInstance
        val params= paramInstance.params;
        params?.put("amount",et_money.text.toString())
        params?.put("give_cash",et_give_money.text.toString())
        if(isModify) {
            // The id goes into the params only for an edit. An add sends just the two amounts.
            params?.put("id",saveActiveListModel!!.id)
        }

        val activity = context
        if(activity!=null&&params!=null){
            OkClient.instance?.post(params,"UserStore/"+method,
                object : OkClient.EntityCallBack<NewServiceModel>(
                    method,
                    activity,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val result=response!!.body()
                        if(result!=null&&"1".equals(result.status)){
                            ToastUtil.showShort(
                                this@SaveAddActivity.context,
                                (if (isModify) "编辑" else "添加") + "成功"
                            )
                            // The event is posted before finish, so subscribers learn of the
                            // change while this screen is still open.
                            EventBus.getDefault().post(SaveAddEvent())
                            finish()
                        }
                    }

                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
