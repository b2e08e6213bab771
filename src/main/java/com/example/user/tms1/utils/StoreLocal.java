package com.example.user.tms1.utils;

public enum StoreLocal {
    BAO_DING_SECOND, BAO_DING_FIRST, XU_SHUI_THIRD, HUA_QI, XU_SHUI_FIRST, TIANJIN
}
