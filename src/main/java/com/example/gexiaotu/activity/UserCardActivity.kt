/*
 * Shows the user's business card and shares it to WeChat as a mini-program message whose thumbnail
 * is a snapshot of the on-screen card. initData wires the buttons and the horizontal list, then
 * getBusCardInfo posts to the server, decrypts and parses the reply, and fills both copies of the
 * card (view ids without and with a trailing 2) through the per-template lookup helpers. The fetch
 * also stores path and share_title, which wechatShared later reads, so a share made before a
 * successful fetch sends empty strings. An EditCardEvent received over EventBus repeats the fetch,
 * so edits made elsewhere show up here. Registration happens in onStart and is undone only in
 * onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CardLookAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.dialog.ChooseShareDialog
import com.example.gexiaotu.event.EditCardEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserCardInfoModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.RadiuImageView
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCardActivity: BaseActivity() {

    /**
     * Mini-program page path sent with each share; it stays empty until getBusCardInfo succeeds
     * and is overwritten by every later fetch.
     */
    var path = ""
    /**
     * Title of the shared mini-program card, set alongside path from the same server reply.
     */
    var share_title = ""
    /**
     * WeChat API handle created in initData; wechatShared uses a safe call, so a share before
     * initData would send nothing.
     */
    var mIWXApi: IWXAPI? = null
    /**
     * Created with the activity and attached to the RecyclerView in initData; each successful
     * fetch replaces its items with the reply's headimgs.
     */
    private var mAdapter = CardLookAdapter()

    /**
     * Sets up every click handler and the list before the first fetch, so the views the fetch
     * callback touches are already configured when it arrives.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "我的名片"

        // The third argument turns on the SDK's signature check for this app.
        mIWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.ll_edit_card).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(getContext(),EditCardActivity::class.java))
            }
        })
        findViewById<LinearLayout>(R.id.ll_style_card).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(getContext(),EditCardTwoActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.tv_look_all).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(getContext(),CardLookListActivity::class.java))
            }
        })

        // A horizontal LinearLayoutManager lays the avatars out in one scrolling row.
        var mLayoutManager = LinearLayoutManager(getContext())
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_user_card).layoutManager = mLayoutManager

        findViewById<RecyclerView>(R.id.rv_user_card).adapter = mAdapter

        findViewById<TextView>(R.id.btn_add).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The dialog reports a choice string; the listener is set after show, and nothing
                // happens until the user picks.
                val dialog = ChooseShareDialog.Builder().build()
                dialog.isCancelable = true;
                dialog.show(supportFragmentManager, "fragmentDialog")
                dialog.setOnButtonClickListener(object :ChooseShareDialog.OnButtonClickListener{
                    override fun onButtonClick(day: String) {
                        // The snapshot is taken from cl_user_card2 at the moment of the click, so
                        // it shows whatever that view is showing then, including data from the
                        // latest fetch.
                        var clUserCard2 = findViewById<ConstraintLayout>(R.id.cl_user_card2)
                        // 获得Bitmap
                        clUserCard2.isDrawingCacheEnabled = true
                        clUserCard2.buildDrawingCache()
                        val bmap = clUserCard2.drawingCache

                        // A choice of "1" sends to a chat session; any other string, including an
                        // empty one, sends to the timeline.
                        wechatShared(if (day == "1") false else true,bmap)

                        // 如果不销毁，每次获取的都是一张缓存的图片。
                        clUserCard2.destroyDrawingCache()
                        // wechatShared must finish reading the bitmap before this point, because
                        // the cache bitmap belongs to the view and is released on the line above.
                        clUserCard2.isDrawingCacheEnabled = false
                    }
                })
            }
        })
        getBusCardInfo()
    }

    /**
     * Builds a mini-program message from path, share_title and a thumbnail made from bitmap, then
     * hands it to the WeChat API; the thumbnail is first cropped to 5:4 and then recompressed
     * toward a 128 KB limit by compressBitmap.
     */
    internal fun wechatShared(friendsCircle: Boolean,bitmap:Bitmap) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "www.baidu.com"
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"
        miniProgramObj.path = path
        miniProgramObj.miniprogramType = 0              // 可选打开 开发版，体验版和正式版
        val msg = WXMediaMessage(miniProgramObj)
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
        // Cropping before compression means the size limit applies to the 5:4 image, not to the
        // full snapshot.
        var thumbBmp=cropImage5To4(bitmap)

        // thumbData stays null only if the crop returned null, which cropImage5To4 does only for a
        // null input.
        msg.thumbData = thumbBmp?.let { compressBitmap(it,128) }
        //小程序标题
        msg.title = share_title
        val req = SendMessageToWX.Req()
        // transaction 字段用于唯一标识一个请求
        req.transaction = "image " +System.currentTimeMillis();
        req.message = msg;//分享的消息对象

        //distinguish which type
        if (friendsCircle) {
            // Timeline posts to the user's moments; WXSceneSession in the else branch sends to a
            // single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
        // The safe call skips the request when the API handle was never created.
        mIWXApi?.sendReq(req)
    }

    /**
     * Encodes at full JPEG quality and returns the raw bytes, with no size limit unlike
     * compressBitmap.
     */
    private fun toByteArray(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        //将字节数组输出流转化为字节数组byte[]
        val bitmapByte = baos.toByteArray()
        return bitmapByte
    }

    /**
     * Returns the largest centred 5:4 (width to height) region of the source. A 1000x500 source is
     * wider than 5:4 (1000 > 625), so it keeps 625x500 and trims 187.5 per side, rounded to an x
     * of 188; a 400x600 source keeps 400x320 and starts at y = 140.
     */
    private fun cropImage5To4(srcBitmap: Bitmap?): Bitmap? {
        if (srcBitmap == null) return null;
        val srcWidth = srcBitmap.width;
        val srcHeight = srcBitmap.height;
        var cropW = 1f
        var cropH = 1f
        //如果宽度比高度大，裁剪宽度
        if (srcWidth.toFloat() > srcHeight * 1.25f) {
            // Height is the limiting side here, so the width is cut down to 1.25 times the height.
            cropW = srcHeight * 1.25f
            cropH = srcHeight.toFloat()
        } else {
            cropW = srcWidth.toFloat();
            cropH = srcWidth / 1.25f; //宽小于长
        }
        var marginTop = 0f;
        var marginLeft = 0f;
        // The same comparison as above picks which axis gets the centring margin; the other margin
        // stays 0.
        if (srcWidth.toFloat() > srcHeight * 1.25f) { //切掉宽度的
            marginLeft = (srcWidth - cropW) / 2;
        } else {
            marginTop = (srcHeight - cropH) / 2;
        }
        // Rounding each float separately can make x plus width exceed the source width by one
        // pixel in odd cases; inputs where both margins round cleanly stay inside the bitmap.
        return Bitmap.createBitmap(srcBitmap, Math.round(marginLeft), Math.round(marginTop), Math.round(cropW), Math.round(cropH), null, false);
    }

    // 0 png 1 jpg
    fun getPicTypeByUrl(url: String?): Int {
        // Returns -1 for null or empty input and for any last path segment that mentions neither
        // extension, so callers must treat -1 as unknown.
        var res: Int = -1
        if (url == null) return res
        if (url == "") return res
        //以 / 为分隔符，截取字符串，去掉末尾的空段
        var urls = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        //拿到一个带有格式的图片
        var hasFormatPic = urls[urls.size - 1]
        // The check is a substring test on the lower-cased last segment, so "A.PNG?x=1" gives 0
        // and "photo.jpeg" gives 1.
        if (hasFormatPic.toLowerCase().contains(".png")) {
            res = 0
        } else if (hasFormatPic.toLowerCase().contains(".jpg") || hasFormatPic.toLowerCase().contains(".jpeg")) {
            res = 1
        }
        return res
    }

    /**
     * Re-encodes as JPEG at lower quality, in steps of 10, until the output is within sizeLimit
     * KB or quality 0 has been tried. Each pass resets the buffer first, so only the latest
     * encoding is measured.
     */
    private fun compressBitmap(bitmap: Bitmap,sizeLimit:Long):ByteArray?{
        // The buffer is shared across passes; reset inside the loop is what keeps earlier
        // encodings out of the measured size.
        val baos = ByteArrayOutputStream()

        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        var options = 100
        // The size test divides bytes by 1024 with integer division, so 132,095 bytes counts as
        // 128 KB and passes a limit of 128, while 132,096 bytes counts as 129 and triggers another
        // pass.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//质量压缩方法

        //循环判断如果压缩后图片是否大于sizeLimit，大于继续压缩
        while (baos.toByteArray().size / 1024 > sizeLimit && options >= 0) {
            //重置baos即清空baos
            baos.reset()

            //这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)

            //每次都减少10
            options -= 10
        }

        // The bytes returned are from the last encoding made, which may still exceed sizeLimit if
        // even the lowest quality tried was too large.
        return baos.toByteArray()
    }

    /**
     * Posts the request only when both a context and the shared parameter object exist; otherwise
     * it returns silently and the card keeps its current contents.
     */
    private fun getBusCardInfo() {
        val params = OkClient.getParamsInstance().params
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params,
                "BusCard/GetBusCardInfo",
                object : OkClient.EntityCallBack<NewServiceModel>("GetBusCardInfo", context, NewServiceModel::class.java) {
                    // The parent callback runs first, then the body is read; only a status of "1"
                    // leads to any UI change.
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        var body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                // The data field is decrypted before parsing, so the Gson model
                                // must match the decrypted JSON, not the raw body.
                                val tilelist = EncryptUtil.httpdecrypt(body.data)
                                var data = Gson().fromJson<UserCardInfoModel>(
                                    tilelist, UserCardInfoModel::class.java
                                )

                                // An empty URL is turned into null because Picasso rejects an
                                // empty path but accepts null and only clears the target; both
                                // card copies get the same background.
                                Picasso.get().load(data.background_picture?.ifEmpty { null }).into(findViewById<QMUIRadiusImageView>(R.id.iv_bg))
                                Picasso.get().load(data.background_picture?.ifEmpty { null }).into(findViewById<QMUIRadiusImageView>(R.id.iv_bg2))

                                // Templates outside 1..5 update none of the card views, but path,
                                // share_title, the view count and the avatar list below are still
                                // refreshed.
                                if(1 <= data.template && 5 >= data.template){
                                    // Both calls show only the container for this template in each
                                    // copy and hide the other four, so the getters below always
                                    // target the visible card.
                                    showUserCardTemplate(data.template)
                                    showUserCardTemplate2(data.template)
                                    // A value of 0 hides the avatar in both copies; any other
                                    // value shows it and loads a picture.
                                    if (data.headimg_view == 0){
                                        //不显示头像
                                        getImageView(data.template)?.visibility = View.GONE
                                        getImageView2(data.template)?.visibility = View.GONE
                                    }else{
                                        //显示头像
                                        getImageView(data.template)?.visibility = View.VISIBLE
                                        getImageView2(data.template)?.visibility = View.VISIBLE
                                        var picurl = data.headimgurl
                                        // Template 3 takes its avatar from profile_picture instead
                                        // of headimgurl.
                                        if(data.template == 3){
                                            picurl = data.profile_picture
                                        }
                                        getImageView(data.template)?.let { Picasso.get().load(picurl?.ifEmpty { null }).into(it) }
                                        getImageView2(data.template)?.let { Picasso.get().load(picurl?.ifEmpty { null }).into(it) }
                                    }
                                    if (data.name_view == 0){
                                        getNameTextView(data.template)?.visibility = View.GONE
                                        getNameTextView2(data.template)?.visibility = View.GONE
                                    }else{
                                        getNameTextView(data.template)?.visibility = View.VISIBLE
                                        getNameTextView2(data.template)?.visibility = View.VISIBLE
                                        // Template 4 shows the bare name with no label prefix; the
                                        // others prefix a label, and all fall back to the not-set
                                        // text when the name is null or empty.
                                        if(data.template == 4){
                                            getNameTextView(data.template)?.text = if (data.name.isNullOrEmpty()) "未设置" else data.name
                                            getNameTextView2(data.template)?.text = if (data.name.isNullOrEmpty()) "未设置" else data.name
                                        }else{
                                            getNameTextView(data.template)?.text = "姓名：${if (data.name.isNullOrEmpty()) "未设置" else data.name}"
                                            getNameTextView2(data.template)?.text = "姓名：${if (data.name.isNullOrEmpty()) "未设置" else data.name}"
                                        }
                                    }
                                    // The phone, company and address blocks follow the same rule:
                                    // 0 hides both copies, anything else shows them with a label
                                    // and the not-set fallback.
                                    if (data.phone_view == 0){
                                        getPhoneTextView(data.template)?.visibility = View.GONE
                                        getPhoneTextView2(data.template)?.visibility = View.GONE
                                    }else{
                                        getPhoneTextView(data.template)?.visibility = View.VISIBLE
                                        getPhoneTextView2(data.template)?.visibility = View.VISIBLE
                                        getPhoneTextView(data.template)?.text = "电话：${if (data.phone.isNullOrEmpty()) "未设置" else data.phone}"
                                        getPhoneTextView2(data.template)?.text = "电话：${if (data.phone.isNullOrEmpty()) "未设置" else data.phone}"
                                    }
                                    if (data.company_view == 0){
                                        getCompanyTextView(data.template)?.visibility = View.GONE
                                        getCompanyTextView2(data.template)?.visibility = View.GONE
                                    }else{
                                        getCompanyTextView(data.template)?.visibility = View.VISIBLE
                                        getCompanyTextView2(data.template)?.visibility = View.VISIBLE
                                        getCompanyTextView(data.template)?.text = "公司：${if (data.company.isNullOrEmpty()) "未设置" else data.company}"
                                        getCompanyTextView2(data.template)?.text = "公司：${if (data.company.isNullOrEmpty()) "未设置" else data.company}"
                                    }
                                    if(data.job_view == 0){
                                        getJobTextView(data.template)?.visibility = View.GONE
                                        getJobTextView2(data.template)?.visibility = View.GONE
                                    }else{
                                        getJobTextView(data.template)?.visibility = View.VISIBLE
                                        getJobTextView2(data.template)?.visibility = View.VISIBLE
                                        // Template 4 shows the job title after a slash with no
                                        // label, while the others use the labelled form.
                                        if(data.template == 4){
                                            getJobTextView(data.template)?.text = "/${if (data.job_title.isNullOrEmpty()) "未设置" else data.job_title}"
                                            getJobTextView2(data.template)?.text = "/${if (data.job_title.isNullOrEmpty()) "未设置" else data.job_title}"
                                        }else{
                                            getJobTextView(data.template)?.text = "职位：${if (data.job_title.isNullOrEmpty()) "未设置" else data.job_title}"
                                            getJobTextView2(data.template)?.text = "职位：${if (data.job_title.isNullOrEmpty()) "未设置" else data.job_title}"
                                        }
                                    }
                                    if(data.address_view == 0){
                                        getAddressTextView(data.template)?.visibility = View.GONE
                                        getAddressTextView2(data.template)?.visibility = View.GONE
                                    }else{
                                        getAddressTextView(data.template)?.visibility = View.VISIBLE
                                        getAddressTextView2(data.template)?.visibility = View.VISIBLE
                                        getAddressTextView(data.template)?.text = "地址：${if (data.address.isNullOrEmpty()) "未设置" else data.address}"
                                        getAddressTextView2(data.template)?.text = "地址：${if (data.address.isNullOrEmpty()) "未设置" else data.address}"
                                    }
                                }else{
                                    // The invalid template value is only printed; no view is
                                    // hidden or shown for it.
                                    println("模板值无效: "+data.template)
                                }

                                // Appending an empty string converts the value to a String before
                                // it is stored for the next share.
                                path = data.share_url+""
                                share_title = data.share_title+""

                                // The count is placed into the text that also acts as the button
                                // to the full viewer list.
                                findViewById<TextView>(R.id.tv_look_all).text = "${data.page_view}个人看过"
                                // The adapter list is replaced on each successful fetch rather
                                // than added to.
                                mAdapter.setList(data.headimgs)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows exactly one of the five first-copy containers for values 1..5; any other value hides
     * all five.
     */
    internal fun showUserCardTemplate(template :Int){
        findViewById<ConstraintLayout>(R.id.cl_user_card_1).visibility = if (template == 1) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_2).visibility = if (template == 2) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_3).visibility = if (template == 3) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_4).visibility = if (template == 4) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_5).visibility = if (template == 5) View.VISIBLE else View.GONE
    }

    /**
     * Each lookup in this family maps a template number 1..5 to that template's view and returns
     * null for any other value, so callers' safe calls do nothing. The type argument has to match
     * the class the layout declares for that id, or the cast fails at run time.
     */
    internal fun getImageView(template :Int): ImageView? {
        when(template){
            1 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_1)
            2 -> return findViewById<ImageView>(R.id.iv_avatar_2)
            3 -> return findViewById<RadiuImageView>(R.id.iv_avatar_3)
            4 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_4)
            5 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_5)
            else -> return null
        }
    }

    /**
     * Same mapping as getImageView, for the name field of the first copy.
     */
    internal fun getNameTextView(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_name_1)
            2 -> return findViewById<TextView>(R.id.tv_name_2)
            3 -> return findViewById<TextView>(R.id.tv_name_3)
            4 -> return findViewById<TextView>(R.id.tv_name_4)
            5 -> return findViewById<TextView>(R.id.tv_name_5)
            else -> return null
        }
    }

    /**
     * Same mapping, for the phone field of the first copy.
     */
    internal fun getPhoneTextView(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_phone_1)
            2 -> return findViewById<TextView>(R.id.tv_phone_2)
            3 -> return findViewById<TextView>(R.id.tv_phone_3)
            4 -> return findViewById<TextView>(R.id.tv_phone_4)
            5 -> return findViewById<TextView>(R.id.tv_phone_5)
            else -> return null
        }
    }

    /**
     * Same mapping, for the company field of the first copy.
     */
    internal fun getCompanyTextView(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_company_1)
            2 -> return findViewById<TextView>(R.id.tv_company_2)
            3 -> return findViewById<TextView>(R.id.tv_company_3)
            4 -> return findViewById<TextView>(R.id.tv_company_4)
            5 -> return findViewById<TextView>(R.id.tv_company_5)
            else -> return null
        }
    }

    /**
     * Same mapping, for the job field, whose ids use the word post.
     */
    internal fun getJobTextView(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_post_1)
            2 -> return findViewById<TextView>(R.id.tv_post_2)
            3 -> return findViewById<TextView>(R.id.tv_post_3)
            4 -> return findViewById<TextView>(R.id.tv_post_4)
            5 -> return findViewById<TextView>(R.id.tv_post_5)
            else -> return null
        }
    }

    /**
     * Same mapping, for the address field of the first copy.
     */
    internal fun getAddressTextView(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_address_1)
            2 -> return findViewById<TextView>(R.id.tv_address_2)
            3 -> return findViewById<TextView>(R.id.tv_address_3)
            4 -> return findViewById<TextView>(R.id.tv_address_4)
            5 -> return findViewById<TextView>(R.id.tv_address_5)
            else -> return null
        }
    }

    /**
     * Second-copy twin of showUserCardTemplate; the fetch calls both with the same value so the
     * two copies always show the same template.
     */
    internal fun showUserCardTemplate2(template :Int){
        findViewById<ConstraintLayout>(R.id.cl_user_card_12).visibility = if (template == 1) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_22).visibility = if (template == 2) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_32).visibility = if (template == 3) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_42).visibility = if (template == 4) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_52).visibility = if (template == 5) View.VISIBLE else View.GONE
    }

    /**
     * Second-copy avatar lookup; ids append 2 to the first-copy id, and template 3 again uses
     * RadiuImageView.
     */
    internal fun getImageView2(template :Int): ImageView? {
        when(template){
            1 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_12)
            2 -> return findViewById<ImageView>(R.id.iv_avatar_22)
            3 -> return findViewById<RadiuImageView>(R.id.iv_avatar_32)
            4 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_42)
            5 -> return findViewById<QMUIRadiusImageView>(R.id.iv_avatar_52)
            else -> return null
        }
    }

    /**
     * Second-copy name lookup, mirroring getNameTextView.
     */
    internal fun getNameTextView2(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_name_12)
            2 -> return findViewById<TextView>(R.id.tv_name_22)
            3 -> return findViewById<TextView>(R.id.tv_name_32)
            4 -> return findViewById<TextView>(R.id.tv_name_42)
            5 -> return findViewById<TextView>(R.id.tv_name_52)
            else -> return null
        }
    }

    /**
     * Second-copy phone lookup, mirroring getPhoneTextView.
     */
    internal fun getPhoneTextView2(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_phone_12)
            2 -> return findViewById<TextView>(R.id.tv_phone_22)
            3 -> return findViewById<TextView>(R.id.tv_phone_32)
            4 -> return findViewById<TextView>(R.id.tv_phone_42)
            5 -> return findViewById<TextView>(R.id.tv_phone_52)
            else -> return null
        }
    }

    /**
     * Second-copy company lookup, mirroring getCompanyTextView.
     */
    internal fun getCompanyTextView2(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_company_12)
            2 -> return findViewById<TextView>(R.id.tv_company_22)
            3 -> return findViewById<TextView>(R.id.tv_company_32)
            4 -> return findViewById<TextView>(R.id.tv_company_42)
            5 -> return findViewById<TextView>(R.id.tv_company_52)
            else -> return null
        }
    }

    /**
     * Second-copy job lookup, mirroring getJobTextView.
     */
    internal fun getJobTextView2(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_post_12)
            2 -> return findViewById<TextView>(R.id.tv_post_22)
            3 -> return findViewById<TextView>(R.id.tv_post_32)
            4 -> return findViewById<TextView>(R.id.tv_post_42)
            5 -> return findViewById<TextView>(R.id.tv_post_52)
            else -> return null
        }
    }

    /**
     * Second-copy address lookup, mirroring getAddressTextView.
     */
    internal fun getAddressTextView2(template :Int): TextView? {
        when(template){
            1 -> return findViewById<TextView>(R.id.tv_address_12)
            2 -> return findViewById<TextView>(R.id.tv_address_22)
            3 -> return findViewById<TextView>(R.id.tv_address_32)
            4 -> return findViewById<TextView>(R.id.tv_address_42)
            5 -> return findViewById<TextView>(R.id.tv_address_52)
            else -> return null
        }
    }

    /**
     * Layout that must contain every id the lookups and initData look up.
     */
    override fun initLayout()  = R.layout.activity_user_card

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible again, so the check stops a second
        // registration, which EventBus would refuse.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events still arrive while the activity is stopped but not
        // yet destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the refetch and its view updates start from the UI thread;
     * each event triggers one full fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EditCardEvent) {
        getBusCardInfo()
    }
}
