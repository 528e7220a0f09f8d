/*
 * Shows a search screen with an input field, the user's past search keywords and a set of hot
 * keywords, each list fetched from the server and laid out as tappable chips in a FlowLayout.
 * initData reads the "type" extra, wires the listeners, then starts the search-log request and the
 * hot-keyword request, which run independently of each other. Each request posts the params from
 * OkClient.paramsInstance and, only when the reply's status is "1", decrypts its data with
 * EncryptUtil.httpdecrypt and parses it into SelectModel rows. Tapping the search button or any
 * chip opens SelectFinalActivity with the chosen keyword.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SelectModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.example.gexiaotu.viewone.FlowLayout
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_select.*

class SelectActivity : BaseActivity() {
    // Because it is filled through a string template, a missing "type" extra becomes the text
    // "null" rather than a Kotlin null.
    private var type=""
    override fun initData() {
        tv_title.text="搜索"
        type="${intent.getStringExtra("type")}"
        initListener()
        loadData()
        getHotKeyWord()
    }
    private fun initListener(){
        iv_back.setOnClickListener {
            finish()
        }
        // The clear button only calls the delete request; the chips are removed only after the
        // server confirms.
        tv_clean.setOnClickListener {
            delSearchLog()
        }
        et_search.addTextChangedListener(object :
            TextWatcher {
            // The button background tracks whether the field has text: red when there is at least
            // one character, gray when the field is empty.
            override fun afterTextChanged(editable: Editable) {
                if (et_search.text.toString().isNotEmpty()) {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_red_corner_35)
                } else {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_gray_d1_corner_35)
                }
            }

            // Left empty because TextWatcher requires all three callbacks.
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }
        })
        // The keyboard is hidden on every tap, but with an empty field nothing else happens; a
        // non-empty keyword is sent with this screen's "type" extra.
        tv_search.setOnClickListener {
            KeyBoardUtils.hideKeyboard(tv_search)//关闭软键盘
            if (et_search.text.toString().isNotEmpty()) {
                startActivity(
                    Intent(getContext(), SelectFinalActivity::class.java)
                        .putExtra("keyword", et_search.text.toString())
                        .putExtra("type", type))
            }
        }
    }
    // Asks the server to delete the search log and empties fl_keyword when the reply's status is
    // "1". On any other status the chips stay as they are. If the context or params are null, no
    // request is sent.
    private fun delSearchLog() {
        val params = OkClient.paramsInstance.params
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "Shop/DelSearchLog", object : EntityCallBack<NewServiceModel?>("DelSearchLog",context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val serviceModel = response.body()
                    if (serviceModel != null && "1" == serviceModel.status) {
                        fl_keyword.removeAllViews()
                    }
                }
            })
        }
    }
    private fun loadData(){
        val params = OkClient.paramsInstance.params
        val context=getContext()
        if (context!=null&&params!=null){

            // Loads the past searches into fl_keyword; this list is independent of the hot
            // keywords in fl_keyword2.
            OkClient.getInstance()?.post2(params,"Shop/GetSearchLogList",object :
                EntityCallBack<NewServiceModel?>("GetSearchLogList",context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val newServiceModel=response.body()
                    if (newServiceModel != null&& "1" == newServiceModel.status) {
                        // The payload arrives encrypted and must be decrypted before fastjson can
                        // parse it as an array of SelectModel.
                        val json = EncryptUtil.httpdecrypt(newServiceModel.data)
                        val recordModels: List<SelectModel> =
                            JSONArray.parseArray(json, SelectModel::class.java)
                        val keywords = ArrayList<String>()
                        for (i in recordModels){
                            // A row with a null keyword turns into a chip reading "null" through
                            // the template.
                            keywords.add("${i.keyword}")
                        }
                        // A chip tap opens the result screen with the chip's text, passing this
                        // screen's "cityId" extra instead of "type".
                        fl_keyword.setViews(keywords, object : FlowLayout.OnItemClickListener {
                            override fun onItemClick(content: String?) {
                                getContext()!!
                                    .startActivity(
                                        Intent(
                                            getContext(),
                                            SelectFinalActivity::class.java
                                        ).putExtra("keyword", content)
                                            .putExtra(
                                                "cityId",
                                                intent.getStringExtra("cityId")
                                            )
                                    )
                            }
                        })
                    }
                }
            })
        }
    }
    // Loads the hot keywords into fl_keyword2 with the same request, decrypt and parse steps as
    // loadData; the clear button does not affect this list.
    private fun getHotKeyWord() {
        val params = OkClient.paramsInstance.params
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "Shop/GetHotKeyWord",
                object : EntityCallBack<NewServiceModel?>(
                    "GetHotKeyWord",context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>) {
                        super.onSuccess(response)
                        val serviceModel = response.body()
                        if (serviceModel != null && "1" == serviceModel.status) {
                            val json = EncryptUtil.httpdecrypt(serviceModel.data)
                            val rows: List<SelectModel> =
                                JSONArray.parseArray(json, SelectModel::class.java)
                            val keywords = ArrayList<String>()
                            for (i in rows) {
                                keywords.add("${i.keyword}")
                            }
                            fl_keyword2.setViews(
                                keywords,
                                object : FlowLayout.OnItemClickListener {
                                    override fun onItemClick(content: String?) {
                                        getContext()!!
                                            .startActivity(
                                                Intent(
                                                    getContext(),
                                                    SelectFinalActivity::class.java
                                                ).putExtra("keyword", content)
                                                    .putExtra(
                                                        "cityId",
                                                        intent.getStringExtra("cityId")
                                                    )
                                            )
                                    }
                                })
                        }
                    }
                })
        }
    }
    override fun initLayout(): Int {
        return R.layout.activity_select
    }
}
