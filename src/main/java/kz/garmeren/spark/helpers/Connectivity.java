/*
 * Reads the active network from ConnectivityManager and passes its type and subtype to isFast,
 * which sorts them into fast and slow. When there is no active network, or it is not connected,
 * the answer is false before isFast runs.
 */
package kz.garmeren.spark.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active network is connected and fast enough for the catalog downloads.
 */
public class Connectivity {

    public static boolean isConnectedFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && isFast(info.getType(), info.getSubtype());
    }

    /**
     * Wi-Fi and Ethernet are fast. A mobile link is fast unless it is one of the 2G subtypes or
     * unknown.
     */
    private static boolean isFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Any type other than Wi-Fi, Ethernet or mobile counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the listed subtypes are slow. Every other value, including subtypes not named here,
        // falls to the default and counts as fast.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return false;
            default:
                return true;
        }
    }
}
