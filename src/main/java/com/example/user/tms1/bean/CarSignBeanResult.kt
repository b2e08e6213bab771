/*
 * Holds a sign-in result as four read-only nullable Int fields, each null by default, and
 * implements Serializable.
 */
package com.example.user.tms1.bean

import java.io.Serializable

class CarSignBeanResult : Serializable {
    /**
     * 是否已经签到
     */
    val isOutTime: Int? = null

    /**
     * 签到时间
     */
    val outTime: Int? = null

    /**
     * 签到单id
     */
    val timeOutId: Int? = null

    /**
     * 罚款金额
     */
    val checkAmount: Int? = null
}
