/*
 * Reports whether the device has an active network that is connected, using ConnectivityManager.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsNetUtils {
    /**
     * 判断有没有网络
     * @param context 上下文
     * @return true:有 false 没有
     */
    public static boolean isNet(Context context){
        ConnectivityManager conneManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = conneManager.getActiveNetworkInfo();
        // No active network returns false; otherwise the connected state of that network decides.
        if (networkinfo == null) {
            return false;
        } else {
            return networkinfo.isConnected();
        }
    }
}
