/*
 * Reports whether the active network is a connected Wi-Fi network, looked up through
 * ConnectivityManager via the application's static Context; having no active network counts as
 * false.
 */
package com.belrito.android.common.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrito.android.common.BelritoApplication;

public final class NetworkStatus {

    private NetworkStatus() {
    }

    public static boolean isOnWifi() {
        NetworkInfo info = BelritoApplication.getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
