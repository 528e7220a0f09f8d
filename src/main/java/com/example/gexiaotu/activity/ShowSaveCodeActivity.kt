/*
 * Fetches a stored-value code for the recharge amount and give rate passed in the intent, then
 * shows its amounts, expiry, shop name and a QR code, and lets the user save the card as a JPEG in
 * the external image store. initData sizes the QR view and starts the request, and onClick routes
 * the back and save buttons. The reply is decrypted and parsed into a SaveCodeModel, whose url
 * becomes the QR content. Saving renders the ll_bg layout to a bitmap after hiding two views, then
 * shows them again.
 */
package com.example.gexiaotu.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveCodeModel
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class ShowSaveCodeActivity : BaseActivity(),View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_show_save_code
    }

    override fun initData() {
        val layoutParams = findViewById<ImageView>(R.id.iv_code).layoutParams
        // The division runs first in integer arithmetic: a 1080-pixel-wide screen gives 1080 / 5 *
        // 3 = 648, and 1082 also gives 648 because the remainder is dropped. Width and height are
        // set on the same params, so the code view is square at three fifths of the screen width.
        layoutParams.width = getContext()!!.resources.displayMetrics.widthPixels / 5 * 3
        findViewById<ImageView>(R.id.iv_code).layoutParams.height = getContext()!!.resources.displayMetrics.widthPixels / 5 * 3
        getUserStoreUrl()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back -> finish()
            R.id.btn_save -> saveImage()
        }
    }

    private fun getUserStoreUrl(){
        val params = OkClient.paramsInstance.params
        params?.put("amount", intent.getStringExtra("money"))//充值金额
        params?.put("give_rate", intent.getStringExtra("rate"))//赠送比例

        getContext()?.let { mContext ->
            if (params != null){
                // The reply is used only when the body is present and its status is "1"; otherwise
                // the labels and the code image stay as laid out.
                OkClient.getInstance()?.post(params,"UserStore/GetUserStoreUrl",object : OkClient.EntityCallBack<NewServiceModel>("GetUserStoreUrl",mContext,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        val body = response.body()
                        if (body != null && "1" == body.status){
                            val decrypt = EncryptUtil.httpdecrypt(body.data)
                            val model = Gson().fromJson(decrypt, SaveCodeModel::class.java)

                            findViewById<TextView>(R.id.tv_money).text = "充值金额：${model.amount}"
                            findViewById<TextView>(R.id.tv_get_money).text = "获得金额：${model.total_amount}"
                            findViewById<TextView>(R.id.tv_time).text = "${model.due_time}前有效"
                            findViewById<TextView>(R.id.tv_shop_name).text = model.shop_name
                            // The QR bitmap is requested at 200 by 200, while the view it goes
                            // into is sized from the screen width in initData.
                            findViewById<ImageView>(R.id.iv_code).setImageBitmap(
                                EncodingUtils.createQRCode(model.url, 200, 200, this@ShowSaveCodeActivity.getContext()))
                        }
                    }
                })
            }
        }

    }

    //保存图片
    private fun saveImage() {
        // The background layout and the save button are hidden before the capture, and every path
        // below that ends the save shows them again.
        findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.GONE
        findViewById<TextView>(R.id.btn_save).visibility = View.GONE
        val screenView = findViewById<ConstraintLayout>(R.id.ll_bg)
        // The drawing cache supplies a bitmap of ll_bg as it is currently drawn.
        screenView.isDrawingCacheEnabled = true
        screenView.buildDrawingCache()
        val bitmap = screenView.drawingCache
        // Inserts an empty image entry into external media and gets its uri; if no uri comes back,
        // the save stops with a failure toast and the hidden views are restored.
        val uri = getContext()?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: run {
            ToastUtil.showShort(getContext(), "保存失败！")
            findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            return
        }
        getContext()!!.contentResolver?.openOutputStream(uri).use { outputStream ->
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                ToastUtil.showShort(getContext(), "保存成功！")
                findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            } else {
                ToastUtil.showShort(getContext(), "保存失败！")
                findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            }
        }
    }
}
