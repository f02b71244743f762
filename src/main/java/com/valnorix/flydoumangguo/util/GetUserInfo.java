package com.valnorix.flydoumangguo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Device and user information for ad requests and visit marks.
 */
public class GetUserInfo {
	private static final String NO_MAC = "00:00:00:00:00:00";

	/** The Wi-Fi MAC address ("xx:xx:..."), or 00:00:00:00:00:00 when it can't be read. */
	public static String getIDByMAC(Context context) {
		try {
			// Any failure here, including a missing permission, ends in the catch below and the
			// NO_MAC fallback.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// A null or empty address also falls back to NO_MAC, so callers never get null or "".
			if (mac != null && mac.length() > 0) {
				return mac;
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getIDByMAC: " + e);
		}
		return NO_MAC;
	}

	/** The first non-loopback IPv4 address of the device, or "". */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interface.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Skips loopback and IPv6; with several interfaces, the one returned depends
					// on enumeration order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getIpAddress: " + e);
		}
		return "";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The external storage path, or "" when no storage is mounted. */
	public static String getSDcardPath() {
		// Only a read-write mount counts; read-only storage also yields "".
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getPath();
	}
}
