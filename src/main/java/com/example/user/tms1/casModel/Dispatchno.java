/*
 * Holds one dealer's details: name, address, contact person, telephone and peizhi, all as plain
 * text.
 */
package com.example.user.tms1.casModel;

/**
 * 经销商信息（scheduleRestful2app/dearinfo）
 */

public class Dispatchno {

    private String name;
    private String address;
    private String person;
    private String telephone;
    /**
     * This is another string from the same reply. Like the others, it stays null when the reply
     * lacks it.
     */
    private String peizhi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPeizhi() {
        return peizhi;
    }

    public void setPeizhi(String peizhi) {
        this.peizhi = peizhi;
    }
}
