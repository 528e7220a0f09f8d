/*
 * Shows a shop's statistics screen with two panels of summary figures and two area-spline charts,
 * all for the shop id passed in the "s_id" intent extra. initData starts four independent POST
 * requests through OkClient.post2. Each reply carries a status and an encrypted data field, which
 * EncryptUtil.httpdecrypt turns into JSON for Gson to parse. The parsed values are written into
 * TextViews or built into an AAChartModel. The days and days2 fields hold the range chosen for
 * each chart; the tab listeners change them and request again, and each chart callback drops a
 * reply whose range no longer matches the current field.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.AccumulativeTotalModel
import com.example.gexiaotu.model.ClientStatisticsModel
import com.example.gexiaotu.model.ClientTotalModel
import com.example.gexiaotu.model.LineModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartSymbolType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartZoomType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aatools.AAGradientColor
import com.github.aachartmodel.aainfographics.aatools.AALinearGradientDirection
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * Needs the "s_id" extra. Every request and both detail screens read it from the launching intent,
 * and none of them checks whether it is present.
 */
class ChartActivity : BaseActivity() {

    /**
     * Range for the turnover chart, sent unchanged as the "days" parameter. The listeners only
     * ever set it to "7" or "30".
     */
    private var days = "7"
    /**
     * Range for the customer chart. It is kept apart from days so that each chart's tabs only
     * reload that chart.
     */
    private var days2 = "7"

    override fun initLayout(): Int {
        return R.layout.activity_chart
    }

