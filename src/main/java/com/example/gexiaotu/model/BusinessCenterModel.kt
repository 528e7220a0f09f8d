/*
 * Holds one level's data: an Int level id that defaults to 0, progress and target values kept as
 * nullable strings, and two nullable lists of nested beans for upgrade conditions and level
 * benefits.
 */
package com.example.gexiaotu.model

class BusinessCenterModel {
    var bar_color: String? = null
    var ck_progress: String? = null
    var ck_progress_team: String? = null
    var ck_target: String? = null
    var ck_target_team: String? = null
    var dj_id: Int = 0
    var dj_logo: String? = null
    var dj_name: String? = null
    var qua_progress: String? = null
    var qua_tagert: String? = null
    var up_condit: List<UpConditBean>? = null
    var dj_equity: List<DjEquityBean>? = null
    class UpConditBean {
        var condit_name: String? = null
        var condit_logic: String? = null
        /**
         * Each condition carries its own sub-conditions as a nullable list, so a null list and an
         * empty one both mean none are present.
         */
        var children: List<ChildrenBean>? = null
        class ChildrenBean {
            var condit_logic: String? = null
            var condit_name: String? = null
            var condit_progress: String? = null
            var condit_target: String? = null
            var condit_img: String? = null
            /**
             * Private with no setter, so outside code can only read it through is_conplete().
             */
            private var is_conplete: String? = null
            fun is_conplete(): String? = is_conplete
        }
    }
    class DjEquityBean {
        var eq_name: String? = null
        var eq_value: String? = null
        var eq_img: String? = null
        var eq_note: String? = null
    }
}
