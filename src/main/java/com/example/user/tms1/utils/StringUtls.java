package com.example.user.tms1.utils;

import java.util.List;

public class StringUtls {
    /**
     * Same as StringUtil.listToString, but an empty list gives "".
     */
    public static String ListToString(List<String> list) {
        if (list.size() == 0) {
            return "";
        }
        return StringUtil.listToString(list);
    }
}
