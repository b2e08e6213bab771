/*
 * Holds one address-book contact: name, phone and dispatch time, all kept as the text sent.
 */
package com.example.user.tms1.casModel;

/**
 * 通讯录联系人（addressBookRestFul/queryallContacts）
 */

public class Contacts {

    private String name;
    private String phone;
    /**
     * This is a string, not a date, so format or parse it where it is shown.
     */
    private String dispatchTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }
}
