/*
 * Reads device and app details from the platform: build fields, locale, time zone, screen metrics,
 * network state, addresses and the app icon. Most methods are single reads. getIpAddress and
 * getMacAddress catch any exception and return null, and getSerial maps a refused permission to
 * Build.UNKNOWN. getIcon reads the context that init stores, so it needs init to have run first.
 */
package com.lantevan.pgyersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device details for SdkInfo. Where the device refuses a value (a permission, no Wi-Fi), the
 * platform's answer, or null, is returned rather than thrown.
 */
public class ActivityUtils {

    public DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    // Android 版本号
    public String getBuildInfo() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // The Wi-Fi address is an int with the first octet in the low byte, so each octet is
            // shifted down and masked; e.g. 0x0100A8C0 gives 192.168.0.1.
            return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        try {
            // A missing wlan0 interface or hardware address makes the lookup or the loop throw,
            // and the catch returns null.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two upper-case hex digits, with a colon before every byte but
                // the first; a negative byte prints as its unsigned value, e.g. -1 gives FF.
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerial(Context context) {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives NONE; a type other than Wi-Fi and
        // mobile returns the platform's type name, e.g. ETHERNET.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return info.getTypeName();
    }

    public int getApiLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    // 应用图标，用于更新通知
    public static Bitmap getIcon() {
        Context context = PgyerSDKManager.mContext;
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // A drawable without an intrinsic size reports -1, so each side is raised to at least 1
        // pixel and createBitmap gets a valid size.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable's bounds start empty, so without this call draw would paint nothing into the
        // bitmap.
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
