/*
 * Carries the status flag and error text that the reply types here (CarSignOutBean, ReportBean,
 * TimeBean) inherit before adding their own entity.
 */
package com.example.user.tms1.bean;

/**
 * 接口返回的公共部分 {flag, errorMessage}。flag 为 1 表示成功，0 表示失败。
 */
public class BaseBean {

    /**
     * This is an int, so a reply that lacks flag reads as 0, the failure value.
     */
    private int flag;
    private String errorMessage;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "BaseBean{flag=" + flag + ", errorMessage=" + errorMessage + "}";
    }
}
