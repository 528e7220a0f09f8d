/*
 * A bottom-sheet dialog for picking a city and then one of its districts. Both lists come from
 * server endpoints, and each encrypted payload is decrypted and parsed with Gson. The chosen city
 * and area ids arrive through arguments or saved state under the keys "dialog_model" and
 * "dialog_type", and they decide which rows are marked open. Tapping a city clears the district
 * list and requests that city's districts. Tapping a district sends the city id, city name, area
 * id and area name to the listener and closes the dialog.
 */
package com.example.gexiaotu.viewone.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DialogAddressAdapter
import com.example.gexiaotu.model.DialogAddressListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class ChooseAddressDialog : DialogFragment() {

    companion object {

        /**
         * The city id is stored under "dialog_model" and the area id under "dialog_type".
         * onInitInstance, onRestoreInstanceState and onSaveInstanceState use the same keys, so all
         * four must stay in step.
         */
        fun newInstance(city: String, area: String): ChooseAddressDialog {
            val dialog = ChooseAddressDialog()
            val bundle = Bundle()
            bundle.putString("dialog_model",city)
            bundle.putString("dialog_type",area)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * If no listener is set, tapping a district only closes the dialog.
     */
    private var onButtonClickListener: OnButtonClickListener? = null
    /**
     * These hold the selected city id, its display name and the selected area id, and they change
     * as the user taps rows.
     */
    var city = ""
    var cityName = ""
    var area = ""

    val cityAdapter = DialogAddressAdapter()
    val areaAdapter = DialogAddressAdapter()

    /**
     * Limits preselection of the initial area to the first district load that contains a matching
     * id.
     */
    var first = true

    internal val cityList = ArrayList<DialogAddressListModel>()
    internal val areaList = ArrayList<DialogAddressListModel>()

    /**
     * Saved state takes priority over arguments. If both are absent, city and area stay empty
     * strings and the district request is sent with an empty city.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            onRestoreInstanceState(it)
        } ?: let {
            arguments?.let {
                onInitInstance(it)
            }
        }
    }

    /**
     * build throws NullPointerException when city or area was never set, but empty strings are
     * accepted.
     */
    class Builder() {

        private var city: String? = null
        private var area: String? = null


        fun city(city: String) = apply { this.city = city }

        fun area(area: String) = apply { this.area = area }

        fun build(): ChooseAddressDialog {
            return ChooseAddressDialog.newInstance(city
                ?: throw NullPointerException("name must not be null."),
                area ?: throw NullPointerException("type must not be null.")
            )
        }
    }

    interface OnButtonClickListener  {
        fun onButtonClick(city:String, cityName:String, area:String, areaName:String)
    }


    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener?) {
        this.onButtonClickListener = onButtonClickListener
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_address, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance()
    }

    override fun onStart() {
        super.onStart()

        // An ARGB value of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        // The window spans the full display width, its height wraps the content, and it sits at
        // the bottom of the screen with the sheet animation.
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        dialog!!.window!!.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setWindowAnimations(R.style.ActionSheetDialogAnimation)

    }

    private fun initInstance() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_city).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_city).adapter = cityAdapter

        // Tapping the already open city returns early, so no district request is repeated for it.
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            if (cityList[position].isOpen) {
                return@setOnItemClickListener
            }
            val model = cityList[position]
            for (i in 0 until cityList.size) {
                cityList[i].isOpen = false
            }
            // Because of the early return, the model was closed here, so this toggle always opens
            // it.
            model.isOpen = !model.isOpen
            city = model.areaID.toString()
            cityName = model.areaName.toString()
            // The old city's districts are cleared before the new request.
            areaList.clear()
            // Pushing the empty list blanks the district column while the new request is in
            // flight.
            areaAdapter.setList(areaList)
            getOpenDistrict()
            adapter.notifyDataSetChanged()

        }

        // Unlike the city handler, there is no early return here. Clearing and then toggling
        // always leaves the tapped row open before the dialog closes.
        areaAdapter.setOnItemClickListener { adapter, view, position ->
            val model = areaList[position]
            for (i in 0 until areaList.size) {
                areaList[i].isOpen = false
            }
            model.isOpen = !model.isOpen
            area = model.areaID.toString()
            onButtonClickListener?.onButtonClick(city,cityName,area,model.areaName.toString())
            dialog?.dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_area).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_area).adapter = areaAdapter

        // Both requests start together. The district request uses the city id from arguments, so
        // initial districts load without waiting for the city list.
        getOpenCity()
        getOpenDistrict()

    }

    private fun getOpenCity() {
        // If the params are null or the fragment has no context, the request is skipped without
        // any callback.
        val params = OkClient.getParamsInstance().getParams()
        params?.put("keyword", "")
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "Index/GetOpenCity",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetOpenCity",
                        it, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            // Only status "1" with a body is handled. Any other response leaves
                            // the list as it was.
                            if (body != null && "1" == body.status) {
                                val dencry = EncryptUtil.httpdecrypt(body.data)
                                val home =
                                    Gson().fromJson(dencry, Array<DialogAddressListModel>::class.java)

                                // Appends to whatever cityList already holds rather than replacing
                                // it.
                                cityList.addAll(home.toMutableList())

                                // Mark the currently selected city and show its name
                                for (i in 0 until cityList.size){
                                    // A row matches when its areaID equals the stored city id. For
                                    // example, with city "12", the row whose areaID is "12" is
                                    // opened, its name is shown in tv_content, and it is copied
                                    // into cityName.
                                    if (city == cityList[i].areaID){
                                        cityList[i].isOpen = true
                                        view?.findViewById<TextView>(R.id.tv_content)?.text =
                                            "当前选择地区：" + cityList[i].areaName
                                        cityName = cityList[i].areaName.toString()
                                    }
                                }

                                cityAdapter.setList(cityList)

                            }
                        }
                    }
                )
            }
        }
    }

    private fun getOpenDistrict() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("city", city)
        // Captures the city id at send time so the response can be checked against the current
        // selection.
        val requestCity = city
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "Index/GetOpenDistrict",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetOpenDistrict",
                        it, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            // Stale replies are dropped. If the user taps city A and then city B,
                            // A's late reply has requestCity "A", which differs from city "B", so
                            // it is ignored.
                            if (body != null && "1" == body.status && requestCity == city) {
                                val dencry = EncryptUtil.httpdecrypt(body.data)
                                val home =
                                    Gson().fromJson(dencry, Array<DialogAddressListModel>::class.java)

                                // Clearing first means a reply replaces the district list instead
                                // of adding to it.
                                areaList.clear()
                                areaList.addAll(home.toMutableList())

                                // Preselect the initial area only on the first load
                                for (i in 0 until areaList.size){
                                    // first becomes false on the first match, so only one load
                                    // preselects a row. If no row ever matches, first stays true,
                                    // and a later city's district with the same id would be
                                    // marked.
                                    if (area == areaList[i].areaID && first){
                                        areaList[i].isOpen = true
                                        first = false
                                    }
                                }


                                areaAdapter.setList(areaList)

                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Saves the current ids, which reflect the user's taps rather than the original arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("dialog_model", city)
        outState.putString("dialog_type", area)
    }


    /**
     * A missing key throws TypeCastException instead of falling back to an empty string.
     */
    private fun onInitInstance(arguments: Bundle) {
        city = arguments.getString("dialog_model") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
        area = arguments.getString("dialog_type") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
    }

    private fun onRestoreInstanceState(savedInstanceState: Bundle) {
        city = savedInstanceState.getString("dialog_model") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
        area = savedInstanceState.getString("dialog_type") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
    }
}
