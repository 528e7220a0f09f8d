package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.AddStoreDetailAdapter
import com.example.gexiaotu.adapter.SubsidyAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddTextEvent
import com.example.gexiaotu.model.ClassifyListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopManageModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_add_store.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Adds a product to the shop's online store, or edits one ("isModify" true, product in "model").
 * The detail blocks (pictures, video, text, separators) are kept in mList in display order.
 */
class AddStoreActivity : BaseActivity() {

    /** True when editing the product passed as "model". */
    var isModify: Boolean = false

    /** Id of the product being edited; empty when adding. */
    private var prodId: String = ""

    /** Main picture of the product (uploaded with type "1"). */
    var logo: String = ""

    /** Address of the last uploaded video; its cover upload (type "3") adds the video block. */
    var videoUrl: String = ""

    /** Id of the chosen store category, as a string. */
    var cateID: String = ""

    /** Store categories from DtShop/GetClassify, in the order shown by the category popup. */
    val classList = ArrayList<ClassifyListModel.LClassifyBean>()

    /** Separator titles offered by the separator popup. */
    val subList = ArrayList<String>()

    /** Detail blocks of the product, in display order. */
    val mList = ArrayList<ShopManageModel.LDtProdBean.DetailsBean>()

    var shopImageAdapter = AddStoreDetailAdapter()

