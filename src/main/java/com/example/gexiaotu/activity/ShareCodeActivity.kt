/*
 * Shows a shop's QR code card and lets the user save it to the gallery. On start, the "default"
 * intent extra picks one of two server calls. Each call decrypts the response data and parses it
 * into a model, which fills in the shop name, logo and code text and draws a QR bitmap from the
 * model's url. Long-pressing the card captures the ll_bg view as a JPEG. The activity stays
 * registered on EventBus from onStart until onDestroy, and each SetCodeEvent re-fetches the
 * default code.
 */
package com.example.gexiaotu.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SetCodeEvent
import com.example.gexiaotu.model.DefaultShopCodeModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_pay_code.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareCodeActivity : BaseActivity(),View.OnClickListener {
    private var shareUrl = ""
    override fun initData() {
        // Makes the QR view a square half the screen width, so a 1080 px screen gives 540x540. The
        // 200x200 bitmap generated later is scaled to fit it.
        iv_code.layoutParams.width = getContext()!!.resources.displayMetrics.widthPixels / 2
        iv_code.layoutParams.height = getContext()!!.resources.displayMetrics.widthPixels / 2
        ll_bg.setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press, so no click is also delivered. The cl_bg
            // listener below does the same.
            override fun onLongClick(v: View?): Boolean {
                saveImage()
                return true
            }
        })
        cl_bg.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                saveImage()
                return true
            }
        })
        tv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(getContext(),CodeListActivity::class.java)
                )
            }
        })
        // The extra defaults to false when absent. In that case the activity loads a code by the
        // "id" extra and hides the list button.
        if(intent.getBooleanExtra("default",false)){
            getShopQrcodeState()
            tv_right.visibility= View.VISIBLE
        }else{
            tv_right.visibility= View.GONE
            GetShareUrl()
        }
    }
    override fun initLayout(): Int {
        return R.layout.activity_pay_code
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    /**
     * Posts with the shared request params and returns silently if the context, params or client
     * is unavailable. The views are filled only when status is "1", after the encrypted data field
     * is decrypted and parsed as JSON.
     */
    private fun getShopQrcodeState(){
        val params = OkClient.getParamsInstance().getParams()
        val context = getContext()
        if (context == null || params == null) return
        val instance = OkClient.getInstance() ?: return
        instance.post(
            params, "DtShop/GetDefaultShopQrCode",
            object : OkClient.EntityCallBack<NewServiceModel>("GetDefaultShopQrCode", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val entity = response!!.body()
                    if (entity != null && "1" == entity.status) {
                        val s = EncryptUtil.httpdecrypt(entity.data)
                        val model= Gson().fromJson(s,DefaultShopCodeModel::class.java) as DefaultShopCodeModel
                        tv_code.setText(model.qrcode)
                        GlideUtils.loadAvatar(getContext(),model.shop_logo,shop_logo)
                        shop_name.setText(model.shop_name)
                        iv_code.setImageBitmap(EncodingUtils.createQRCode(model.url,200,200, getContext()))
                    }
                }
            })
    }

    private fun GetShareUrl(){
        val params = OkClient.getParamsInstance().getParams()
        // The put is skipped when params is null, and the null check right after then ends the
        // call.
        params?.put("sq_id", intent.getStringExtra("id"))
        val context = getContext()
        if (context == null || params == null) return
        val instance = OkClient.getInstance() ?: return
        instance.post(
            params, "DtShop/GetQRCodeUrlById",
            object : OkClient.EntityCallBack<NewServiceModel>("GetQRCodeUrlById", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val entity = response!!.body()
                    if (entity != null && "1" == entity.status) {
                        val s = EncryptUtil.httpdecrypt(entity.data)
                        // Same view-filling steps as the default request, but the payload is
                        // parsed as ShareCodeModel.
                        val model= Gson().fromJson(s,ShareCodeModel::class.java) as ShareCodeModel
                        tv_code.setText(model.qrcode)
                        GlideUtils.loadAvatar(getContext(),model.shop_logo,shop_logo)
                        shop_name.setText(model.shop_name)
                        iv_code.setImageBitmap(EncodingUtils.createQRCode(model.url,200,200, getContext()))
                    }
                }
            })
    }

    // Renders the code card into a bitmap and stores it as a JPEG in the gallery
    private fun saveImage() {
        // Hides this layer so it is left out of the captured bitmap. Every exit path below sets it
        // back to VISIBLE.
        rl_layout_background.visibility=View.GONE
        val view = ll_bg
        // The drawing cache holds ll_bg as it is currently drawn, so it reflects the hidden layer.
        view.setDrawingCacheEnabled(true)
        view.buildDrawingCache()
        val bitmap = view.getDrawingCache()
        // Inserts an empty gallery entry to get a target uri. A null uri reports failure and
        // restores the layer before returning.
        val uri = getContext()?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: run {
            ToastUtil.showShort(getContext(), "保存失败！")
            rl_layout_background.visibility=View.VISIBLE
            return
        }
        // use closes the output stream once compress finishes writing at JPEG quality 90.
        getContext()!!.contentResolver?.openOutputStream(uri).use { outputStream ->
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                ToastUtil.showShort(getContext(), "保存成功！")
                rl_layout_background.visibility=View.VISIBLE
            } else {
                ToastUtil.showShort(getContext(), "保存失败！")
                rl_layout_background.visibility=View.VISIBLE
            }
        }
    }
    /**
     * Reloads the default shop code whichever mode the activity was opened in, and runs on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetCodeEvent) {
        getShopQrcodeState()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity returns to the foreground, and EventBus throws if
        // the same subscriber registers twice. Registration lasts until onDestroy, so events still
        // arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
