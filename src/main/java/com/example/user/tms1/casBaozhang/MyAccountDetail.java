/*
 * Holds one cost line of an account, a cost name and its amount, both kept as text just as Gson
 * reads them from the reply.
 */
package com.example.user.tms1.casBaozhang;

public class MyAccountDetail {
    private String CostName;
    private String Cost;

    public String getCostName() {
        return CostName;
    }

    public void setCostName(String costName) {
        CostName = costName;
    }

    public String getCost() {
        return Cost;
    }

    public void setCost(String cost) {
        Cost = cost;
    }
}
