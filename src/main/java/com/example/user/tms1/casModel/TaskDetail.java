/*
 * Holds one vehicle under a dealer: its vin, color and style, all as text.
 */
package com.example.user.tms1.casModel;

/**
 * 经销商下的车辆（scheduleRestful2app/selectdetail）
 */

public class TaskDetail {

    /**
     * Kept as a string, so any letters and leading zeros are preserved.
     */
    private String vin;
    private String color;
    private String style;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
