/*
 * Builds and shows the app's pop-up dialogs and loading spinner, and sets the slide animations
 * used when activities open or close. Each dialog method follows the same path: it creates a
 * Dialog with a fixed style, sets a layout, looks up views by id, fills them from the arguments,
 * and wires clicks. Each click first dismisses the dialog and then, if there is one, calls the
 * matching method of one of the three callback interfaces at the end of the object. Every dialog
 * method except the loading one shows the dialog itself and returns it, so the caller can dismiss
 * it later. Every dialog method except showChoseDialog03 takes a nullable context but asserts it
 * non-null, so a null context throws before anything is built.
 */
package com.example.gexiaotu.myUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.gexiaotu.R
import com.example.gexiaotu.activity.X5WebViewActivity
import com.example.gexiaotu.viewone.CustomCountDownTimerView2
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar

/**
 * Stateless singleton: every method builds fresh views and dialogs per call, so dialogs opened by
 * separate calls share nothing and can be open at the same time.
 */
object ViewUtils {
    private val toast: Toast? = null

    /**
     * Unlike the other dialog methods, this one does not call show(); the caller must show and
     * later dismiss the returned dialog. isCancel decides whether the back key can close it, so
     * passing false leaves dismissal entirely to the caller.
     */
    fun createLoadingDialog(context: Context?, msg: String?, isCancel: Boolean): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)// 得到加载view
        val layout = view.findViewById(R.id.dialog_view) as LinearLayout// 加载布局
        val bar = view.findViewById(R.id.img) as CircleProgressBar
        val tipTextView = view.findViewById(R.id.tipTextView) as TextView// 提示文字
        // Tints the spinning bar with a single colour resource.
        bar.setColorSchemeResources(R.color.black)
        tipTextView.text = msg// 设置加载信息
        // The dialog gets the dialog_view child of the inflated layout as its content, sized to
        // wrap its contents, so any views outside that child are not shown.
        val loadingDialog = Dialog(context!!, R.style.transparentBackDialog)// 创建自定义样式dialog
        loadingDialog.setCancelable(isCancel)// 是否可以按“返回键”消失
        loadingDialog.setContentView(
                layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        )// 设置布局
        return loadingDialog
    }

    /**
     * Android applies overridePendingTransition to the transition just requested by startActivity
     * or finish, so this sets the left-slide animation for whatever the caller has just launched.
     */
    fun overridePendingTransitionCome(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    /**
     * Sets the left-slide animation and then finishes the current activity, so opening the next
     * screen also removes this one from the back stack.
     */
    fun overridePendingTransitionComeFinish(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        activity.finish()
    }

    /**
     * Here finish runs first and the right-slide override follows it, so the animation applies to
     * the closing transition and the screen slides the opposite way to the two forward methods
     * above.
     */
    fun overridePendingTransitionBack(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    /**
     * Takes an OnEditDialogClickCallback: the close button reports clickCancel and the agree
     * button reports clickEditOk with the EditText contents, which may be an empty string because
     * nothing checks it. With a null callback both buttons only dismiss.
     */
    fun showChoseDialog01(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            onChoseDialogClickCallback: OnEditDialogClickCallback?
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.edit_name_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val bt_agree = dialog.findViewById(R.id.bt_agree) as Button
        val bt_close = dialog.findViewById(R.id.bt_close) as Button
        val et1 = dialog.findViewById(R.id.et) as EditText
        bt_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismiss runs before the callback, so the dialog is already closing when the
                // callback runs and may open another dialog.
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    dialog.dismiss()
                }
            }
        })
        bt_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickEditOk(et1.text.toString())
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Shows the four bank fields read-only. The OK button dismisses and calls clickOk; the close
     * icon only dismisses, so closing this way never reaches the callback.
     */
    fun showBankInfoDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            bankName: String, bankNo: String, bankUserName: String, bankBranch: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.bank_info_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btn_ok = dialog.findViewById(R.id.btn_ok) as TextView
        val tv_bank_card_num = dialog.findViewById(R.id.tv_bank_card_num) as TextView
        val tv_bank_card_owner = dialog.findViewById(R.id.tv_bank_card_owner) as TextView
        val tv_bank_name = dialog.findViewById(R.id.tv_bank_name) as TextView
        val tv_bank_branch = dialog.findViewById(R.id.tv_bank_branch) as TextView
        val iv_close = dialog.findViewById(R.id.iv_close) as ImageView

        // The card number goes through DeviceUtils.addSpacesEveryFourChars before display; the
        // other three fields are shown exactly as passed.
        tv_bank_card_num.text = DeviceUtils.addSpacesEveryFourChars(bankNo)
        tv_bank_card_owner.text = bankUserName
        tv_bank_name.text = bankName
        tv_bank_branch.text = bankBranch

        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * The confirm button dismisses and calls clickOk; the cancel text only dismisses, so the
     * callback runs only on confirm.
     */
    fun showEditCodeDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            content: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.edit_code_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnCfm = dialog.findViewById(R.id.btn_ok) as TextView
        val tvContent = dialog.findViewById(R.id.tv_cancel_code) as TextView
        val btnCancel = dialog.findViewById(R.id.tv_cancel) as TextView
        // A percent sign is appended to content, so content "5" is shown as "5%".
        tvContent.text = "$content%"
        btnCfm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Same wiring as showEditCodeDialog, but with its own layout and content shown without a
     * suffix.
     */
    fun showBindCodeDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            content: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.bind_code_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnCfm = dialog.findViewById(R.id.btn_ok) as TextView
        val tvContent = dialog.findViewById(R.id.tv_cancel_code) as TextView
        val btnCancel = dialog.findViewById(R.id.tv_cancel) as TextView
        tvContent.text = content
        btnCfm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Has a single OK button and no close view, so apart from clickOk the dialog can only go away
     * through the back key or an outside touch when isCanceledOnTouchOutside is true.
     */
    fun showImageTipsDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            content: String,
            url: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.image_tips_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnOk = dialog.findViewById(R.id.btn_ok) as TextView
        val tvContent = dialog.findViewById(R.id.tv_content) as TextView
        val iv_image = dialog.findViewById(R.id.iv_image) as ImageView
        tvContent.text = content
        // The image loads through GlideUtils, so the dialog can appear before the picture does.
        GlideUtils.loadImage(context, url, iv_image)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Single-button notice: the text pao is placed in tv_lose, and OK dismisses then calls
     * clickOk.
     */
    fun showLoseTipsDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            pao: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.lose_tips_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnOk = dialog.findViewById(R.id.btn_ok) as TextView
        val tv_lose = dialog.findViewById(R.id.tv_lose) as TextView
        tv_lose.text = pao
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Single-button notice whose only variable text is day, shown as passed in tv_day.
     */
    fun showGameSuccessDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            day: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.game_success_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnOk = dialog.findViewById(R.id.btn_ok) as TextView
        val tv_game_success = dialog.findViewById(R.id.tv_day) as TextView
        tv_game_success.text = day
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Shows three values; only day gets extra text, the other two are shown as passed.
     */
    fun showResultTipsDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            day: String,
            put: String,
            share: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.result_tips_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnOk = dialog.findViewById(R.id.btn_ok) as TextView
        val tv_day = dialog.findViewById(R.id.tv_day) as TextView
        val tv_put = dialog.findViewById(R.id.tv_put) as TextView
        val tv_share = dialog.findViewById(R.id.tv_share) as TextView
        // day "12" is shown as "第12期".
        tv_day.text = "第${day}期"
        tv_put.text = put
        tv_share.text = share
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Offer dialog with a live countdown to the deadline in time. The timer closes the dialog on
     * its own when it runs out, the cancel text only dismisses, and the image button dismisses and
     * calls clickOk.
     */
    fun showNewUserDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            time: String, discount: String, yj: String, price: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.new_user_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btn_rlag = dialog.findViewById(R.id.btn_ok) as ImageView
        val btn_cancel = dialog.findViewById(R.id.btn_cancel) as TextView
        val tv_time = dialog.findViewById(R.id.tv_time) as CustomCountDownTimerView2
        val tv_discount_num = dialog.findViewById(R.id.tv_discount_num) as TextView
        val tv_yj = dialog.findViewById(R.id.tv_yj) as TextView
        val tv_price = dialog.findViewById(R.id.tv_price) as TextView


        // The countdown starts only when the parsed deadline is still ahead. If it has already
        // passed, the timer never starts, so the finish listener cannot fire and the dialog stays
        // open until a button or cancel closes it.
        if (DateUtil.parseDateToLong(time) > System.currentTimeMillis()) {
            // Starts with the remaining milliseconds plus 500: a deadline 10,000 ms away starts
            // the timer at 10,500. The date is parsed and the clock read separately from the check
            // above, so the value can drift by a few milliseconds.
            tv_time.start(DateUtil.parseDateToLong(time) - System.currentTimeMillis() + 500)
        }
        tv_discount_num.text = discount
        // yj "99" becomes "原价：¥99" and price "59" becomes "¥59".
        tv_yj.text = "原价：¥" + yj
        tv_price.text = "¥$price"
        // Close the offer once the countdown runs out
        tv_time.setTimerFinishListener {
            // Stops the timer before closing; the dismiss listener below destroys it again as part
            // of the same close.
            tv_time.destroy()
            dialog.dismiss()
        }
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        btn_rlag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        // Runs on every way the dialog closes, including buttons, outside touch, the back key and
        // the timer finishing, so the countdown view is always destroyed once the dialog is gone.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                tv_time.destroy()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * The code number is shown read-only and the EditText takes the password. The close icon only
     * dismisses, and the callback's clickCancel is never called from here.
     */
    fun showCancelCodeDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            no: String,
            onEditDialogClickCallback: OnEditDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.cancel_code_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnOk = dialog.findViewById(R.id.btn_ok) as TextView
        val tv_cancel_code = dialog.findViewById(R.id.tv_cancel_code) as TextView
        val iv_close = dialog.findViewById(R.id.iv_close) as ImageView
        val et_pw = dialog.findViewById(R.id.et_pw) as EditText
        // no "A001" is shown as "码牌编码：A001".
        tv_cancel_code.text = "码牌编码：$no"
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An empty password shows a short toast and returns without dismissing, so
                // clickEditOk only ever receives a non-empty string. Whitespace-only input still
                // passes this check.
                if (et_pw.text.length == 0) {
                    ToastUtil.showShort(context, "操作密码不能为空")
                    return
                }
                dialog.dismiss()
                onEditDialogClickCallback.clickEditOk(et_pw.text.toString())
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Generic confirm dialog: content goes into tv_content, OK dismisses and calls clickOk, and
     * the view with id iv_close, looked up as a TextView, only dismisses.
     */
    fun showTipsDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            content: String,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.tips_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnCfm = dialog.findViewById(R.id.btn_ok) as TextView
        val btnCancel = dialog.findViewById(R.id.iv_close) as TextView
        val tvContent = dialog.findViewById(R.id.tv_content) as TextView
        tvContent.text = content
        btnCfm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Informational only: there is no callback, and the OK button just dismisses.
     */
    fun showMapTipsDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.maps_tips_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btnCfm = dialog.findViewById(R.id.btn_ok) as TextView
        btnCfm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Both buttons are ImageViews here. OK dismisses and calls clickOk, and close only dismisses.
     */
    fun showSignDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            onTipsDialogClickCallback: OnTipsDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.sign_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val iv_ok = dialog.findViewById(R.id.btn_ok) as ImageView
        val iv_close = dialog.findViewById(R.id.iv_close) as ImageView
        iv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                onTipsDialogClickCallback.clickOk()
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Shares the check-then-dismiss flow of showCancelCodeDialog: empty input shows a toast and
     * keeps the dialog open, and non-empty input is passed to clickEditOk.
     */
    fun showAddShopDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            onEditDialogClickCallback: OnEditDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.add_shop_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val iv_ok = dialog.findViewById(R.id.btn_ok) as TextView
        val iv_close = dialog.findViewById(R.id.iv_close) as TextView
        val et_pw = dialog.findViewById(R.id.et) as EditText
        iv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (et_pw.text.length == 0) {
                    ToastUtil.showShort(context, "分类名不能为空")
                    return
                }
                dialog.dismiss()
                onEditDialogClickCallback.clickEditOk(et_pw.text.toString())
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Identical in behaviour to showAddShopDialog, with the same empty-name toast; only the layout
     * differs.
     */
    fun showEditShopDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            onEditDialogClickCallback: OnEditDialogClickCallback
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.edit_shop_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val iv_ok = dialog.findViewById(R.id.btn_ok) as TextView
        val iv_close = dialog.findViewById(R.id.iv_close) as TextView
        val et_pw = dialog.findViewById(R.id.et) as EditText
        iv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (et_pw.text.length == 0) {
                    ToastUtil.showShort(context, "分类名不能为空")
                    return
                }
                dialog.dismiss()
                onEditDialogClickCallback.clickEditOk(et_pw.text.toString())
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Shows shop name, user name and avatar. With a non-null callback, close reports clickCancel
     * and agree reports clickOk; with a null callback both only dismiss.
     */
    fun showUserDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            shopName: String?,
            userName: String?,
            headUrl: String?,
            onChoseDialogClickCallback: OnChoseDialogClickCallback?
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.show_user_dialoga)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val bt_agree = dialog.findViewById(R.id.bt_agree) as TextView
        val bt_close = dialog.findViewById(R.id.bt_close) as TextView
        val tv_shop_name = dialog.findViewById(R.id.tv_shop_name) as TextView
        val tv_userName = dialog.findViewById(R.id.tv_userName) as TextView
        val userImage = dialog.findViewById(R.id.userImage) as ImageView
        // The name arguments are nullable and are set straight into the TextViews; the avatar URL
        // goes to GlideUtils.loadAvatar as given.
        tv_shop_name.text = shopName
        tv_userName.text = userName
        GlideUtils.loadAvatar(context, headUrl, userImage)
        bt_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    dialog.dismiss()
                }
            }
        })
        bt_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickOk()
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
        return dialog
    }

    /**
     * Confirmation for topping up money at a named shop. It uses the same cancel/ok callback
     * pattern as showUserDialog, with the shop name highlighted inside the sentence.
     */
    fun giveCashDialog(
            context: Context?,
            isCanceledOnTouchOutside: Boolean,
            money: String, name: String,
            onChoseDialogClickCallback: OnChoseDialogClickCallback?
    ): Dialog {
        val dialog = Dialog(context!!, R.style.MyProgressDialog)
        dialog.setContentView(R.layout.give_cash_dialog)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val bt_agree = dialog.findViewById(R.id.tv_ok) as TextView
        val bt_close = dialog.findViewById(R.id.tv_close) as TextView
        val tv_money = dialog.findViewById(R.id.tv_money) as TextView
        val agreementTVhy = dialog.findViewById(R.id.tv_content) as TextView
        // The amount appears twice: on its own in tv_money and inside the sentence built below.
        tv_money.text = money

        val ssb = SpannableStringBuilder()
        val text = "是否确认在${name}店铺充值¥${money}充值金"
        // The fixed prefix is 5 characters, so name normally starts at index 5: name "ABC" gives
        // start 5 and end 8, and only those three characters get the colour. indexOf returns the
        // first match, which is this position because the prefix does not contain the name.
        val start = text.indexOf(name)
        val end = start + name.length
        ssb.append(text)
        val color = Color.parseColor("#333333")
        val textcolor = ForegroundColorSpan(color)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
        // of the name.
        ssb.setSpan(textcolor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementTVhy.text = ssb

        bt_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    dialog.dismiss()
                }
            }
        })
        bt_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickOk()
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
        return dialog
    }


    /**
     * 服务协议和隐私
     */
    fun showChoseDialog03(
            context: Context,
            isCanceledOnTouchOutside: Boolean,
            msg: String?,
            onChoseDialogClickCallback: OnChoseDialogClickCallback?
    ): Dialog {
        val dialog = Dialog(context, R.style.MyProgressDialog)
        val ssb = SpannableStringBuilder()
        // Both links below rely on fixed character offsets into msg: characters 14 to 19 and 21 to
        // 26. A msg shorter than 27 characters makes setSpan throw, and a different wording moves
        // the links onto the wrong text.
        ssb.append(msg)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Opens X5WebViewActivity with the extras "url" and "title", here
                // Constant.register_url and the title 用户协议.
                context.startActivity(
                        Intent(
                                context,
                                X5WebViewActivity::class.java
                        ).putExtra("url", Constant.register_url).putExtra(
                                "title",
                                "用户协议"
                        )
                )
            }
        }
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Same screen as the first link, but with Constant.ruler_url and the title 隐私政策.
                context.startActivity(
                        Intent(
                                context,
                                X5WebViewActivity::class.java
                        ).putExtra("url", Constant.ruler_url).putExtra(
                                "title",
                                "隐私政策"
                        )
                )
            }
        }

        // The end index is exclusive, so this span covers offsets 14 through 19 and the next
        // covers 21 through 26, leaving offset 20 unlinked.
        ssb.setSpan(clickableSpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(clickableSpan2, 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setContentView(R.layout.dialog_ys_new)
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)

        // Get the display metrics
        val displayMetrics = DisplayMetrics()
        // The screen size comes from the host activity's WindowManager, so the height below
        // follows the full display rather than the dialog's own layout.
        val windowManager: WindowManager = (context as Activity).windowManager
        val display = windowManager.defaultDisplay
        display.getMetrics(displayMetrics)

        // Set the window height to 60% of the screen height
        val heightPixels = displayMetrics.heightPixels
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            // A 2000-pixel-tall screen gives a dialog window 1200 pixels tall. Only the height is
            // changed; the width stays as the dialog style sets it.
            lp.height = (heightPixels * 0.6).toInt()
            dialogWindow.attributes = lp
        }
        val btn_ok = dialog.findViewById(R.id.bt_cancelPlan) as TextView
        val bt_suspendCancel = dialog.findViewById(R.id.bt_suspendCancel) as TextView
        val tv_ys = dialog.findViewById(R.id.tv_content) as TextView
        tv_ys.text = ssb
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without this
        // line both links would render but do nothing.
        tv_ys.movementMethod = LinkMovementMethod.getInstance()

        tv_ys.text = ssb


        // bt_suspendCancel reports clickCancel and bt_cancelPlan reports clickOk, each after
        // dismissing. With a null callback both buttons only dismiss.
        bt_suspendCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    dialog.dismiss()
                }
            }
        })
        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChoseDialogClickCallback != null) {
                    dialog.dismiss()
                    onChoseDialogClickCallback.clickOk()
                } else {
                    dialog.dismiss()
                }
            }
        })

        dialog.show()
        return dialog
    }

    /**
     * 获得状态栏的高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // Used only as the holder of the final value; both branches below overwrite it.
        var result = 0
        // getIdentifier looks up the platform's status_bar_height dimension by name and returns 0
        // when it does not exist.
        val resourceId: Int =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        result = if (resourceId > 0) {
            // Converted to whole pixels for the current display density, so the same resource
            // gives different numbers on different screens.
            context.getResources().getDimensionPixelSize(resourceId)
        } else {
            // The resource was not found
            0
        }
        return result
    }


    /**
     * Callback for dialogs with a text field. showChoseDialog01 uses both methods;
     * showCancelCodeDialog, showAddShopDialog and showEditShopDialog call only clickEditOk, with
     * the entered text.
     */
    interface OnEditDialogClickCallback {
        fun clickCancel()
        fun clickEditOk(name: String)
    }

    /**
     * Callback for one-way confirmations: clickOk runs after the dialog is dismissed, and no
     * method reports cancelling.
     */
    interface OnTipsDialogClickCallback {
        fun clickOk()
    }

    /**
     * Callback for two-button choices in showUserDialog, giveCashDialog and showChoseDialog03,
     * which always dismiss before calling either method.
     */
    interface OnChoseDialogClickCallback {
        fun clickCancel()
        fun clickOk()
    }
}
