/*
 * Declares one public action string constant for other code to reference.
 */
package com.example.user.tms1;

public class AppConfig {
    public static final String ACTION_LOCAL_ALARM = "com.example.user.tms1.localAlarm";

}
