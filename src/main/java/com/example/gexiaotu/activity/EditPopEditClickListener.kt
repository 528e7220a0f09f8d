/*
 * Opens AddTextActivity to edit the text of the item at the stored position. It passes the text as
 * "word" and the index as "position", then closes the popup.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import com.example.gexiaotu.model.ShopManageModel

internal class EditPopEditClickListener(private val popup: PopupWindow, private val activity: AddStoreActivity,
                                        private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity.context, AddTextActivity::class.java)
            .putExtra("word", (activity.mList[position] as ShopManageModel.LDtProdBean.DetailsBean).contents)
            .putExtra("position", position))
        popup.dismiss()
    }
}
