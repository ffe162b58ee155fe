/*
 * A single static lookup that prefers the Wi-Fi manager's current address and falls back to
 * walking the network interfaces. The result is a dotted IPv4 string.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The device's IPv4 address: Wi-Fi's when connected to Wi-Fi, else the first non-loopback
 * interface's. null when there is none.
 */
public class IpGetter {

    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
            // 0 means Wi-Fi has no address, so the interface scan runs instead. Example: ip
            // 0x0100A8C0 reads low byte first and gives 192.168.0.1.
            if (ip != 0) {
                // The int holds the address in little-endian order.
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces are read in the order the platform lists them. The first non-loopback
            // IPv4 address on any of them wins, whether or not that interface is up.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException during the scan falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }
}
