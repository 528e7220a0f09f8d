/*
 * Collects a review for an order (a star rating, text and up to nine photos) and submits it,
 * showing the shop logo and name passed in the intent. Photos flow from the grid's footer tile
 * through a permission request and a multi-select gallery. Each chosen photo is uploaded on its
 * own, and its returned URL is added to mList, which refreshes the grid. The submit button checks
 * for photos, text and a rating, in that order, before addEvaluate posts everything. On success it
 * opens AppraiseFinalActivity, posts an AppraiseEvent and closes this screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AppraiseEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.greenrobot.eventbus.EventBus

class AppraiseActivity : BaseActivity() {

    /**
     * URLs of the photos uploaded so far, in the order their upload responses arrive. It is capped
     * at nine and is handed to the submit callback together with the "l_img" key.
     */
    val mList = mutableListOf<String>()
    /**
     * The grid's adapter, refreshed with mList after each successful upload. Its footer is the
     * add-photo tile.
     */
    var shopImageAdapter: ShopImageAdapter = ShopImageAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_appraise
    }

    override fun initData() {
        val titleTextView: TextView = findViewById(R.id.tv_title)
        titleTextView.setText("评价")

        val shopLogoImageView: ImageView = findViewById(R.id.iv_shop_logo)
        val shopNameTextView: TextView = findViewById(R.id.tv_shop_name)

        GlideUtils.loadImage(
            context,
            intent.getStringExtra("logo"),
            shopLogoImageView
        )
        shopNameTextView.setText(intent.getStringExtra("name"))

        val recyclerView: RecyclerView = findViewById(R.id.recycler)
        // Three columns, which match the footer tile's size of one third of the screen width.
        val layoutManager: GridLayoutManager =
            GridLayoutManager(context, 3) //三列的网格布局
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = shopImageAdapter
        shopImageAdapter.type = "2"
        // The footer sits after the last photo, so the add tile always follows the uploaded
        // images.
        shopImageAdapter.setFooterView(getFooterView())
        initListener()

    }

    private fun getFooterView(): View {
        val imageView = ImageView(context)
        // Both sides use one third of the screen width, so the tile is square. For example, on a
        // 1080 px wide screen, 360 - 10 gives a 350×350 tile with 10 px margins on the top, right
        // and bottom.
        val imageViewWith = context!!.resources.displayMetrics.widthPixels / 3
        val imageViewHeight = context!!.resources.displayMetrics.widthPixels / 3
        val param = LinearLayout.LayoutParams(imageViewWith - 10, imageViewHeight - 10)
        param.setMargins(0, 10, 10, 10)
        imageView.setImageResource(R.mipmap.edit_put_photo)
        imageView.setLayoutParams(param)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the remaining slots are offered. With 3 photos uploaded, the gallery allows
                // up to 6 more; at 9 only the limit toast appears.
                if (mList.size == 9) {
                    ToastUtil.showShort(context, "最多上传9张图片")
                } else {
                    requestPermission(9 - mList.size)
                }
            }
        })
        return imageView
    }

    // 初始化事件监听
    private fun initListener() {
        // Each star passes its position, 1 to 5, so tapping a star fills every star up to and
        // including it.
        findViewById<ImageView>(R.id.star_1).setOnClickListener {
            setStarImages(1)
        }
        findViewById<ImageView>(R.id.star_2).setOnClickListener {
            setStarImages(2)
        }
        findViewById<ImageView>(R.id.star_3).setOnClickListener {
            setStarImages(3)
        }
        findViewById<ImageView>(R.id.star_4).setOnClickListener {
            setStarImages(4)
        }
        findViewById<ImageView>(R.id.star_5).setOnClickListener {
            setStarImages(5)
        }
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            // Checks run in a fixed order (photos, text length, rating), and the first one that
            // fails shows its toast and stops. Only one message appears per tap.
            if (mList.size == 0) {
                ToastUtil.showShort(context, "请先上传图片")
                return@setOnClickListener
            }
            // Only the length is checked, so any non-empty text of at most 200 characters passes.
            val content = findViewById<EditText>(R.id.et_content).text.toString().length
            if (content == 0) {
                ToastUtil.showShort(context, "请填写评价内容")
                return@setOnClickListener
            }
            if (content > 200) {
                ToastUtil.showShort(context, "评价内容不能超过200字")
                return@setOnClickListener
            }
            // user_h stays empty until a star has been tapped at least once.
            if (user_h.length == 0) {
                ToastUtil.showShort(context, "请选择评分")
                return@setOnClickListener
            }
            addEvaluate()
        }

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }

            // Past 200 characters only the toast is shown, and the counter keeps its last value.
            // The submit button still rejects such text through its own length check.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 200) {
                    ToastUtil.showShort(context, "评价内容不能超过200字")
                } else {
                    findViewById<TextView>(R.id.tv_word_count).setText(s.length.toString() + "/200")
                }
            }
        })

    }

    /**
     * The chosen rating as text, "1" to "5", sent as the user_h field. An empty value means no
     * star has been tapped yet.
     */
    private var user_h = ""

    /**
     * Positions below selectedStar get the yellow image and the rest get the white one. For
     * example, 3 turns stars 1–3 yellow and 4–5 white, and sets user_h to "3".
     */
    private fun setStarImages(selectedStar: Int) {
        val starImages = listOf(
                findViewById<ImageView>(R.id.star_1),
                findViewById<ImageView>(R.id.star_2),
                findViewById<ImageView>(R.id.star_3),
                findViewById<ImageView>(R.id.star_4),
                findViewById<ImageView>(R.id.star_5)
        )
        try{
            for (i in starImages.indices) {
                if (i < selectedStar) {
                    // 对于前面的 selectedStar 个五角星，使用 apprasie_yellow_star.png
                    starImages[i].setImageResource(R.mipmap.apprasie_yellow_star)
                } else {
                    // 后面的五角星使用 appraise_white_star.png
                    starImages[i].setImageResource(R.mipmap.appraise_white_star)
                }
            }
            // The rating is stored only after every star image has been updated. If setting an
            // image throws, user_h keeps its previous value.
            user_h = selectedStar.toString()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    private fun addEvaluate() {
        // The shared parameter map may be null; the ?. calls then skip the puts. The method sends
        // nothing if the map, the context or the client is missing.
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("user_h", user_h)
        params?.put("vip_text", findViewById<EditText>(R.id.et_content).text.toString())
        val mContext = context ?: return
        val map = params ?: return
        val okInstance = OkClient.instance ?: return
        okInstance.post2(
                map,
                "Order/AddEvaluate",
                object : OkClient.EntityCallBack3<NewServiceModel>(
                        "AddEvaluate",
                    mList,
                        "l_img",
                        mContext,
                        NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        // Only status "1" leaves the screen. Any other status or an empty body
                        // keeps the form open with its content intact.
                        if (model != null && "1" == model.status) {
                            this@AppraiseActivity.startActivity(
                                Intent(
                                    this@AppraiseActivity.context,
                                    AppraiseFinalActivity::class.java
                                )
                            )
                            // The event is posted before finish(), while this activity still
                            // exists.
                            EventBus.getDefault().post(AppraiseEvent())
                            this@AppraiseActivity.finish()
                        }
                    }
                })
    }

    /**
     * Uploads one base64 image per call. Several calls can be in flight when many photos are
     * picked at once, so list order follows the responses, not the selection order.
     */
    internal fun UploadImg(base64: String) {
        val params = OkClient.paramsInstance.params
        params?.put("base64Data", base64)

        val mContext = context ?: return
        val map = params ?: return
        val okInstance = OkClient.instance ?: return
        okInstance.post2(
                map,
                "UserInfo/UploadImg",
                object :
                        OkClient.EntityCallBack<NewServiceModel>(
                                "UploadImg",
                                mContext,
                                NewServiceModel::class.java
                        ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null) {
                            // The size check is repeated here because parallel uploads can finish
                            // after mList has already reached nine.
                            if ("1".equals(model.status) && mList.size < 9) {
                                val dataHttpDecrypt = model.data
                                val base64 = EncryptUtil.httpdecrypt(dataHttpDecrypt)
                                // The decrypted text has its first and last character dropped. For
                                // example, a 7-character result keeps characters 1 through 5.
                                val imageUrl = base64?.substring(1, base64.length - 1).toString()
                                mList.add(imageUrl)
                                shopImageAdapter.setList(mList)

                            }
                        }
                    }
                }
        )
    }

    /**
     * Camera and storage/media permissions are requested together through PermissionInterceptor.
     * selectNum becomes the gallery's maximum selection.
     */
    private fun requestPermission(selectNum: Int) {
        // 申请多个权限
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.CAMERA) // 系统相机权限
                .interceptor(PermissionInterceptor())
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {

                        // A partial grant opens the app's settings page instead of the gallery, so
                        // photos can be chosen only once every permission is granted.
                        if (!allGranted) {
                            ToastUtil.showShort(
                                    context,
                                    "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用"
                            )
                            PermissionSetPageManagement.goToSetting(this@AppraiseActivity)
                            return
                        }
                        PictureSelector.create(this@AppraiseActivity).openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                .setMaxSelectNum(selectNum)
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: ArrayList<LocalMedia>?) {
                                        // Each picked image with a real path is downscaled by
                                        // bitmapToString with 600 and 600 and uploaded separately.
                                        // Entries without a path are skipped.
                                        for (i in result!!.indices) {
                                            if (!result[i]?.realPath.isNullOrEmpty()) {
                                                UploadImg(
                                                        BitmapManage.bitmapToString(
                                                                result[i]!!.realPath,
                                                                600,
                                                                600
                                                        )
                                                )
                                            }
                                        }
                                    }

                                    // Cancelling the gallery leaves mList and the grid unchanged.
                                    override fun onCancel() {
                                    }
                                })
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
