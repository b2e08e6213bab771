/*
 * Wraps a response: a flag string, an error payload and a list of task rows, each row a
 * DataListBean. A reader checks flag, then walks dataList. Each row holds task and dispatch
 * numbers, plate, vehicle count, pickup address, dates, driver, two int state codes and a local
 * checked flag used for selection in a list.
 */
package com.example.user.tms1.bean;

import java.util.List;

public class TaskBean {

    private String flag;
    /**
     * Typed as Object so it can hold null, a string or a nested structure; callers must test its
     * type before casting.
     */
    private Object errorMessage;
    /**
     * Null until setDataList runs, so guard against null before iterating.
     */
    private List<DataListBean> dataList;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(Object errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * Static nested class, so rows can be created without an enclosing TaskBean, which
     * reflection-based mappers require.
     */
    public static class DataListBean {

        private String taskNo;
        private String carName;
        /**
         * Primitive ints default to 0, so an unset vehicleNum, isOpen or isSign reads as 0 rather
         * than null.
         */
        private int vehicleNum;
        private String takeAddress;
        private String disDate;
        private String endToDate;
        private String driverName;
        private int isOpen;
        private int isSign;
        private String dispatchNo;
        //是否被选中
        private boolean isChecked;

        /**
         * Boolean property named checked, with getter isChecked and setter setChecked; it starts
         * false on every new row and nothing here derives it from the other fields.
         */
        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getIsSign() {
            return isSign;
        }

        public void setIsSign(int isSign) {
            this.isSign = isSign;
        }

        public String getTaskNo() {
            return taskNo;
        }

        public void setTaskNo(String taskNo) {
            this.taskNo = taskNo;
        }

        public String getDispatchNo() {
            return dispatchNo;
        }

        public void setDispatchNo(String dispatchNo) {
            this.dispatchNo = dispatchNo;
        }

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public int getVehicleNum() {
            return vehicleNum;
        }

        public void setVehicleNum(int vehicleNum) {
            this.vehicleNum = vehicleNum;
        }

        public String getTakeAddress() {
            return takeAddress;
        }

        public void setTakeAddress(String takeAddress) {
            this.takeAddress = takeAddress;
        }

        public String getEndToDate() {
            return endToDate;
        }

        public void setEndToDate(String endToDate) {
            this.endToDate = endToDate;
        }

        public String getDisDate() {
            return disDate;
        }

        public void setDisDate(String disDate) {
            this.disDate = disDate;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }
    }
}
