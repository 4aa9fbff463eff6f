// Stand-in for the JPush client (cn.jpush.android.api), which no registry serves: there is no push
// service here, so the device never gets a registration id and getRegistrationID answers "".
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /**
     * Empty here, unlike JPush, where init starts the push service.
     */
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
