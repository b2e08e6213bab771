/*
 * Holds the status string of a back-office reply. The field is public, so it can be read directly
 * or through the getter.
 */
package com.example.user.tms1.bean_cas;

/**
 * 后台（CAS）接口返回的状态，如 driBaseRestful2app/uploadFile。调用方直接读 status 字段。
 */
public class BaseBeanCas {

    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
