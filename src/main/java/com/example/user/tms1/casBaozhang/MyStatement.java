/*
 * Holds one statement record as plain String fields, each with a getter and a setter. It
 * implements Serializable so an instance can travel in an Intent extra and be restored with
 * getSerializableExtra. No method checks or converts its values.
 */
package com.example.user.tms1.casBaozhang;

import java.io.Serializable;

/**
 * All fourteen fields are Strings, which Java serialization handles by default, so no custom write
 * or read code is needed.
 */
public class MyStatement implements Serializable {
    /**
     * Some field names start with a capital (Modifier, StartTime, StatementNum) and others are
     * lower case (id, cash, truckNum); anything that maps JSON by field name, as Gson does, must
     * match each casing exactly.
     */
    private String Modifier;
    private String StartTime;
    private String EndTime;
    private String id;
    private String check;
    private String cash;
    private String NeedOilTicket;
    private String StatementTime;
    private String StatementNum;
    private String statusName;
    private String ListViewSelector;
    private String ast;
    private String primary;
    private String truckNum;

    /**
     * The ListViewSelector getter sits here and its setter further down, but both use the same
     * field.
     */
    public String getListViewSelector() {
        return ListViewSelector;
    }

    public String getTruckNum() {
        return truckNum;
    }

    public void setTruckNum(String truckNum) {
        this.truckNum = truckNum;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getAst() {
        return ast;
    }

    public void setAst(String ast) {
        this.ast = ast;
    }

    public void setListViewSelector(String listViewSelector) {
        ListViewSelector = listViewSelector;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatementNum() {
        return StatementNum;
    }

    public void setStatementNum(String statementNum) {
        StatementNum = statementNum;
    }

    public String getStatementTime() {
        return StatementTime;
    }

    public void setStatementTime(String statementTime) {
        StatementTime = statementTime;
    }

    /**
     * Like every field here, this is kept as text, so any numeric or flag meaning must be parsed
     * by the caller.
     */
    public String getNeedOilTicket() {
        return NeedOilTicket;
    }

    public void setNeedOilTicket(String needOilTicket) {
        NeedOilTicket = needOilTicket;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getModifier() {
        return Modifier;
    }

    public void setModifier(String modifier) {
        Modifier = modifier;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
