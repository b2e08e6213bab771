/*
 * Models the vehicle scan reply: a flag and errorMessage at the top, then an entity with storage,
 * vehicle, carrier, driver and count fields, and a nested list of VINs with colour and type. Each
 * level is Serializable with serialVersionUID 1.
 */
package com.example.user.tms1.bean

import java.io.Serializable

/**
 * 车辆扫码接口的返回值实体类
 */
class PassCardScanResponseBean : Serializable {

    /**
     * flag : 2
     * errorMessage : null
     */

    var flag: Int = 0
    var errorMessage: String? = null
    /**
     * Starts null and stays null unless assigned, so readers must handle its absence.
     */
    var entity: EntityBean? = null

    class EntityBean : Serializable {
        /**
         * id : 31
         * goType : 1
         * sumNum : 0
         * selfNum : 0
         * vins : [{"vin":"1","carColor":"银色","carTypeName":"取送型"},{"vin":"2","carColor":"银色","carTypeName":"取送型"},{"vin":"3","carColor":"银色","carTypeName":"取送型"}]
         */

        var id: Int = 0
        var storageName: String? = null
        var goType: Int = 0
        var carName: String? = null
        var carriersName: String? = null
        var driverName: String? = null
        var driverTelphone: String? = null
        var createTime: String? = null
        var sumNum: Int = 0
        var selfNum: Int = 0
        /**
         * Both lists start null rather than empty, so a missing list and an empty list stay
         * distinct.
         */
        var vins: List<VinsBean>? = null
        var storages: List<String>? = null

        class VinsBean : Serializable {
            /**
             * vin : 1
             * carColor : 银色
             * carTypeName : 取送型
             */

            var vin: String? = null
            var carColor: String? = null
            var carTypeName: String? = null

            companion object {

                private const val serialVersionUID = 1L
            }
        }

        companion object {

            private const val serialVersionUID = 1L
        }
    }

    companion object {
        /**
         * A fixed serialVersionUID stops Java deserialization from rejecting instances over a
         * recomputed default id.
         */
        private const val serialVersionUID = 1L
    }
}
