/*
 * Reports whether the device has an active network that uses Wi-Fi, cellular, Ethernet or VPN
 * transport, as read from ConnectivityManager. It answers true when it cannot tell, either because
 * there is no manager or because an error is thrown. It answers false when there is no context, no
 * active network or no capabilities.
 */
package auth.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        try {
            if (context == null) {
                AuthLog.logWarn("context is null");
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                // 无法判断时视为网络可用
                return true;
            }
            Network net = cm.getActiveNetwork();
            if (net == null) {
                return false;
            }
            // Null capabilities skip this block and fall through to the false at the end.
            NetworkCapabilities cap = cm.getNetworkCapabilities(net);
            if (cap != null) {
                return cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // 出现错误时视为网络可用
            return true;
        }
        return false;
    }
}
