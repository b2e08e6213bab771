/*
 * Models the current dispatch-task reply: a numeric status and a ROOT list whose entries are Task1
 * records plus a location-reporting status.
 */
package com.example.user.tms1.bean_cas;

import com.alibaba.fastjson.annotation.JSONField;
import com.example.user.tms1.casModel.Task1;

import java.util.List;

/**
 * 当前调度任务（scheduleRestful2app/scheduleinfo），由 fastjson 解析。status 是数字 200。
 */
public class TaskInfoBean {

    /**
     * This is an int here, unlike the String status in BaseBeanCas, so 200 is compared as a
     * number.
     */
    private int status;
    private List<ROOTBean> ROOT;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The annotation keeps the upper-case JSON key ROOT mapped to this list.
     */
    @JSONField(name = "ROOT")
    public List<ROOTBean> getROOT() {
        return ROOT;
    }

    @JSONField(name = "ROOT")
    public void setROOT(List<ROOTBean> ROOT) {
        this.ROOT = ROOT;
    }

    /**
     * 与 Task1 相同的任务信息，另加位置上报状态。"任务结束" 和 "无" 表示无需上报位置。
     */
    public static class ROOTBean extends Task1 {

        /**
         * This is compared as text. A missing value is null, which is neither of the two no-report
         * values.
         */
        private String locationStatus;

        public String getLocationStatus() {
            return locationStatus;
        }

        public void setLocationStatus(String locationStatus) {
            this.locationStatus = locationStatus;
        }
    }
}
