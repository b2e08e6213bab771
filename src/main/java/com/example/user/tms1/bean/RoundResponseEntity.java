/*
 * Models the detour-route reply as a list of entries, each holding one route line as text.
 */
package com.example.user.tms1.bean;

import java.util.List;

/**
 * 绕行路线（roundaboutRestFul/getEntityList 的返回值），由 Gson 解析。
 */
public class RoundResponseEntity {

    /**
     * This is null when the reply has no dataList, and an empty list when the array is empty, so
     * check both.
     */
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean {

        private String aroundLine;

        public String getAroundLine() {
            return aroundLine;
        }

        public void setAroundLine(String aroundLine) {
            this.aroundLine = aroundLine;
        }
    }
}
