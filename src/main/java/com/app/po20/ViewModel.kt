package com.app.po20

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Activity.hasInternetConnected(): Boolean {
    return try {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                // Only cellular, Wi-Fi and Ethernet count; a VPN-only or Bluetooth network reports
                // false.
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
            false
        } else {
            // Deprecated path for pre-M devices where activeNetwork is unavailable.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    } catch (e: Exception) {
        // Any failure, including a missing service, is reported as no connection.
        false
    }
}

fun Context.hasDownloaded(pack: String): Boolean {
    try {
        // Throws when the package is not installed, which maps to false.
        packageManager.getPackageInfo(pack, 0)
        return true
    } catch (e: Exception) {
        return false
    }
}

/**
 * Uses system density, so 10 at density 2.75 gives 27.5, truncated to 27.
 */
fun Int.toPx() = ((this).times(Resources.getSystem().displayMetrics.density)).toInt()
