/*
 * Extends FakuanBean with the record id, the unit and the reporting limit of one expense record.
 */
package com.example.user.tms1.casFeiyong;

import com.example.user.tms1.bean.FakuanBean;

/**
 * 费用提报记录（costRestFul/chargeList）。行程、原因和审批信息沿用 FakuanBean，
 * 另加记录编号、提报额度和单位。
 */
public class Charge extends FakuanBean {

    private String id;
    private String unit;//单位
    /**
     * The limit is text, so parse it before comparing it with an amount. A missing value is null.
     */
    private String limit;//提报额度

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