    /**
     * The four requests are asynchronous, so their views fill in whatever order the replies
     * arrive. Listeners are attached after the first requests are sent, so a tab press can start a
     * second request for a chart whose first reply is still pending.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "营业额"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        clientTotal()
        accumulativeTotal()
        collectionStatistics()
        clientStatistics()
        initListener()
    }

    /**
     * Each pair of tabs acts as a toggle. The inequality guard skips a request when the already
     * selected tab is tapped again, and the colour swap marks the selected tab red and the other
     * grey.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_seven).setOnClickListener {
            if (days != "7") {
                days = "7"
                findViewById<TextView>(R.id.tv_seven).setTextColor(Color.parseColor("#FF1616"))
                findViewById<TextView>(R.id.tv_month).setTextColor(Color.parseColor("#999999"))
                collectionStatistics()
            }
        }
        findViewById<TextView>(R.id.tv_month).setOnClickListener {
            if (days != "30") {
                days = "30"
                findViewById<TextView>(R.id.tv_month).setTextColor(Color.parseColor("#FF1616"))
                findViewById<TextView>(R.id.tv_seven).setTextColor(Color.parseColor("#999999"))
                collectionStatistics()
            }
        }
        findViewById<TextView>(R.id.tv_seven_2).setOnClickListener {
            if (days2 != "7") {
                days2 = "7"
                findViewById<TextView>(R.id.tv_seven_2).setTextColor(Color.parseColor("#FF1616"))
                findViewById<TextView>(R.id.tv_month_2).setTextColor(Color.parseColor("#999999"))
                clientStatistics()
            }
        }
        findViewById<TextView>(R.id.tv_month_2).setOnClickListener {
            if (days2 != "30") {
                days2 = "30"
                findViewById<TextView>(R.id.tv_month_2).setTextColor(Color.parseColor("#FF1616"))
                findViewById<TextView>(R.id.tv_seven_2).setTextColor(Color.parseColor("#999999"))
                clientStatistics()
            }
        }
        // Both "more" links forward the shop id unchanged; if this screen got no "s_id", the
        // detail screen gets a null extra.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            startActivity(
                Intent(context, UserMoneyStatsActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("s_id"))
            )
        }
        findViewById<TextView>(R.id.tv_more_2).setOnClickListener {
            startActivity(
                Intent(context, UserPeopleStatsActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("s_id"))
            )
        }
    }

    /**
     * Fetches the shop's lifetime and today totals and shows them in tv_all and tv_day.
     */
    private fun accumulativeTotal() {
        // shop_id is added through a safe call before the null check. A null params map therefore
        // adds nothing, and the method returns without sending a request.
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        if (context == null || params == null)
            return
        OkClient.instance?.post2(params, "Shop/AccumulativeTotal", object : OkClient.EntityCallBack<NewServiceModel>(
            "AccumulativeTotal", context, NewServiceModel::class.java
        ) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                // The response is dereferenced with !!, and an empty body ends handling with no
                // view change.
                if (response!!.body() == null)
                    return
                // The elvis operator binds tighter than ==, so this reads "1" == (status ?:
                // return). A null status returns, and a status such as "0" leaves the views
                // untouched.
                if ("1" ==response.body()?.status ?: return){
                    // The decrypted string is the JSON that Gson parses into
                    // AccumulativeTotalModel; the model's fields are assigned straight to the
                    // text.
                    val decrypt = EncryptUtil.httpdecrypt(response.body()?.data)
                    val data = Gson().fromJson(decrypt, AccumulativeTotalModel::class.java)
                    findViewById<TextView>(R.id.tv_all).text = data.total_acmlt
                    findViewById<TextView>(R.id.tv_day).text = data.today_acmlt
                }
            }
        })
    }

    /**
     * Fetches four customer counts (history, today, persons, new persons) with the same request
     * and decrypt pattern as accumulativeTotal.
     */
    private fun clientTotal() {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        if (context == null || params == null)
            return
        OkClient.instance?.post2(
            params,
            "Shop/ClientTotal",
            object : OkClient.EntityCallBack<NewServiceModel>("ClientTotal", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    if (response!!.body() == null)
                        return
                    // Same status rule as in accumulativeTotal: only a non-null status equal to
                    // "1" updates the four count views.
                    if ("1" ==response.body()?.status ?: return) {
                        val decrypt = EncryptUtil.httpdecrypt(response.body()?.data)
                        val data = Gson().fromJson(decrypt, ClientTotalModel::class.java)
                        findViewById<TextView>(R.id.tv_all_people).text = data.history_quantity
                        findViewById<TextView>(R.id.tv_day_people).text = data.today_quantity
                        findViewById<TextView>(R.id.tv_come_people).text = data.persons
                        findViewById<TextView>(R.id.tv_add_people).text = data.new_persons
                    }
                }
            })
    }

    /**
     * Requests the turnover series for the current days value and draws it in chartView.
     */
    private fun collectionStatistics() {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        params?.put("days", days)
        // Captures the range at send time. A reply to an earlier request is recognised in the
        // callback because its captured value no longer equals days.
        val requestedDays = days
        if (context == null || params == null)
            return
        OkClient.instance?.post2(
            params,
            "Shop/CollectionStatistics",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "CollectionStatistics", context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    if (response!!.body() == null)
                        return
                    if ("1" ==response.body()?.status ?: return){
                        val decrypt = EncryptUtil.httpdecrypt(response.body()?.data)
                        // The payload is a JSON array with one LineModel per point. date feeds the
                        // x-axis categories and amount the y values, index by index. For example,
                        // two entries (d1, "10") and (d2, "25.5") give categories [d1, d2] and
                        // data [10.0, 25.5].
                        val data = Gson().fromJson(decrypt, Array<LineModel>::class.java)
                        val list = data.toMutableList()
                        val detail_list = mutableListOf<Any>()
                        val date_list = mutableListOf<String>()
                        list.forEach {
                            date_list.add(it.date.toString())
                            detail_list.add(it.amount!!.toDouble())
                        }
                        // The chart is an area spline with value labels, circle markers of radius
                        // 3 and zoom along the x axis. Its single red series has a fill that fades
                        // from white to light pink.
                        val aaChartModel = AAChartModel()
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
                                                AALinearGradientDirection.ToTop,
                                                "#ffffff",
                                                "#FFDBDB"
                                            )
                                        )
                                        .data(
                                            detail_list.toTypedArray()
                                        )
                                )
                            )
                            .categories(
                                date_list.toTypedArray()
                            )
                        // The chart model is fully built before this check, but drawing happens
                        // only when the user has not switched ranges since the request was sent.
                        if (requestedDays != days) return
                        findViewById<AAChartView>(R.id.chartView).aa_drawChartWithChartModel(aaChartModel)
                    }
                }
            });
    }

    /**
     * Requests the customer series for days2 and draws three series (visitors, new customers and
     * converted customers) in chartView_2.
     */
    private fun clientStatistics() {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        params?.put("days", days2)
        // Same capture as in collectionStatistics, compared with days2 when the reply arrives.
        val requestedDays = days2
        if (context == null || params == null)
            return
        OkClient.instance?.post2(
            params,
            "Shop/ClientStatistics",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "ClientStatistics", context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    if (response!!.body() == null)
                        return
                    if ("1" ==response.body()?.status ?: return){
                        val decrypt = EncryptUtil.httpdecrypt(response.body()?.data)
                        // The payload is an array of ClientStatisticsModel. Each element
                        // contributes one date and one value to each of the three series, so all
                        // four lists stay the same length and aligned by index.
                        val data = Gson().fromJson(decrypt, Array<ClientStatisticsModel>::class.java)
                        val list = data.toMutableList()
                        val persons = mutableListOf<Any>()
                        val new_persons = mutableListOf<Any>()
                        val quantity = mutableListOf<Any>()
                        val date_list = mutableListOf<String>()
                        list.forEach {
                            date_list.add(it.date.toString())
                            // The values are added as they are, with no conversion. Whatever type
                            // the model holds is handed directly to the chart.
                            persons.add(it.persons)
                            new_persons.add(it.new_persons)
                            quantity.add(it.quantity)
                        }
                        // Same chart settings as the turnover chart. Each series gets its own line
                        // colour and a gradient from white to that colour, so the three overlaid
                        // areas stay distinguishable.
                        val aaChartModel = AAChartModel()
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
                                                AALinearGradientDirection.ToTop,
                                                "#ffffff",
                                                "#FFDBDB"
                                            )
                                        )
                                        .data(
                                            persons.toTypedArray()
                                        ),
                                    AASeriesElement()
                                        .color("#1493FF")
                                        .name("新增客户")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop,
                                                "#ffffff",
                                                "#1493FF"
                                            )
                                        )
                                        .data(new_persons.toTypedArray()),
                                    AASeriesElement()
                                        .color("#FFC914")
                                        .name("成交客户")
                                        .fillColor(
                                            AAGradientColor.linearGradient(
                                                AALinearGradientDirection.ToTop,
                                                "#ffffff",
                                                "#FFC914"
                                            )
                                        )
                                        .data(quantity.toTypedArray())
                                )
                            )
                            .categories(
                                date_list.toTypedArray()
                            )
                        // Drops a reply whose range differs from the current days2, so a slow
                        // answer for an earlier tab cannot replace the chart of the selected one.
                        if (requestedDays != days2) return
                        findViewById<AAChartView>(R.id.chartView_2).aa_drawChartWithChartModel(aaChartModel)
                    }
                }
            });
    }
}
