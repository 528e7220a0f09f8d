/*
 * Lets the user edit a business card by choosing one of five layout templates, a background image
 * and which of six fields appear, with a live preview, and then saves the card to the server. On
 * start, getBusCardInfo fetches, decrypts and parses the stored card and renders it with loadUi.
 * Only after that does it fetch the template and background lists, so their selected entries can
 * be marked from the template and background ids already loaded. Six 0/1 flags record which fields
 * show: the chip toggles, loadUi and the template picker all read and write them, and editBusCard
 * sends them with the text fields. A picked image goes through uploadImg, which either sets the
 * profile photo or passes the returned URL to uploadBackground.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CardBackgroundAdapter
import com.example.gexiaotu.adapter.CardTypeAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EditCardEvent
import com.example.gexiaotu.model.BusCardTemplatesModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserCardInfoModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.RadiuImageView
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

/**
 * Screen state lives in plain fields and is shared by the network callbacks and the click
 * listeners. Because the callbacks write fields such as template and background, the order in
 * which requests finish decides what the lists mark as selected.
 */
class EditCardTwoActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_edit_card_two
    /**
     * Shows the template choices from bList. Its item click handler reads bList by adapter
     * position, so bList must hold the same entries in the same order as the adapter.
     */
    var cardTypeAdapter: CardTypeAdapter = CardTypeAdapter()
    /**
     * Holds the template list. getBusCardTemplates appends to it and never clears it, and the
     * template click handler indexes it by position.
     */
    val bList = arrayListOf<BusCardTemplatesModel>()
    var cardBackgroundAdapter: CardBackgroundAdapter = CardBackgroundAdapter()
    /**
     * Holds the background list. getBusCardBackgrounds appends to it, and uploadBackground clears
     * it before each refetch so entries are not added twice.
     */
    val busList = arrayListOf<BusCardTemplatesModel>()
    /**
     * Each *_view flag is 0 when its field is hidden and 1 when it is shown. loadUi turns any
     * non-zero server value into 1, and countViewsSetValueToOne counts the 1s to enforce the
     * minimum of three shown fields.
     */
    private var headimg_view = 0
    private var name_view = 0
    private var phone_view = 0
    private var job_view = 0
    private var company_view = 0
    private var address_view = 0
    /**
     * In this class, these text fields change only when getBusCardInfo loads the card, apart from
     * profile_picture, which uploadImg type "1" also sets. editBusCard sends them back as they
     * are.
     */
    var headimgurl = ""
    var profile_picture = ""
    var name = ""
    var job_title = ""
    var phone = ""
    var company = ""
    var address = ""
    var introduction = ""
    /**
     * Template id from 1 to 5, which picks the card container and the views that the getXxxView
     * helpers return. Any other value leaves those helpers returning null.
     */
    var template = 0
    var background = 0
    /**
     * Starts empty and is replaced by the parsed server card. The template picker copies the local
     * flags into it before it calls loadUi.
     */
    var userCardInfo = UserCardInfoModel()
    /**
     * Both recycler views scroll horizontally. The card fetch starts before the listeners are
     * attached, and its result arrives later through a callback.
     */
    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "我的名片"
        val linearLayoutManager = LinearLayoutManager(getContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_top).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycler_top).adapter = cardTypeAdapter
        val linearLayoutManager2 = LinearLayoutManager(getContext())
        linearLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_bot).layoutManager = linearLayoutManager2
        findViewById<RecyclerView>(R.id.recycler_bot).adapter = cardBackgroundAdapter
        // Starts the request chain: card info first, then the templates and the backgrounds once
        // it succeeds. If the info request fails, the lists stay empty.
        getBusCardInfo()
        initListener()
    }

    /**
     * Attaches every click handler: back, save, the template-3 photo picker, six field chips,
     * template and background selection, and the custom-background button.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                editBusCard()
            }
        })
        // This photo tile belongs to the template-3 settings panel that loadUi shows. A picked
        // image is uploaded with type "1" and becomes profile_picture.
        findViewById<ImageView>(R.id.iv_show_photo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requestPermission("1")
                }
            })
        findViewById<TextView>(R.id.tv_avatar_show)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Hiding is accepted only while more than three items are shown, so hiding
                    // one never leaves fewer than three visible. With three or fewer shown, a
                    // tap that would hide this item is refused with a toast.
                    if (headimg_view == 1 && countViewsSetValueToOne() <= 3) {
                        ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                        return
                    } else {
                        // Showing a field turns its chip red, and hiding it turns the chip gray.
                        // Only the current template's view is changed. loadUi is not called here,
                        // so the label text keeps whatever was last rendered.
                        if (headimg_view == 0) {
                            headimg_view = 1
                            // With an invalid template, getImageView returns null, so only the
                            // flag and the chip change.
                            getImageView(template)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_avatar_show).setTextColor(
                                Color.parseColor(
                                    "#F74235"
                                )
                            )
                            findViewById<TextView>(R.id.tv_avatar_show)
                                .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                        } else {
                            headimg_view = 0
                            getImageView(template)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_avatar_show).setTextColor(
                                Color.parseColor(
                                    "#7B7B7B"
                                )
                            )
                            findViewById<TextView>(R.id.tv_avatar_show)
                                .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                        }
                    }
                }
            })
        // Follows the same minimum-three rule. For example, with the flags for avatar, name and
        // phone at 1 and the rest at 0, the count is 3: tapping the name chip is refused, while
        // tapping the company chip makes the count 4.
        findViewById<TextView>(R.id.tv_name_show).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (name_view == 1 && countViewsSetValueToOne() <= 3) {
                    ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                    return
                } else {
                    // Showing the name again only makes the view visible. The text it had from the
                    // last loadUi stays, including the template-4 form without the label.
                    if (name_view == 0) {
                        name_view = 1
                        getNameTextView(template)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_name_show).setTextColor(
                            Color.parseColor(
                                "#F74235"
                            )
                        )
                        findViewById<TextView>(R.id.tv_name_show)
                            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                    } else {
                        name_view = 0
                        getNameTextView(template)?.visibility = View.GONE
                        findViewById<TextView>(R.id.tv_name_show).setTextColor(
                            Color.parseColor(
                                "#7B7B7B"
                            )
                        )
                        findViewById<TextView>(R.id.tv_name_show)
                            .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                    }
                }
            }
        })
        // Toggles phone_view and the phone view of the current template, with the same refusal
        // when only three fields are shown.
        findViewById<TextView>(R.id.tv_phone_show)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (phone_view == 1 && countViewsSetValueToOne() <= 3) {
                        ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                        return
                    } else {
                        if (phone_view == 0) {
                            phone_view = 1
                            getPhoneTextView(template)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_phone_show).setTextColor(
                                Color.parseColor(
                                    "#F74235"
                                )
                            )
                            findViewById<TextView>(R.id.tv_phone_show)
                                .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                        } else {
                            phone_view = 0
                            getPhoneTextView(template)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_phone_show).setTextColor(
                                Color.parseColor(
                                    "#7B7B7B"
                                )
                            )
                            findViewById<TextView>(R.id.tv_phone_show)
                                .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                        }
                    }
                }
            })
        // Toggles company_view. The check runs before the flip, so the count includes this field
        // while it is still shown.
        findViewById<TextView>(R.id.tv_company_show)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (company_view == 1 && countViewsSetValueToOne() <= 3) {
                        ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                        return
                    } else {
                        if (company_view == 0) {
                            company_view = 1

                            getCompanyTextView(template)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_company_show).setTextColor(
                                Color.parseColor(
                                    "#F74235"
                                )
                            )
                            findViewById<TextView>(R.id.tv_company_show)
                                .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                        } else {
                            company_view = 0
                            getCompanyTextView(template)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_company_show).setTextColor(
                                Color.parseColor(
                                    "#7B7B7B"
                                )
                            )
                            findViewById<TextView>(R.id.tv_company_show)
                                .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                        }
                    }

                }
            })
        // The post chip drives job_view and the template's job view. Template 4 keeps the "/" form
        // set by loadUi.
        findViewById<TextView>(R.id.tv_post_show)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (job_view == 1 && countViewsSetValueToOne() <= 3) {
                        ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                        return
                    } else {
                        if (job_view == 0) {
                            job_view = 1
                            getJobTextView(template)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_post_show).setTextColor(
                                Color.parseColor(
                                    "#F74235"
                                )
                            )
                            findViewById<TextView>(R.id.tv_post_show)
                                .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                        } else {
                            job_view = 0
                            getJobTextView(template)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_post_show).setTextColor(
                                Color.parseColor(
                                    "#7B7B7B"
                                )
                            )
                            findViewById<TextView>(R.id.tv_post_show)
                                .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                        }
                    }

                }
            })
        // Toggles address_view, and only the address view of the current template.
        findViewById<TextView>(R.id.tv_address_show)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (address_view == 1 && countViewsSetValueToOne() <= 3) {
                        ToastUtil.showShort(getContext(), "至少选择三个要显示的项")
                        return
                    } else {
                        if (address_view == 0) {
                            address_view = 1
                            getAddressTextView(template)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_address_show).setTextColor(
                                Color.parseColor(
                                    "#F74235"
                                )
                            )
                            findViewById<TextView>(R.id.tv_address_show)
                                .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
                        } else {
                            address_view = 0
                            getAddressTextView(template)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_address_show).setTextColor(
                                Color.parseColor(
                                    "#7B7B7B"
                                )
                            )
                            findViewById<TextView>(R.id.tv_address_show)
                                .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
                        }
                    }

                }
            })
        // Selecting a template re-renders the card in the new layout and keeps exactly one list
        // entry highlighted.
        cardTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, p1: View, p2: Int) {
                val item = bList[p2]
                for (i in 0 until bList.size) {
                    bList[i].isOpen = false
                }
                // The id is a numeric string. A null id throws on !! and a non-numeric id throws
                // in toInt.
                template = item.id!!.toInt()
                // loadUi reloads every flag from the bean. Copying the local flags and photo in
                // first keeps the user's chip choices when the layout switches, instead of falling
                // back to the values fetched from the server.
                userCardInfo.profile_picture = profile_picture
                userCardInfo.headimg_view = headimg_view
                userCardInfo.name_view = name_view
                userCardInfo.phone_view = phone_view
                userCardInfo.job_view = job_view
                userCardInfo.company_view = company_view
                userCardInfo.address_view = address_view
                loadUi(userCardInfo, template)
                // Every entry was just set to false, so this always sets the tapped one to true
                // and the selection stays single.
                item.isOpen = !item.isOpen
                baseQuickAdapter.notifyDataSetChanged()
            }
        })
        // Selecting a background only records its id and previews its picture. The card fields and
        // the flags are left alone.
        cardBackgroundAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, p1: View, p2: Int) {
                val item = busList[p2]
                for (i in 0 until busList.size) {
                    busList[i].isOpen = false
                }
                // The next editBusCard sends this id as background.
                background = item.id!!.toInt()
                Picasso.get().load(item.background_pic)
                    .into(findViewById<QMUIRadiusImageView>(R.id.iv_bg))
                item.isOpen = !item.isOpen
                baseQuickAdapter.notifyDataSetChanged()
            }
        })
        // The child view iv_diy in the background list starts a custom upload. The image is
        // uploaded with type "2" and then registered through uploadBackground.
        cardBackgroundAdapter.addChildClickViewIds(R.id.iv_diy)
        cardBackgroundAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                p1: View,
                p2: Int
            ) {
                if (p1.id == R.id.iv_diy) {
                    requestPermission("2")
                }
            }
        })
    }

    /**
     * Returns how many of the six flags equal 1, so the result runs from 0 to 6. The chip handlers
     * compare it with 3 before hiding a field.
     */
    private fun countViewsSetValueToOne(): Int {
        var count = 0

        if (headimg_view == 1) count++
        if (name_view == 1) count++
        if (phone_view == 1) count++
        if (job_view == 1) count++
        if (company_view == 1) count++
        if (address_view == 1) count++


        return count
    }

    /**
     * Loads the saved card. On a status of "1" it decrypts the data, stores each field locally,
     * renders the card, and only then requests the template and background lists.
     */
    private fun getBusCardInfo() {
        val paramsInstance = OkClient.Companion.paramsInstance.params

        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "BusCard/GetBusCardInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetBusCardInfo",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            // Other statuses, and a null body, change nothing on screen.
                            if (response.body() != null && "1" == response.body().status) {
                                // The payload is encrypted, and Gson parses the decrypted JSON
                                // into UserCardInfoModel.
                                val decrypt = EncryptUtil.httpdecrypt(response.body().getData())
                                val info = Gson().fromJson(decrypt, UserCardInfoModel::class.java)
                                userCardInfo = info
                                // Picasso throws on an empty path but treats null as no request,
                                // so an empty background URL becomes null here.
                                Picasso.get().load(info.background_picture?.ifEmpty { null })
                                    .into(findViewById<QMUIRadiusImageView>(R.id.iv_bg))
                                name = info.name?.toString() ?: ""
                                job_title = info.job_title?.toString() ?: ""
                                phone = info.phone?.toString() ?: ""
                                company = info.company?.toString() ?: ""
                                address = info.address?.toString() ?: ""
                                introduction = info.introduction?.toString() ?: ""
                                profile_picture = info.profile_picture?.toString() ?: ""
                                // template and background must be set before the two list requests
                                // below, which compare each entry's id with them to mark the
                                // current choice.
                                template = info.template
                                background = info.background
                                headimgurl = info.headimgurl?.toString() ?: ""
                                // The fresh server card is the bean here, so the flags come from
                                // the server values.
                                loadUi(info, template)
                                getBusCardTemplates()
                                getBusCardBackgrounds()
                            }
                        }
                    })
            }
        }

    }

    /**
     * Renders bean in the layout given by template. It syncs the six flags and chips, shows one
     * container, switches the settings panel, then sets each field's visibility and text in that
     * layout.
     */
    fun loadUi(bean: UserCardInfoModel, template: Int) {
        // Every local *_view flag is taken from the bean and every chip painted to match on each
        // call. The card views themselves are shown or hidden from the bean's *_view values further down.
        headimg_view = if (bean.headimg_view == 0) 0 else 1
        name_view = if (bean.name_view == 0) 0 else 1
        phone_view = if (bean.phone_view == 0) 0 else 1
        job_view = if (bean.job_view == 0) 0 else 1
        address_view = if (bean.address_view == 0) 0 else 1
        company_view = if (bean.company_view == 0) 0 else 1

        // Every chip is painted red first, and the loop below repaints the hidden ones gray. For
        // example, with name_view 0 and the others 1, only the name chip ends up gray.
        findViewById<TextView>(R.id.tv_avatar_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_name_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_phone_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_post_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_address_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_company_show).setTextColor(
            Color.parseColor(
                "#F74235"
            )
        )
        findViewById<TextView>(R.id.tv_avatar_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
        findViewById<TextView>(R.id.tv_name_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
        findViewById<TextView>(R.id.tv_phone_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
        findViewById<TextView>(R.id.tv_post_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
        findViewById<TextView>(R.id.tv_address_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)
        findViewById<TextView>(R.id.tv_company_show)
            .setBackgroundResource(R.drawable.shape_solid_red_f5_corner_5)

        // The flags are copied into pairs when the list is built. The loop only repaints chips and
        // never changes a flag.
        for ((flag, chipId) in listOf(
            headimg_view to R.id.tv_avatar_show,
            name_view to R.id.tv_name_show,
            phone_view to R.id.tv_phone_show,
            job_view to R.id.tv_post_show,
            address_view to R.id.tv_address_show,
            company_view to R.id.tv_company_show
        )) {
            if (flag == 0) {
                findViewById<TextView>(chipId).setTextColor(Color.parseColor("#7B7B7B"))
                findViewById<TextView>(chipId)
                    .setBackgroundResource(R.drawable.shape_solid_gray_ef_corner_5)
            }
        }

        // Only templates 1 to 5 have views. Any other value leaves all card containers, flags and
        // chips untouched apart from the setup above, and is only logged.
        if (template in 1..5) {


            // 显示对应的模板
            showUserCardTemplate(template)

            // 模板 3 显示照片设置，其余模板显示信息设置
            findViewById<LinearLayout>(R.id.ll_show_info).visibility =
                if (template == 3) View.GONE else View.VISIBLE
            // Template 3 uses an uploaded profile photo, so its layout shows the photo panel
            // instead of the field panel.
            findViewById<LinearLayout>(R.id.ll_show_photo).visibility =
                if (template == 3) View.VISIBLE else View.GONE
            // 如果 headimg_view 值为 0，不为用户显示头像
            if (bean.headimg_view == 0) {
                // Visibility here comes from bean.headimg_view itself, not from the normalized
                // flag. Both agree on 0 versus non-zero.
                getImageView(template)?.visibility = View.GONE
            } else {
                // 加载用户头像
                getImageView(template)?.visibility = View.VISIBLE
                // Template 3 shows profile_picture, while the other templates show headimgurl.
                var avatarUrl: String? = ""
                if (template == 3) {
                    avatarUrl = bean.profile_picture
                } else {
                    avatarUrl = bean.headimgurl
                }

                // A null or empty URL skips the load, so the view stays visible with whatever
                // image it already had.
                if (avatarUrl.isNullOrEmpty()) {
                } else {
                    getImageView(template)?.apply {
                        Picasso.get().load(avatarUrl).into(this)
                    }
                }
            }

            // 如果 name_view 值为 0，不为用户显示姓名
            if (bean.name_view == 0) {
                getNameTextView(template)?.visibility = View.GONE
            } else {
                // 显示姓名
                getNameTextView(template)?.visibility = View.VISIBLE
                // A null or empty name shows the placeholder. For example, name "" with template 2
                // gives the label plus the placeholder, while with template 4 it gives the
                // placeholder alone.
                getNameTextView(template)?.text =
                    when {
                        template == 4 -> {
                            // The label style is chosen by the template parameter. For 4 the
                            // name appears without the "姓名：" prefix.
                            bean.name.takeIf { !it.isNullOrEmpty() } ?: "未设置"
                        }
                        else -> {
                            "姓名：${bean.name.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
                        }
                    }
            }

            if (bean.phone_view == 0) {
                getPhoneTextView(template)?.visibility = View.GONE
            } else {
                // 显示电话
                getPhoneTextView(template)?.visibility = View.VISIBLE
                // Phone, company and address use the labelled form in every template, with the
                // same placeholder for null or empty values.
                getPhoneTextView(template)?.text =
                    "电话：${bean.phone.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
            }

            if (bean.company_view == 0) {
                getCompanyTextView(template)?.visibility = View.GONE
            } else {

                getCompanyTextView(template)?.visibility = View.VISIBLE
                // 显示公司
                getCompanyTextView(template)?.text =
                    "公司：${bean.company.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
            }

            if (bean.job_view == 0) {
                getJobTextView(template)?.visibility = View.GONE
            } else {

                getJobTextView(template)?.visibility = View.VISIBLE
                getJobTextView(template)?.text =
                    when {
                        // As with the name, the template parameter decides the form. Template 4
                        // shows the job as "/" plus the title so it can sit after the bare name.
                        template == 4 -> {
                            "/${bean.job_title.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
                        }

                        else -> {
                            "职位：${bean.job_title.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
                        }
                    }
            }

            if (bean.address_view == 0) {
                getAddressTextView(template)?.visibility = View.GONE
            } else {
                getAddressTextView(template)?.visibility = View.VISIBLE
                getAddressTextView(template)?.text =
                    "地址：${bean.address.takeIf { !it.isNullOrEmpty() } ?: "未设置"}"
            }
        } else {
            println("模板值无效: $template")
        }
    }

    /**
     * Sends the whole card, meaning the text fields, the six flags, template and background. On
     * success it notifies listeners and closes the screen.
     */
    private fun editBusCard() {
        val paramsInstance = OkClient.Companion.paramsInstance.params
        paramsInstance?.put("name", name)
        paramsInstance?.put("job_title", job_title)
        paramsInstance?.put("phone", phone)
        paramsInstance?.put("address", address)
        paramsInstance?.put("company", company)
        paramsInstance?.put("introduction", introduction)
        paramsInstance?.put("headimgurl", headimgurl)
        // profile_picture is sent only when the chosen template is 3, which is the one that
        // displays it.
        if (template == 3) {
            paramsInstance?.put("profile_picture", profile_picture)
        }
        // These flags are the local toggle state, which loadUi takes from the card info and the chips change.
        // They are not the values the server last returned.
        paramsInstance?.put("headimg_view", headimg_view)
        paramsInstance?.put("name_view", name_view)
        paramsInstance?.put("phone_view", phone_view)
        paramsInstance?.put("job_view", job_view)
        paramsInstance?.put("address_view", address_view)
        paramsInstance?.put("company_view", company_view)
        // template and background are the last values chosen in the lists, or the values loaded
        // from the server if nothing was picked.
        paramsInstance?.put("template", template)
        paramsInstance?.put("background", background)
        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "BusCard/EditBusCard",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "EditBusCard",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            // On failure or another status the screen stays open, and nothing else
                            // is reported here.
                            if (response.body() != null && "1" == response.body().status) {
                                ToastUtil.showShort(getContext(), "修改成功")
                                // EditCardEvent tells EventBus subscribers that the card changed
                                // before this screen finishes.
                                EventBus.getDefault().post(EditCardEvent())
                                finish()
                            }
                        }
                    })
            }
        }

    }

    /**
     * Uploads an encoded image. On success the decrypted reply, with its first and last characters
     * removed, is used as the picture URL.
     */
    fun uploadImg(base64: String, type: String) {
        val paramsInstance = OkClient.Companion.paramsInstance.params
        paramsInstance?.put("base64Data", base64)

        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "UserInfo/UploadImg",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "UploadImg",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            if (response.body() != null && "1" == response.body().status) {
                                val decrypt = EncryptUtil.httpdecrypt(response.body().getData())
                                // Removes one character at each end. For example, a reply of
                                // "\"abc\"" gives abc.
                                var pictureurl = decrypt?.substring(1, decrypt.length - 1).toString()
                                // Type "1" is the template-3 photo. It is shown in both the card
                                // avatar and the settings tile, and editBusCard sends it later.
                                if (type == "1") {
                                    profile_picture = pictureurl
                                    Picasso.get().load(profile_picture)
                                        .into(findViewById<RadiuImageView>(R.id.iv_avatar_3))
                                    Picasso.get().load(profile_picture)
                                        .into(findViewById<ImageView>(R.id.iv_show_photo))
                                } else {
                                    // Any other type is a background. The URL is registered with
                                    // the server before the preview changes.
                                    uploadBackground(pictureurl)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * The base64 parameter receives the picture URL from uploadImg and sends it as "picture". On
     * success it selects the custom background and reloads the background list.
     */
    fun uploadBackground(base64: String) {
        val paramsInstance = OkClient.Companion.paramsInstance.params
        paramsInstance?.put("picture", base64)

        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "BusCard/UploadBackground",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "UploadBackground",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            if (response.body() != null && "1" == response.body().status) {
                                // Background id 0 marks the uploaded picture as the current
                                // background. After the refetch, no entry is highlighted unless
                                // one has id "0".
                                background = 0
                                Picasso.get().load(base64)
                                    .into(findViewById<QMUIRadiusImageView>(R.id.iv_bg))
                                // getBusCardBackgrounds appends to busList. Clearing it here,
                                // along with the adapter, avoids duplicate entries and stale
                                // positions during the refetch.
                                busList.clear()
                                cardBackgroundAdapter.setList(busList)
                                getBusCardBackgrounds()
                                // Subscribers are told right away, because the new background is
                                // stored on the server even before the card is saved.
                                EventBus.getDefault().post(EditCardEvent())
                            }
                        }
                    })
            }
        }
    }

    /**
     * Fetches the template choices, appends them to bList and highlights the one whose id string
     * equals template, so template 2 matches id "2".
     */
    fun getBusCardTemplates() {
        val paramsInstance = OkClient.Companion.paramsInstance.params

        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "BusCard/GetBusCardTemplates",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetBusCardTemplates",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            if (response.body() != null && "1" == response.body().status) {
                                val decrypt = EncryptUtil.httpdecrypt(response.body().getData())
                                val info = Gson().fromJson(
                                    decrypt,
                                    Array<BusCardTemplatesModel>::class.java
                                ).toMutableList()
                                // Appends without clearing. Each call adds the server list again.
                                bList.addAll(info)
                                for (item in bList) {
                                    if (item.id == template.toString()) {
                                        item.isOpen = true
                                    }
                                }
                                cardTypeAdapter.setList(bList)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Fetches the background choices into busList and highlights the entry whose id matches
     * background.
     */
    fun getBusCardBackgrounds() {
        val paramsInstance = OkClient.Companion.paramsInstance.params

        getContext()?.let {
            paramsInstance?.let { it1 ->
                OkClient.getInstance()?.post2(it1,
                    "BusCard/GetBusCardBackgrounds",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetBusCardBackgrounds",
                        it,
                        NewServiceModel::class.java
                    ) {


                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            if (response.body() != null && "1" == response.body().status) {
                                val decrypt = EncryptUtil.httpdecrypt(response.body().getData())
                                val info = Gson().fromJson(
                                    decrypt,
                                    Array<BusCardTemplatesModel>::class.java
                                ).toMutableList()
                                busList.addAll(info)
                                for (item in busList) {
                                    // The ids are compared as strings, so background 5 matches
                                    // only an id of exactly "5".
                                    if (item.id == background.toString()) {
                                        item.isOpen = true
                                    }
                                }
                                cardBackgroundAdapter.setList(busList)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Makes only the container for template visible. Any value outside 1 to 5 would hide all five,
     * but loadUi calls this only for 1 to 5.
     */
    private fun showUserCardTemplate(template: Int) {

        findViewById<ConstraintLayout>(R.id.cl_user_card_1).visibility =
            if (template == 1) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_2).visibility =
            if (template == 2) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_3).visibility =
            if (template == 3) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_4).visibility =
            if (template == 4) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_5).visibility =
            if (template == 5) View.VISIBLE else View.GONE
    }


    /**
     * Maps a template id to that layout's avatar view and returns null for any other id. The five
     * helpers below follow the same pattern for the name, phone, job, company and address views.
     */
    private fun getImageView(template: Int): ImageView? {
        return when (template) {
            1 -> findViewById(R.id.iv_avatar_1)
            2 -> findViewById(R.id.iv_avatar_2)
            3 -> findViewById(R.id.iv_avatar_3)
            4 -> findViewById(R.id.iv_avatar_4)
            5 -> findViewById(R.id.iv_avatar_5)
            else -> null
        }
    }

    private fun getNameTextView(template: Int): TextView? {
        return when (template) {
            1 -> findViewById(R.id.tv_name_1)
            2 -> findViewById(R.id.tv_name_2)
            3 -> findViewById(R.id.tv_name_3)
            4 -> findViewById(R.id.tv_name_4)
            5 -> findViewById(R.id.tv_name_5)
            else -> null
        }
    }

    private fun getPhoneTextView(template: Int): TextView? {
        return when (template) {
            1 -> findViewById(R.id.tv_phone_1)
            2 -> findViewById(R.id.tv_phone_2)
            3 -> findViewById(R.id.tv_phone_3)
            4 -> findViewById(R.id.tv_phone_4)
            5 -> findViewById(R.id.tv_phone_5)
            else -> null
        }
    }

    private fun getJobTextView(template: Int): TextView? {
        return when (template) {
            1 -> findViewById(R.id.tv_post_1)
            2 -> findViewById(R.id.tv_post_2)
            3 -> findViewById(R.id.tv_post_3)
            4 -> findViewById(R.id.tv_post_4)
            5 -> findViewById(R.id.tv_post_5)
            else -> null
        }
    }

    private fun getCompanyTextView(template: Int): TextView? {
        return when (template) {
            1 -> findViewById(R.id.tv_company_1)
            2 -> findViewById(R.id.tv_company_2)
            3 -> findViewById(R.id.tv_company_3)
            4 -> findViewById(R.id.tv_company_4)
            5 -> findViewById(R.id.tv_company_5)
            else -> null
        }
    }

    private fun getAddressTextView(template: Int): TextView? {
        return when (template) {
            1 -> findViewById(R.id.tv_address_1)
            2 -> findViewById(R.id.tv_address_2)
            3 -> findViewById(R.id.tv_address_3)
            4 -> findViewById(R.id.tv_address_4)
            5 -> findViewById(R.id.tv_address_5)
            else -> null
        }
    }


    /**
     * Asks for image, storage and camera permissions, then opens the gallery. Each picked image is
     * encoded and passed to uploadImg with the same type.
     */
    private fun requestPermission(type: String) {

        XXPermissions.with(this)
            .permission("android.permission.READ_MEDIA_IMAGES")
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .permission("android.permission.CAMERA")
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // If any permission is denied, the user sees a toast and is sent to the app
                    // settings page, and no picker opens.
                    if (!allGranted) {
                        ToastUtil.showShort(
                            getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用"

                        )
                        PermissionSetPageManagement.goToSetting(this@EditCardTwoActivity)
                    } else {
                        PictureSelector.create(this@EditCardTwoActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine()).setSelectionMode(
                                1
                            ).forResult(object : OnResultCallbackListener<LocalMedia?> {
                                override fun onResult(result: ArrayList<LocalMedia?>) {
                                    for (i in result.indices) {
                                        // Entries with an empty realPath are skipped. A null entry
                                        // would throw on !!.
                                        val realPath = result[i]!!.realPath
                                        if (realPath.length > 0) {

                                            // Type "2" is encoded with 1050 and 600 and any other
                                            // type with 1200 and 1600, both passed to
                                            // BitmapManage.bitmapToString.
                                            uploadImg(
                                                BitmapManage.bitmapToString(
                                                    result[i]!!.realPath,
                                                    if (type == "2") 1050 else 1200,
                                                    if (type == "2") 600 else 1600
                                                ), type
                                            )
                                        }
                                    }
                                }

                                override fun onCancel() {}
                            })
                    }

                }
            })


    }


    /**
     * Runs the base teardown first, then unregisters this activity from the default EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
