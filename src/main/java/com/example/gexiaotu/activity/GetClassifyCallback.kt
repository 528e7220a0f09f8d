/*
 * Loads the category list for the store form. On a status "1" reply it decrypts the data field,
 * parses it with Gson as a ClassifyListModel and adds the categories to the activity's classList.
 * When the activity is editing an existing store, it then finds the category whose id equals
 * cateID and shows that category's name in tv_subsidy.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ClassifyListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class GetClassifyCallback(
    s: String,
    context: Context,
    aClass: Class<*>,
    private val hostActivity: Activity,
    private val activity: AddStoreActivity,
    private val params: HttpParams
) : OkClient.EntityCallBack<NewServiceModel>(s, context, aClass) {
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val newServiceModel = response!!.body()
        if (newServiceModel != null && "1" == newServiceModel.status) {
            val reInfo = EncryptUtil.httpdecrypt(newServiceModel.data)
            val gson = Gson()
            val classifyListModel = gson.fromJson(reInfo, ClassifyListModel::class.java)
            val classList = classifyListModel.l_Classify
            if (classList != null) {
                // Categories are appended, not replaced, so a repeated request adds them to
                // classList a second time.
                activity.classList.addAll(classList)
            }
            activity.run {
                if (isModify) {
                    for (classData in activity.classList) {
                        // Every match is checked in turn, so if several entries share cateID, the
                        // last one's name is the one left shown.
                        if (cateID == classData.id) {
                            val tvClass = findViewById<TextView>(R.id.tv_subsidy)
                            tvClass.text = classData.cateName
                        }
                    }
                }
            }
        }
    }
}
