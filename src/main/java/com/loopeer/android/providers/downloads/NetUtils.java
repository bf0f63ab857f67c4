/*
 * Static helpers that ask the system ConnectivityManager about network state. Each method returns
 * false or -1 for a null Context instead of throwing. isNetworkAvailable and getConnectedType look
 * only at the active network. isWifiConnected and isMobileConnected instead ask for one transport
 * type by constant, and they need it to be both available and in the CONNECTED state.
 */
package com.loopeer.android.providers.downloads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A non-null active network that is still connecting counts as unavailable here.
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public static boolean isWifiConnected(Context context){
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo =  mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                // Both checks must pass, so a Wi-Fi network that is available but not yet
                // connected returns false.
                if(mWiFiNetworkInfo.isAvailable() && mWiFiNetworkInfo.getState()== NetworkInfo.State.CONNECTED) {
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context){
        boolean isMobileConnected = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isMobileConnected = true;
            }
        }
        return isMobileConnected;
    }

    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Unlike isNetworkAvailable, this checks isAvailable rather than isConnected, so a
            // connecting network still reports its type.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        // -1 covers both a null Context and the case where no active network is available. Any
        // other value is a ConnectivityManager TYPE_ constant.
        return -1;
    }
}
