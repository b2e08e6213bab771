/*
 * Relative endpoint paths, kept as string constants, for coordinate upload, dispatch task
 * handling, fault reports, the server clock and shipment reports; each has no host and must be
 * appended to a base URL.
 */
package com.example.user.tms1.conn;

/**
 * 常量类
 */

public interface Conn {
    String UPLOAD_LOCAL_INFO="tranapp/saveLoca";//提交坐标
    String GET_MISSION = "dispatch/task";//获取待接任务
    String START_MISSION = "dispatch/openTask";//开始项目
    String CLOSE_MISSION = "dispatch/closeTask";//关闭工单
    String ERROR_REQPRT = "dispatch/carFault";//报障，车出问题
    String GET_Time_CLOCK= "visualBoardZC/clock";//获取服务器时间
    String TAKE_BY_ONESELF = "visualBoardZC/selfShipment";//自运上报发车
    String TAKE_BY_DRIVER = "visualBoardZC/loadingDriverShipping";//司机自提发车
    String REPORT_LOAD_CAR = "visualBoardZC/loadingDemand";//装车需求计划上报
}
