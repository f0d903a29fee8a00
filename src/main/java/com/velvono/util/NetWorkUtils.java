/*
 * Reads the device's Wi-Fi MAC address as text, picking one of three sources by Android API level:
 * the WifiManager connection info, the wlan0 address file read through a shell command, or the
 * network interface list. Each source returns an empty string when it cannot get an address, so
 * none of them returns null.
 */
package com.velvono.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class NetWorkUtils {

    private static String getMacDefault(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null)
            return "";
        String mac = info.getMacAddress();
        // Uppercased with Locale.ENGLISH so the hex letters don't change under locale-specific
        // case rules; a missing address becomes "".
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        } else {
            mac = "";
        }
        return mac;
    }

    private static String getMacAddress() {
        String macSerial = "";
        String str = "";
        try{
            // Only the first line of the command's output is kept, trimmed; it is not uppercased,
            // and an IOException leaves "".
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for(; null != str;) {
                str = input.readLine();
                if(str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch(IOException ex) {
            ex.printStackTrace();// 赋予默认值
        }
        return macSerial;
    }


    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                // An interface with no hardware address is skipped and the search goes on.
                if (macBytes == null) {
                    LogUtils.DEBUG.i("NetworkUtils", "name=" + nif.getName() + ", macBytes=null");
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is then removed, so six bytes give 17 characters.
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                LogUtils.DEBUG.i("NetworkUtils", "name=" + nif.getName() + ", mac=" + res1);
                // Only the interface named wlan0, in any letter case, is returned; others are just
                // logged, and if none matches the result is "".
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    return res1.toString();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    public static String getMac(Context context) {
        // Below M the WifiManager path is used, from M up to but not including N the file read,
        // and from N onward the interface list.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
            return getMacDefault(context);
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            return getMacAddress();
        else
            return getMacFromHardware();
    }
}
