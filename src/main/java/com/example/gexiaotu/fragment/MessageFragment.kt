/*
 * Shows a shop's statistics screen with two totals panels (visitors and transactions) and two
 * area-spline trend charts, each chart switchable between 7 and 30 days. Each of the four request
 * methods posts the stored shop_id through OkClient; on status "1" its callback decrypts the
 * response data with EncryptUtil, parses the JSON with Gson, and fills text views or draws an
 * AAChartModel. The fields days and days2 hold the selected range for the transaction chart and
 * the visitor chart. The click handlers change those fields, recolour the toggle labels and
 * request the chart again. Each chart callback compares the range captured when its request was
 * sent with the current field, so that late responses for an old range are dropped.
 */
package com.example.gexiaotu.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.MoneyStatsActivity
import com.example.gexiaotu.activity.PeopleStatsActivity
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.model.AccumulativeTotalModel
import com.example.gexiaotu.model.ClientStatisticsModel
import com.example.gexiaotu.model.ClientTotalModel
import com.example.gexiaotu.model.LineModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartSymbolType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartZoomType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aatools.AAGradientColor
import com.github.aachartmodel.aainfographics.aatools.AALinearGradientDirection
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseFragment() {

    // Range sent as the "days" parameter for the transaction trend chart, either "7" or "30". Only
    // tv_seven and tv_month change it. It starts at "7", so the first request asks for seven days.
    private var days = "7"

    // Range for the visitor trend chart, handled the same way as days but changed only by
    // tv_seven_2 and tv_month_2.
    private var days2 = "7"

    // Supplies the layout whose views the synthetic properties from fragment_message refer to.
    override fun initLayout(): Int {
        return R.layout.fragment_message
    }

    // Requests both totals and both charts with the starting seven-day ranges, then wires the
    // click handlers. Later clicks only request the charts again, never the totals.
    override fun initData(view: View) {
        //访客总计
        clientTotal()
        //交易总计
        accumulativeTotal()
        //交易数据趋势折线
        collectionStatistics()
        //访客数据趋势折线
        clientStatistics()
        //点击事件
        initListener()

    }

    // Each pair of labels works as a two-way toggle. The guard skips the request when the tapped
    // range is already selected. For example, with days "7", tapping tv_month sets days to "30",
    // turns the month label red and the seven label grey, and posts days=30. Tapping tv_month
    // again does nothing.
    private fun initListener() {
        tv_seven.setOnClickListener {
            if (days != "7") {
                days = "7"
                // Red marks the selected range and grey the other one.
                tv_seven.setTextColor(Color.parseColor("#FF1616"))
                tv_month.setTextColor(Color.parseColor("#999999"))
                //交易数据趋势折线
                collectionStatistics()
            }
        }
        tv_month.setOnClickListener {
            if (days != "30") {
                days = "30"
                tv_month.setTextColor(Color.parseColor("#FF1616"))
                tv_seven.setTextColor(Color.parseColor("#999999"))
                //交易数据趋势折线
                collectionStatistics()
            }
        }

        // This second pair mirrors the first, but it touches only days2 and the visitor chart.
        tv_seven_2.setOnClickListener {
            if (days2 != "7") {
                days2 = "7"
                tv_seven_2.setTextColor(Color.parseColor("#FF1616"))
                tv_month_2.setTextColor(Color.parseColor("#999999"))
                //访客数据趋势折线
                clientStatistics()
            }
        }
        tv_month_2.setOnClickListener {
            if (days2 != "30") {
                days2 = "30"
                tv_month_2.setTextColor(Color.parseColor("#FF1616"))
                tv_seven_2.setTextColor(Color.parseColor("#999999"))
                //访客数据趋势折线
                clientStatistics()
            }
        }

        // The detail screens are opened without extras, so they do not receive the range selected
        // here.
        tv_more.setOnClickListener {
            startActivity(Intent(context, MoneyStatsActivity::class.java))

        }
        tv_more_2.setOnClickListener {
            startActivity(Intent(context, PeopleStatsActivity::class.java))

        }

    }


    /**
     * 累计交易
     */
    private fun accumulativeTotal() {
        // 创建请求参数集合
        val params: HttpParams? = OkClient.paramsInstance.params
        // Adds the stored shop id to the parameter set taken from OkClient.paramsInstance.
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", requireContext()))
        // 安全性判断 防止崩溃
        val context = context
        // Sends no request while the fragment has no context or no parameter set is available.
        if (context == null || params == null) {
            return
        }
        val service = com.example.gexiaotu.myUtils.okgo.OkClient.instance
        // Posts to Records/AccumulativeTotal. The callback expects a NewServiceModel envelope
        // whose data field is encrypted.
        service?.post(
            params,
            "Records/AccumulativeTotal",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "AccumulativeTotal", context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // A response without a body ends the callback without changing any view.
                    val answer = response!!.body() ?: return

                    // Only status "1" counts as success. Any other status leaves the labels as
                    // they were.
                    if ("1" == answer.status) {
                        // Decrypts the data field into a JSON string, which Gson then maps onto
                        // AccumulativeTotalModel.
                        val strDecrypt: String =
                            EncryptUtil.httpdecrypt(answer.data)
                        val model = Gson().fromJson<AccumulativeTotalModel>(
                            strDecrypt,
                            AccumulativeTotalModel::class.java
                        )
                        // Synthetic view lookups go through the fragment's view. Returning when it
                        // is null avoids touching views that no longer exist when a late response
                        // arrives.
                        if (this@MessageFragment.view == null) return
                        // The total and today values are shown exactly as the model holds them,
                        // with no formatting.
                        tv_all.text = model.total_acmlt
                        tv_day.text = model.today_acmlt

                    }
                }
            })
    }

    /**
     * 访客总计
     */
    private fun clientTotal() {
        // 创建请求参数集合
        val params: HttpParams? = OkClient.paramsInstance.params

        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", requireContext()))
        // 安全性判断 防止崩溃
        val context = context
        if (context == null || params == null) {
            return
        }
        val service = com.example.gexiaotu.myUtils.okgo.OkClient.instance
        // Posts to Records/ClientTotal with the same envelope, decryption and status "1" rule as
        // accumulativeTotal.
        service?.post(
            params,
            "Records/ClientTotal",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "ClientTotal", context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val answer = response!!.body() ?: return

                    if ("1" == answer.status) {
                        val strDecrypt: String =
                            EncryptUtil.httpdecrypt(answer.data)
                        val model = Gson().fromJson<ClientTotalModel>(
                            strDecrypt,
                            ClientTotalModel::class.java
                        )
                        // Writes four fields of the decrypted ClientTotalModel onto the four
                        // visitor labels, one field per label.
                        tv_all_people.text = model.history_quantity
                        tv_day_people.text = model.today_quantity
                        tv_come_people.text = model.persons
                        tv_add_people.text = model.new_persons

                    }
                }
            })
    }

    /**
     * 交易数据趋势折线
     */
    private fun collectionStatistics() {
        // 创建请求参数集合
        val params: HttpParams? = OkClient.paramsInstance.params

        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", requireContext()))
        // Sends the current transaction range, so the server returns one point per day of that
        // range.
        params?.put("days", days)
        // Captures the range at request time. For example, tapping month and then seven quickly
        // sends days=30 and then days=7. If the 30-day response arrives after days is back to "7",
        // the check below drops it.
        val requestedDays = days
        // 安全性判断 防止崩溃
        val context = context
        if (context == null || params == null) {
            return
        }
        val service = com.example.gexiaotu.myUtils.okgo.OkClient.instance
        service?.post(
            params,
            "Records/CollectionStatistics",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "CollectionStatistics", context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val answer = response!!.body() ?: return

                    if ("1" == answer.status) {

                        val strDecrypt: String =
                            EncryptUtil.httpdecrypt(answer.data)
                        // The decrypted data is a JSON array of LineModel, one element per chart
                        // point.
                        val models = Gson().fromJson(
                            strDecrypt,
                            Array<LineModel>::class.java
                        ).toMutableList()
                        //集合数据转换
                        val numberList = mutableListOf<Double>()
                        val dates = mutableListOf<String>()
                        models.forEach {
                            dates.add(it.date.toString())
                            numberList.add(it.amount!!.toDouble())
                        }

                        // Configures an area-spline chart with data labels, circle markers of
                        // radius 3, zoom along the x axis and an empty y-axis title. It has one
                        // red series whose fill fades from pink to white, and the dates become the
                        // x categories.
                        val aaChartModel: AAChartModel = AAChartModel()
                            .chartType(AAChartType.Areaspline)
                            .backgroundColor("#ffffff")
                            .dataLabelsEnabled(true)
                            .markerSymbol(AAChartSymbolType.Circle)
                            .yAxisTitle("")
                            .yAxisLineWidth(1)
                            .markerRadius(3)
                            .zoomType(AAChartZoomType.X)
                            .gradientColorEnable(true)
                            .series(
                                arrayOf(
                                    AASeriesElement()
                                        .color("#F23C3C")
                                        .name("交易金额")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop, "#ffffff",
                                                "#FFDBDB"
                                            )
                                        )
                                        .data(numberList.toTypedArray())
                                )
                            ).categories(dates.toTypedArray())
                        // Skips drawing when the user has switched range since this request was
                        // sent.
                        if (requestedDays != days) return
                        // Renders the finished model into the transaction chart view.
                        chartView.aa_drawChartWithChartModel(aaChartModel)
                    }
                }
            })
    }

    /**
     * 更新后的访客数据
     */
    private fun clientStatistics() {
        // 创建请求参数集合
        val params: HttpParams? = OkClient.paramsInstance.params

        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", requireContext()))
        // Sends the visitor range held in days2, independent of the transaction chart's range.
        params?.put("days", days2)
        // Captured for the stale-response check before drawing chartView_2, in the same way as in
        // collectionStatistics.
        val requestedDays = days2
        // 安全性判断 防止崩溃
        val context = context
        if (context == null || params == null) {
            return
        }
        val service = com.example.gexiaotu.myUtils.okgo.OkClient.instance
        // Posts to Records/ClientStatistics with the same envelope and status "1" rule as the
        // other requests.
        service?.post(
            params,
            "Records/ClientStatistics",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "ClientStatistics", context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val answer = response!!.body() ?: return

                    if ("1" == answer.status) {

                        val strDecrypt: String =
                            EncryptUtil.httpdecrypt(answer.data)
                        // The decrypted data is a JSON array of ClientStatisticsModel, one element
                        // per date.
                        val models = Gson().fromJson(
                            strDecrypt,
                            Array<ClientStatisticsModel>::class.java
                        ).toMutableList()
                        //集合数据转换
                        val numberList = mutableListOf<Int>()
                        val numberList2 = mutableListOf<Int>()
                        val numberList3 = mutableListOf<Int>()
                        val dates = mutableListOf<String>()
                        // Splits each element into three integer series (persons, new_persons and
                        // quantity) kept index-aligned with dates.
                        models.forEach {
                            dates.add(it.date.toString())
                            numberList.add(it.persons)
                            numberList2.add(it.new_persons)
                            numberList3.add(it.quantity)
                        }

                        // Uses the same chart settings as the transaction chart but with three
                        // series, drawn in red, blue and yellow. Each series' fill fades from its
                        // own colour to white, and all three share the date categories.
                        val aaChartModel: AAChartModel = AAChartModel()
                            .chartType(AAChartType.Areaspline)
                            .backgroundColor("#ffffff")
                            .dataLabelsEnabled(true)
                            .markerSymbol(AAChartSymbolType.Circle)
                            .yAxisLineWidth(1)
                            .yAxisTitle("")
                            .markerRadius(3)
                            .zoomType(AAChartZoomType.X)
                            .gradientColorEnable(true)
                            .series(
                                arrayOf(
                                    AASeriesElement()
                                        .color("#F23C3C")
                                        .name("访客数量")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop, "#ffffff",
                                                "#FFDBDB"
                                            )
                                        )
                                        .data(numberList.toTypedArray()),
                                    AASeriesElement()
                                        .color("#1493FF")
                                        .name("新增客户")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop, "#ffffff",
                                                "#1493FF"
                                            )
                                        )
                                        .data(numberList2.toTypedArray()),
                                    AASeriesElement()
                                        .color("#FFC914")
                                        .name("成交客户")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop, "#ffffff",
                                                "#FFC914"
                                            )
                                        )
                                        .data(numberList3.toTypedArray())
                                )
                            ).categories(dates.toTypedArray())
                        // Drops the result when days2 has changed since the request, so an old
                        // range cannot overwrite the newer chart.
                        if (requestedDays != days2) return
                        // Renders the three-series model into the visitor chart view.
                        chartView_2.aa_drawChartWithChartModel(aaChartModel)
                    }
                }
            })
    }

}
