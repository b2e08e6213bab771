/*
 * Mutable holder for the text of one row: a date, a transport address, outgoing mileage,
 * coefficient and vehicle count, deadhead mileage and coefficient, a driver-role value, and a
 * parallel set of return-goods mileage, coefficient and vehicle count. Every value, numbers
 * included, is kept as a String, so nothing is parsed, validated or defaulted here and unset
 * fields stay null. WagefinishAdapter reads the values through the getters and shows either the
 * outgoing set or the return-goods set in the same cells.
 */
package com.example.user.tms1.casModel;

public class Wagefinish {
    /**
     * Shown as-is in the list row; no date format is enforced.
     */
    private String dateManufacture;
    private String tranAddress;//运送地点
    /**
     * Together with drivingCoeff and goodsVihicles, shown only when the adapter's type is exactly
     * "A".
     */
    private String drivingKilo;//重车里程
    private String drivingCoeff;//重车系数
    private String goodsVihicles;//商品车
    private String deadheadKilo;//空驶里程
    private String deadheadCoeff;//空驶系数
    private String mainAuxi;//驾驶主副
    /**
     * Together with the next two fields, this fills the same cells as the outgoing set whenever
     * the adapter's type is anything other than "A".
     */
    private String returngoodsKilo;//回货里程
    private String returngoodsCoeff;//回货系数
    private String returngoodsVihicles;//回货车辆数

    public String getReturngoodsKilo() {
        return returngoodsKilo;
    }

    public void setReturngoodsKilo(String returngoodsKilo) {
        this.returngoodsKilo = returngoodsKilo;
    }

    public String getReturngoodsCoeff() {
        return returngoodsCoeff;
    }

    public void setReturngoodsCoeff(String returngoodsCoeff) {
        this.returngoodsCoeff = returngoodsCoeff;
    }

    public String getReturngoodsVihicles() {
        return returngoodsVihicles;
    }

    public void setReturngoodsVihicles(String returngoodsVihicles) {
        this.returngoodsVihicles = returngoodsVihicles;
    }

    public String getDateManufacture() {
        return dateManufacture;
    }

    public void setDateManufacture(String dateManufacture) {
        this.dateManufacture = dateManufacture;
    }

    public String getTranAddress() {
        return tranAddress;
    }

    public void setTranAddress(String tranAddress) {
        this.tranAddress = tranAddress;
    }

    public String getDrivingKilo() {
        return drivingKilo;
    }

    public void setDrivingKilo(String drivingKilo) {
        this.drivingKilo = drivingKilo;
    }

    public String getDrivingCoeff() {
        return drivingCoeff;
    }

    public void setDrivingCoeff(String drivingCoeff) {
        this.drivingCoeff = drivingCoeff;
    }

    public String getGoodsVihicles() {
        return goodsVihicles;
    }

    public void setGoodsVihicles(String goodsVihicles) {
        this.goodsVihicles = goodsVihicles;
    }

    public String getDeadheadKilo() {
        return deadheadKilo;
    }

    public void setDeadheadKilo(String deadheadKilo) {
        this.deadheadKilo = deadheadKilo;
    }

    public String getDeadheadCoeff() {
        return deadheadCoeff;
    }

    public void setDeadheadCoeff(String deadheadCoeff) {
        this.deadheadCoeff = deadheadCoeff;
    }

    public String getMainAuxi() {
        return mainAuxi;
    }

    public void setMainAuxi(String mainAuxi) {
        this.mainAuxi = mainAuxi;
    }
}
