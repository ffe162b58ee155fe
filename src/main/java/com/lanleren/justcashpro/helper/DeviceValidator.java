/*
 * Static checks on the device: the first reads the telephony device id, and the second also
 * requires an address from IpGetter. A SecurityException from the device id lookup gives false
 * rather than reaching the caller.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device checks before login and registration. A device must report a device id (IMEI);
 * registration also needs an IP address.
 */
public class DeviceValidator {

    public static boolean checkDeviceWithoutIp(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // An empty id counts as absent, the same as null.
            return deviceId != null && deviceId.length() > 0;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkDeviceWithAllParameters(Context context) {
        // The IP lookup runs only after the device id check has passed.
        if (!checkDeviceWithoutIp(context)) {
            return false;
        }
        String ipAddress = IpGetter.getIpAddress(context);
        return ipAddress != null && ipAddress.length() > 0;
    }
}
