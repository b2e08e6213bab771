/*
 * Holds one row of the account list, an account number and a modifier, both Strings that Gson
 * fills by matching JSON keys to these field names.
 */
package com.example.user.tms1.casBaozhang;

public class MyAccount {
    private String Modifier;
    private String AccountNum;

    public String getAccountNum() {
        return AccountNum;
    }

    public void setAccountNum(String accountNum) {
        AccountNum = accountNum;
    }

    public String getModifier() {
        return Modifier;
    }

    public void setModifier(String modifier) {
        Modifier = modifier;
    }
}
