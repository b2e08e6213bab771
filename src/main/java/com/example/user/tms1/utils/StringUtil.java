package com.example.user.tms1.utils;

import java.util.List;

public class StringUtil {
    /**
     * Joins the names with ",". An empty list gives null.
     */
    public static String listToString(List<String> list) {
        if (list.size() == 0) {
            return null;
        }
        return String.join(",", list);
    }
}
