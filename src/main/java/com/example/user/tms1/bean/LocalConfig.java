/*
 * One public mutable field; callers must parse the interval string themselves.
 */
package com.example.user.tms1.bean;

/**
 * 本地文件配置
 */

public class LocalConfig {
    public String interval;//时间间隔,以秒为单位
}
