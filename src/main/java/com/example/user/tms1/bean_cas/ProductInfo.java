/*
 * Models a supplier or dealer list reply: BaseBeanCas's status plus ROOT, a list of entries that
 * each have a name and a price.
 */
package com.example.user.tms1.bean_cas;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 供方 / 经销商列表（supplierRestFul/supplierList、indoorcostRestFul/supplierList），由 fastjson 解析。
 */
public class ProductInfo extends BaseBeanCas {

    private List<Root> ROOT;

    /**
     * The annotation pins the JSON key to upper-case ROOT instead of a name derived from the
     * getter.
     */
    @JSONField(name = "ROOT")
    public List<Root> getROOT() {
        return ROOT;
    }

    @JSONField(name = "ROOT")
    public void setROOT(List<Root> ROOT) {
        this.ROOT = ROOT;
    }

    public static class Root {

        private String supplier_name;
        /**
         * The price stays text as sent, so parse it before comparing or adding.
         */
        private String price;

        public String getSupplier_name() {
            return supplier_name;
        }

        public void setSupplier_name(String supplier_name) {
            this.supplier_name = supplier_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