    /** what = 1 (sent after each detail picture upload): scrolls the detail list to its end. */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1 && mList.isNotEmpty() && !isFinishing) {
            recycler.scrollToPosition(mList.size - 1)
        }
        true
    }

    override fun initLayout(): Int = R.layout.activity_add_store

    override fun initData() {
        isModify = intent.getBooleanExtra("isModify", false)
        tv_title.text = if (isModify) "编辑商品" else "添加商品"
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = shopImageAdapter
        subList.addAll(listOf("商品详情", "商品参数", "使用说明", "温馨提示"))

        if (isModify) {
            val model = intent.getSerializableExtra("model") as ShopManageModel.LDtProdBean?
            if (model != null) {
                prodId = model.id.toString()
                et_name.setText(model.l_name)
                et_key.setText(model.l_key)
                et_price.setText(model.l_danjia)
                et_num.setText(model.e_num)
                logo = model.l_pic1 ?: ""
                cateID = model.cateID ?: ""
                GlideUtils.loadImage(getContext(), logo, shop_logo)
                model.details?.let { mList.addAll(it) }
                shopImageAdapter.setList(mList)
            }
        }
        initListener()
        getClassify()
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        shop_logo.setOnClickListener { requestPermission("1") }
        tv_add_img.setOnClickListener { requestPermission("2") }
        tv_add_video.setOnClickListener { requestPermission("3") }
        // A new text block: position mList.size tells onEvent(AddTextEvent) to append.
        tv_add_text.setOnClickListener {
            startActivity(
                Intent(getContext(), AddTextActivity::class.java).putExtra("position", mList.size)
            )
        }
        tv_add_separator.setOnClickListener { showSubsidyPop() }
        tv_subsidy.setOnClickListener { showClassPop() }
        shopImageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                showEditPop(position)
            }
        })
        btn_confirm.setOnClickListener { submit() }
    }

    /** Asks for storage and camera, then RequestPermissionCallback opens the picker for [type]. */
    private fun requestPermission(type: String) {
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(RequestPermissionCallback(this, type))
    }

    /** Bottom popup listing classList's names; ClassPopItemClickListener keeps the choice. */
    private fun showClassPop() {
        KeyBoardUtils.hideKeyboard(tv_subsidy)
        if (classList.isEmpty()) {
            ToastUtil.showShort(getContext(), "暂无商品分类，请先添加分类")
            return
        }
        val strList = ArrayList<String>()
        for (bean in classList) {
            strList.add(bean.cateName.toString())
        }
        val popup = createListPop(strList)
        (popup.contentView.findViewById<RecyclerView>(R.id.rv_pop).adapter as SubsidyAdapter)
            .setOnItemClickListener(ClassPopItemClickListener(popup, strList, this))
        popup.showAtLocation(btn_confirm, Gravity.BOTTOM, 0, 0)
    }

    /** Bottom popup listing subList; SubsidyPopItemClickListener appends a separator block. */
    private fun showSubsidyPop() {
        val popup = createListPop(subList)
        (popup.contentView.findViewById<RecyclerView>(R.id.rv_pop).adapter as SubsidyAdapter)
            .setOnItemClickListener(SubsidyPopItemClickListener(popup, this))
        popup.showAtLocation(btn_confirm, Gravity.BOTTOM, 0, 0)
    }

    private fun createListPop(items: List<String>): PopupWindow {
        val popup = PopupWindow()
        popup.contentView = layoutInflater.inflate(R.layout.pop_add_store_list, null)
        popup.width = WindowManager.LayoutParams.MATCH_PARENT
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        popup.isFocusable = true
        val rvPop = popup.contentView.findViewById<RecyclerView>(R.id.rv_pop)
        val adapter = SubsidyAdapter()
        rvPop.layoutManager = LinearLayoutManager(getContext())
        rvPop.adapter = adapter
        adapter.setList(items)
        popup.contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { popup.dismiss() }
        return popup
    }

    /**
     * Marks the block at [position] and offers edit (text blocks only), move up, move down and
     * delete. Closing the popup clears the mark.
     */
    private fun showEditPop(position: Int) {
        for (bean in mList) {
            bean.isOpen = false
        }
        mList[position].isOpen = true
        shopImageAdapter.notifyDataSetChanged()

        val popup = PopupWindow()
        popup.contentView = layoutInflater.inflate(R.layout.pop_add_store_edit, null)
        popup.width = WindowManager.LayoutParams.MATCH_PARENT
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        popup.isFocusable = true
        val view = popup.contentView
        val tvEdit = view.findViewById<TextView>(R.id.tv_edit)
        val typeName = mList[position].typeName
        tvEdit.visibility = if (typeName == "word" || typeName == "separator") View.VISIBLE else View.GONE
        tvEdit.setOnClickListener(EditPopEditClickListener(popup, this, position))
        view.findViewById<TextView>(R.id.tv_move_up)
            .setOnClickListener(EditPopMoveUpClickListener(popup, this, position))
        view.findViewById<TextView>(R.id.tv_move_down)
            .setOnClickListener(EditPopMoveDownClickListener(popup, this, position))
        view.findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(EditPopDeleteClickListener(popup, this, position))
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { popup.dismiss() }
        popup.setOnDismissListener {
            for (bean in mList) {
                bean.isOpen = false
            }
            shopImageAdapter.notifyDataSetChanged()
        }
        popup.showAtLocation(btn_confirm, Gravity.BOTTOM, 0, 0)
    }

    /** Reads a whole file; null when it cannot be read. */
    fun File2byte(filePath: String?): ByteArray? {
        if (filePath.isNullOrEmpty()) return null
        return try {
            File(filePath).readBytes()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Uploads one picture (Base64); UploadImgCallback places it according to [type]. */
    fun uploadImg(base64: String, type: String) {
        val params = OkClient.getParamsInstance().params
        params.put("base64Data", base64)
        val context = getContext() ?: return
        OkClient.getInstance().post(
            params,
            "DtShop/UploadImg",
            UploadImgCallback("UploadImg", context, NewServiceModel::class.java, context, this, params, type)
        )
    }

    /** Uploads the video file (Base64); UploadVideoCallback then uploads its cover. */
    fun uploadVideo(base64: String) {
        val params = OkClient.getParamsInstance().params
        params.put("base64Data", base64)
        val context = getContext() ?: return
        OkClient.getInstance().post(
            params,
            "DtShop/UploadVideo",
            UploadVideoCallback("UploadVideo", context, NewServiceModel::class.java, context, this, params)
        )
    }

    /** Loads the store categories into classList (GetClassifyCallback). */
    private fun getClassify() {
        val params = OkClient.getParamsInstance().params
        val context = getContext() ?: return
        OkClient.getInstance().post(
            params,
            "DtShop/GetClassify",
            GetClassifyCallback("GetClassify", context, NewServiceModel::class.java, context, this, params)
        )
    }

    /** Checks the form and sends the product; the detail blocks go as one JSON array "details". */
    private fun submit() {
        if (et_name.text.toString().isEmpty()) {
            ToastUtil.showShort(getContext(), "请输入商品名称")
            return
        }
        if (et_price.text.toString().isEmpty()) {
            ToastUtil.showShort(getContext(), "请输入商品价格")
            return
        }
        if (cateID.isEmpty()) {
            ToastUtil.showShort(getContext(), "请选择商品分类")
            return
        }
        if (logo.isEmpty()) {
            ToastUtil.showShort(getContext(), "请上传商品主图")
            return
        }
        val params = OkClient.getParamsInstance().params
        if (isModify) {
            params.put("id", prodId)
        }
        params.put("l_name", et_name.text.toString())
        params.put("l_key", et_key.text.toString())
        params.put("l_danjia", et_price.text.toString())
        params.put("e_num", et_num.text.toString())
        params.put("cateID", cateID)
        params.put("l_pic1", logo)
        val method = if (isModify) "DtShop/EditMyProd" else "DtShop/AddMyProd"
        val context = getContext() ?: return
        OkClient.getInstance().post(
            params,
            method,
            AddMyProdCallback(
                method.substringAfter("/"), "details", mList, context,
                NewServiceModel::class.java, context, this, params, method
            )
        )
    }

    /**
     * Text from AddTextActivity: replaces the contents of the block at its position, or appends a
     * new text block when the position is past the end (a new text).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddTextEvent) {
        if (event.position in mList.indices) {
            mList[event.position].contents = event.string
        } else {
            if (event.string.isEmpty()) return
            val word = ShopManageModel.LDtProdBean.DetailsBean()
            word.typeName = "word"
            word.contents = event.string
            mList.add(word)
        }
        shopImageAdapter.setList(mList)
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }
}
