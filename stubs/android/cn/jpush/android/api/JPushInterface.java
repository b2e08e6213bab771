// Stand-in for the JPush client SDK (cn.jpush.android.api), which isn't served by the registry; the push service is not rebuilt.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** No push registration exists, so the id is "". */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
