/*
 * Shows a paged list of shop QR code plates, split into a bound tab and an unbound tab and
 * filterable by a shop name that is typed or scanned. The shared state (mList, count, start,
 * is_binding, shop_name) drives every load: each reload path clears mList, sets count back to 1
 * and calls getShopQrcodeList, while load-more only increments count, so each response is appended
 * to what is already shown. Unbound plates can be checked and sent to IssuedActivity, or opened
 * for binding. Bound plates can be unbound with a password. A successful unbind or a
 * MerchantsBindEvent reloads page 1.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CodeBrandListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.MerchantsBindEvent
import com.example.gexiaotu.model.CodeBrandListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import java.io.Serializable
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_code_brand.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CodeBrandActivity : BaseActivity() {
    /**
     * Holds every page fetched so far for the current tab and filter; the adapter is always given
     * this same list through setList.
     */
    val mList = arrayListOf<CodeBrandListModel.InfoBean>()
    var mAdapter = CodeBrandListAdapter()
    /**
     * True while the last page came back full (10 items), so load-more may request another page;
     * false makes load-more end without a request.
     */
    var start = true
    /**
     * One-based page index sent as pageIndex.
     */
    var count = 1
    /**
     * "1" selects the bound tab (ll_1) and "0" the unbound tab (ll_2); sent as is_binding together
     * with shop_name.
     */
    private var is_binding = "1"
    private var shop_name = ""

    override fun initData() {
        iv_back.setOnClickListener { context?.finish() }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        // The first load uses the default bound tab and an empty shop_name, before any listener is
        // attached.
        getShopQrcodeList()
        initListener()
    }

    private fun initListener() {
        btn_push.setOnClickListener {
            // Collects only checked items; the result is an ArrayList so it can be passed as a
            // Serializable extra.
            val mListCheck = arrayListOf<CodeBrandListModel.InfoBean>()
            for (item in mList) {
                if (item.isCheck) {
                    mListCheck.add(item)
                }
            }
            if (mListCheck.size == 0) {
                ToastUtil.showShort(context, "请选择要下发的码牌")
            } else {
                startActivity(
                    Intent(context, IssuedActivity::class.java)
                        .putExtra("list", mListCheck as Serializable)
                )
            }
        }
        // Select-all toggle: if every item is already checked, all are unchecked; otherwise all
        // are checked. With 3 items of which 2 are checked, all 3 become checked and the icon
        // shows checked. An empty list only resets the icon.
        iv_all.setOnClickListener {
            if (mList.size == 0) {
                iv_all.setImageResource(R.mipmap.code_brand_uncheck);
            } else {
                var b = true
                for (item in mList) {
                    if (!item.isCheck) {
                        b = false;
                        break
                    }
                }
                if (b) {
                    for (item in mList) {
                        // This branch runs only when every item is true, so flipping sets all of
                        // them to false.
                        item.isCheck = !item.isCheck
                    }
                    mAdapter.notifyDataSetChanged()
                    iv_all.setImageResource(R.mipmap.code_brand_uncheck);
                } else {
                    for (item in mList) {
                        item.isCheck = true
                    }
                    mAdapter.notifyDataSetChanged()
                    iv_all.setImageResource(R.mipmap.code_brand_check);
                }
            }
        }

        // Opens the custom scanner; barcodeLauncher only fills et_search with the result and does
        // not start a search.
        iv_sao.setOnClickListener {
            val options = ScanOptions()
            options.setOrientationLocked(false)
            options.setCaptureActivity(CustomScannerActivity::class.java)
            barcodeLauncher.launch(options)
        }

        // Switching to the bound tab hides the bottom bar with the push and select-all controls,
        // drops the search text and reloads from page 1.
        ll_1.setOnClickListener {
            tv_1.setTextColor(Color.parseColor("#ED702D"))
            tv_2.setTextColor(Color.parseColor("#222222"))
            iv_1.visibility = View.VISIBLE
            iv_2.visibility = View.INVISIBLE
            ll_bottom.visibility = View.GONE
            is_binding = "1"
            shop_name = ""
            et_search.text.clear()
            mList.clear()
            mAdapter.setList(mList)
            count = 1
            getShopQrcodeList()
        }

        // Switching to the unbound tab shows the bottom bar, since sending and selecting apply to
        // unbound plates.
        ll_2.setOnClickListener {
            tv_2.setTextColor(Color.parseColor("#ED702D"))
            tv_1.setTextColor(Color.parseColor("#222222"))
            iv_2.visibility = View.VISIBLE
            iv_1.visibility = View.INVISIBLE
            ll_bottom.visibility = View.VISIBLE
            is_binding = "0"
            shop_name = ""
            et_search.text.clear()
            mList.clear()
            mAdapter.setList(mList)
            count = 1
            getShopQrcodeList()
        }

        // Hides the keyboard on any editor action, but only the search action takes the typed text
        // as shop_name and restarts from page 1.
        et_search.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(et_search)
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                shop_name = et_search.text.toString()
                count = 1
                mList.clear()
                mAdapter.setList(mList)
                getShopQrcodeList()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // With start false the request is skipped and the list is marked as fully loaded.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getShopQrcodeList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        mAdapter.addChildClickViewIds(R.id.iv_check)
        mAdapter.addChildClickViewIds(R.id.iv_go_bind)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view?.id) {
                R.id.iv_check -> {
                    // Only unbound items (bind_state 0) toggle. Afterwards the select-all icon is
                    // recomputed from the whole list, so it shows checked only when every loaded
                    // item is checked.
                    if (mList[position].bind_state == 0) {
                        mList[position].isCheck = !mList[position].isCheck
                        mAdapter.notifyItemChanged(position)

                        var b = true
                        for (item in mList) {
                            if (!item.isCheck) {
                                b = false;
                                break
                            }
                        }
                        if (b) {
                            iv_all.setImageResource(R.mipmap.code_brand_check);
                        } else {
                            iv_all.setImageResource(R.mipmap.code_brand_uncheck);
                        }
                    }
                }
                R.id.iv_go_bind -> {
                    // Unbound plates open the bind screen with their id and qrcode. Bound plates
                    // open a dialog whose confirmed text is used as the password for unbinding.
                    if(mList[position].bind_state==0){
                        startActivity(
                            Intent(context, MerchantsBindActivity::class.java)
                                .putExtra("sq_id", mList[position].id)
                                .putExtra("code", mList[position].qrcode)
                        )
                    }else{
                        ViewUtils.showCancelCodeDialog(context, false,mList[position].qrcode.toString(),object :
                            ViewUtils.OnEditDialogClickCallback {
                            override fun clickEditOk(name: String) {
                                unpinlessShopQrcode(mList[position].id.toString(),name)
                            }

                            override fun clickCancel() {

                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * Requests one page of 10 for the current tab, filter and page index. The fixed size of 10
     * matches the full-page test that sets start.
     */
    fun getShopQrcodeList() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("is_binding", is_binding)
        params?.put("shop_name", shop_name)

        context?.let { context ->
            params?.let { OkClient.instance?.post2(it,"Shop/GetShopQrcodeList",object: OkClient.EntityCallBack<NewServiceModel>("GetShopQrcodeList",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val body = response!!.body()
                    // Status "1" marks success. data is encrypted, so it is decrypted with
                    // EncryptUtil.httpdecrypt before Gson parses it. Both tab titles are refreshed
                    // from the counts in every successful page.
                    if (body != null && "1" == body.status) {
                        val str = EncryptUtil.httpdecrypt(body.data)
                        val data = Gson().fromJson(str, CodeBrandListModel::class.java)
                        tv_1.text = "已绑定(${data.count})"
                        tv_2.text = "未绑定(${data.count_nobind})"
                        data.info?.let { info ->
                            mList.addAll(info)
                            // A page of 10 keeps start true. A page of 7 sets it false, so the
                            // next load-more ends the list.
                            start = info.size == 10
                        }
                        mAdapter.setList(mList)
                    } else {
                        // On a non-success status, count is replaced by whatever failPage returns
                        // for the current page; the error path does the same.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    count = mAdapter.loadMoreModule.failPage(count)
                }
            })}
        }
    }

    /**
     * Unbinds one plate. The password is sent as Md5.getMD516 of the entered text. If the hash
     * throws NoSuchAlgorithmException, pwd is not added but the request is still sent.
     */
    fun unpinlessShopQrcode(id:String,pwd:String){
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("sq_id", id)
        try {
            params?.put("pwd", Md5.getMD516(pwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        context?.let { context ->
            params?.let { OkClient.instance?.post2(it,"Shop/UnpinlessShopQrcode",object: OkClient.EntityCallBack<NewServiceModel>("UnpinlessShopQrcode",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val body = response!!.body()
                    // Only success changes local state: a toast, then a reload from page 1 so the
                    // plate moves out of the current list. Other statuses leave the list as it is.
                    if(body!=null&&"1"==body.status){
                        ToastUtil.showShort(context,"解绑成功")
                        mList.clear()
                        mAdapter.setList(mList)
                        count=1
                        getShopQrcodeList()
                    }
                }
            })}
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as registerForActivityResult requires.
     */
    private val barcodeLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(
        ScanContract()
    ) { result: ScanIntentResult ->
        if (result.contents == null) {
            // Null contents with no original intent is treated as a user cancel; the
            // missing-camera-permission extra gets its own toast.
            if (result.originalIntent == null) {
                ToastUtil.showShort(context, "取消扫码")
            } else if (result.originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            // The scanned code carries the value after "="
            val split = result.contents.split("=")
            // Takes the piece after the first "=": "x=abc" fills "abc". A result without "=" is
            // ignored. With "a=b=c" only "b" is used.
            if (split.size > 1) {
                et_search.setText(split[1])
            }
        }
    }

    /**
     * Delivered on the main thread. Resets the select-all icon and reloads page 1 of the current
     * tab and filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MerchantsBindEvent) {
        iv_all.setImageResource(R.mipmap.code_brand_uncheck);
        mList.clear()
        mAdapter.setList(mList)
        count = 1
        getShopQrcodeList()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so the isRegistered check avoids
        // registering twice. Unregistering happens only in onDestroy, so events still arrive while
        // the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Gives BaseActivity the layout whose views the synthetic imports refer to.
     */
    override fun initLayout(): Int {
        return R.layout.activity_code_brand
    }
}
