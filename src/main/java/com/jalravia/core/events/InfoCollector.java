/*
 * Gathers device, network and app details into an event's property map. collectInfo calls the
 * helpers in a fixed order. Most helpers catch their own errors and fall back to "", 0, null, "-"
 * or "?", or leave their key out, so one unavailable service does not stop the rest. Every value
 * is read fresh on each call, with nothing cached between events.
 */
package com.jalravia.core.events;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.anchorfree.hydrasdk.logging.Logger;
import com.jalravia.core.DistinctIdProvider;
import com.jalravia.core.TrackerPrefs;
import com.jalravia.core.User;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InfoCollector {

	private final static Logger LOG = Logger.forName("InfoCollector");

	/**
	 * Maps the active connection to "-" when none is connected, to "WIFI", or to a 2G/3G/4G class
	 * for mobile subtypes, e.g. HSPA gives "3G"; any other type or subtype, and any error, gives
	 * "?".
	 */
	@SuppressLint("MissingPermission")
	static String networkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetInfo == null || !activeNetInfo.isConnected()) {
				return "-";
			}

			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}

			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (activeNetInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return "2G";
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return "2G";
					case TelephonyManager.NETWORK_TYPE_CDMA:
						return "2G";
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return "2G";
					case TelephonyManager.NETWORK_TYPE_LTE:
						return "4G";
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return "2G";
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return "3G";
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return "3G";
					default:
						return "?";
				}
			}
		} catch (Throwable thr) {
			LOG.logThrowable(thr);
		}
		return "?";
	}

	/**
	 * Returns the first non-loopback address of the wanted family across all interfaces, telling
	 * IPv4 from IPv6 by the absence of ':'. IPv6 results lose their zone suffix and are
	 * uppercased, e.g. "fe80::1%wlan0" becomes "FE80::1"; no match or an error gives "".
	 */
	static String ipAddress(boolean wantIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface iface : interfaces) {
				List<InetAddress> addrs = Collections.list(iface.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;
						if (wantIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%');
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.logThrowable(e);
		}
		return "";
	}

	/**
	 * Adds free memory always and total memory only on API 16 and up; both keys are skipped if the
	 * service is missing.
	 */
	private static void putMemoryInfo(Context context, Map<String, Object> map) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(info);
				map.put("memory_remains", info.availMem);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					map.put("memory_total", info.totalMem);
				}
			}
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
	}

	/**
	 * Returns at once, leaving the map untouched, when context is null. All puts share one try, so
	 * an exception at any step stops the remaining keys from being added while earlier ones stay.
	 */
	public static void collectInfo(Context context, Map<String, Object> map, EventTracker.AppInfo info, int sequence, TrackerPrefs prefs) {

		if (context == null) return;

		try {
			// af_token is always an empty string here.
			map.put("af_token", "");
			map.put("distinct_id", new DistinctIdProvider(context, prefs).getDistinctId());
			map.put("af_hash", info.afHash);
			map.put("af_platform", "android");
			map.put("app_name", info.appName);
			map.put("epoch", info.epoch);
			map.put("seq_no", sequence);
			map.put("app_build", appSignatureHash(context));
			map.put("uid", appUid(context));
			map.put("app_version", info.appVersion);
			map.put("app_release", info.appRelease);
			// Any type other than FREE, null included, is reported as "elite".
			map.put("user_type", info.userType == User.Type.FREE ? "free" : "elite");
			map.put("server_protocol", info.serverProtocol);
			map.put("carrier", carrierName(context));
			putMemoryInfo(context, map);
			// carrierName gives "" without a telephony service or an operator name.
			map.put("has_telephone", !"".equals(map.get("carrier")));
			map.put("network_class", networkType(context));
			map.put("model", Build.MODEL);
			map.put("device_manufacturer", Build.MANUFACTURER);
			map.put("locale", deviceCountry(context));
			map.put("device_language", deviceLanguage(context));
			map.put("wifi_hotspot_name", wifiSsid(context));
			map.put("ipv4addr", ipAddress(true));
			map.put("ipv6addr", ipAddress(false));
			putAppVersion(context, map);
			map.put("android_sdk_int", Build.VERSION.SDK_INT);
			map.put("android_version_name", Build.VERSION.RELEASE);
			putConnectionType(context, map);
			map.put("time_zone", timeZoneOffset(context));
		} catch (Throwable e) {
			LOG.logThrowable(e);
		}
	}

	/**
	 * Returns the SSID with all double quotes removed, e.g. "\"Home\"" becomes Home, but only
	 * while Wi-Fi is on and the link is CONNECTED or OBTAINING_IPADDR; otherwise, or on error, it
	 * returns null.
	 */
	static String wifiSsid(Context context) {
		WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		String ssid = null;
		try {
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info != null) {
					NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
					if (state == NetworkInfo.DetailedState.CONNECTED ||
							state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						ssid = info.getSSID();
						if (ssid != null) {
							return ssid.replace("\"", "");
						} else {
							return ssid;
						}
					}
				}
			}
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
		return ssid;
	}

	/**
	 * Adds connection_type, the active network's type name, only when a network is active;
	 * otherwise the key is absent.
	 */
	@SuppressLint("MissingPermission")
	private static void putConnectionType(Context context, Map<String, Object> map) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			try {
				if (connectivityManager.getActiveNetworkInfo() != null) {
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					if (activeNetwork != null) {
						map.put("connection_type", activeNetwork.getTypeName());
					}
				}
			} catch (Throwable throwable) {
				LOG.logThrowable(throwable);
			}
		}
	}

    /**
     * Digests each signing certificate with SHA and Base64-encodes each digest, keeping its
     * trailing newline. It joins the results in order and returns the String hashCode of the
     * joined text; any error gives 0.
     */
    static int appSignatureHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
            String hash = "";
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash += Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
            return hash.hashCode();
        } catch (Throwable e) {
            LOG.logThrowable(e);
        }
        return 0;
    }

	/**
	 * Adds app_version_name and app_version_code from the package manager; both are left out if
	 * the lookup fails.
	 */
	private static void putAppVersion(Context context, Map<String, Object> map) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			map.put("app_version_name", packageInfo.versionName);
			map.put("app_version_code", packageInfo.versionCode);
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
	}

	/**
	 * Language code of the configured locale, e.g. "en"; "" on error.
	 */
	private static String deviceLanguage(Context context) {
		try {
			return context.getResources().getConfiguration().locale.getLanguage();
		} catch (Throwable t) {
			LOG.logThrowable(t);
		}
		return  "";
	}

	/**
	 * Country code of the configured locale, e.g. "US", which collectInfo stores under the key
	 * "locale"; "" on error.
	 */
	private static String deviceCountry(Context context) {
		try {
			return context.getResources().getConfiguration().locale.getCountry();
		} catch (Throwable t) {
			LOG.logThrowable(t);
		}
		return  "";
	}

	/**
	 * Formats the current moment in the default time zone with pattern "Z", giving an RFC 822
	 * offset such as "+0300" that reflects daylight saving; "" on error.
	 */
	private static String timeZoneOffset(Context context) {
		try {
			final Calendar now = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
			if (now != null) {
				Date currentLocalTime = now.getTime();
				DateFormat format = new SimpleDateFormat("Z");
				return format.format(currentLocalTime);
			}
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
		return "";
	}

	/**
	 * Operator name from the telephony service; "" when the service is missing, the name is empty
	 * or a call fails.
	 */
	private static String carrierName(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String networkOperatorName = telephonyManager.getNetworkOperatorName();
				if (!TextUtils.isEmpty(networkOperatorName)) {
					return networkOperatorName;
				}
			}
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
		return  "";
	}

	/**
	 * Linux user id of this app from its ApplicationInfo; 0 on error.
	 */
	private static int appUid(Context context) {
		try {
			ApplicationInfo app = context.getApplicationInfo();
			return app.uid;
		} catch (Throwable throwable) {
			LOG.logThrowable(throwable);
		}
		return 0;
	}
}
