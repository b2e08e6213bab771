/*
 * Carries one plan's fields, each a String, as Gson reads them from the plan list reply by
 * matching JSON keys to field names. It implements Serializable so MyPlanActivity can put a whole
 * instance into an Intent extra and MyPlanDetailActivity can read it back and show each field with
 * a label.
 */
package com.example.user.tms1.casBaozhang;

import java.io.Serializable;

/**
 * Every field is a String, which Java serialization handles by default, so no custom serialization
 * code is needed.
 */
public class MyPlan implements Serializable {
    /**
     * PlanNum and Modifier start with capitals, unlike the other fields; Gson matches names case
     * for case, so the reply's keys must use this exact casing.
     */
    private String PlanNum;
    private String Modifier;
    private String startTime;
    private String endTime;
    private String startAdd;
    private String endAdd;
    private String heavyOilCft;
    private String emptyOilCft;
    private String insideOilPrice;
    private String outsideOilPrice;
    private String totalMileage;

    public String getModifier() {
        return Modifier;
    }

    public void setModifier(String modifier) {
        Modifier = modifier;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartAdd() {
        return startAdd;
    }

    public void setStartAdd(String startAdd) {
        this.startAdd = startAdd;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public String getHeavyOilCft() {
        return heavyOilCft;
    }

    public void setHeavyOilCft(String heavyOilCft) {
        this.heavyOilCft = heavyOilCft;
    }

    public String getEmptyOilCft() {
        return emptyOilCft;
    }

    public void setEmptyOilCft(String emptyOilCft) {
        this.emptyOilCft = emptyOilCft;
    }

    public String getInsideOilPrice() {
        return insideOilPrice;
    }

    public void setInsideOilPrice(String insideOilPrice) {
        this.insideOilPrice = insideOilPrice;
    }

    public String getOutsideOilPrice() {
        return outsideOilPrice;
    }

    public void setOutsideOilPrice(String outsideOilPrice) {
        this.outsideOilPrice = outsideOilPrice;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    /**
     * PlanNum is the value MyPlanActivity shows in each row and the one MyPlanDetailActivity
     * forwards to MyTaskPathActivity.
     */
    public String getPlanNum() {
        return PlanNum;
    }

    public void setPlanNum(String planNum) {
        PlanNum = planNum;
    }
}
