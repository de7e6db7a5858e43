package app.push;

import app.log.LogEntry;
import app.log.LogManager;
import app.notify.DataException;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.text.StringHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.util.InvalidJsonException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class DeviceInfo {
    public static Retrofit retrofit;
    public static int sdkVersionCode;
    public static String gmsVersion;

    public static JsonMap bundleToJsonMap(final Bundle bundle) {
        final JsonMap jsonMap = new JsonMap();
        final Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final String valueString = String.valueOf(bundle.get(key));
            try {
                if (!valueString.trim().startsWith("{") || !valueString.trim().endsWith("}")) {
                    if (!valueString.trim().startsWith("[") || !valueString.trim().endsWith("]")) {
                        jsonMap.put(key, valueString);
                        continue;
                    }
                    final JsonList list = JsonList.fromJsonString(valueString);
                    jsonMap.put(key, list);
                } else {
                    final JsonMap map = JsonMap.fromJsonString(valueString);
                    jsonMap.put(key, map);
                }
            } catch (InvalidJsonException exp) {
                jsonMap.put(key, valueString);
            }
        }
        return jsonMap;
    }


    public static String getNetworkTypeName(final Context context) throws DataException {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileNetwork = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetwork.isConnectedOrConnecting()) {
                    return Constants.a("");
                } else if (mobileNetwork.isConnectedOrConnecting()) {
                    TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                    int networkType = telephonyManager.getNetworkType();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return "edge";

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "umts";

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            return "hspa";

                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "hspap";

                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "iden";

                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "lte";

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "";

                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return "hsupa";

                        default:
                            return "data";
                    }
                } else
                    return Constants.a("");
            } else {
                throw new DataException(Manifest.permission.ACCESS_NETWORK_STATE);
            }
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            LogManager.getInstance().warn("couldn't get NetworkTypeName", e);
            return "couldn't get NetworkTypeName";
        }
    }


    /***
     * get the carrier name of second SIM card
     * @param context is application context.
     * @return the second carrier name, if nothing is found, returns empty string
     */

    public static String getSecondCarrierName(Context context) {
        String ret = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                if (subscriptionManager.getActiveSubscriptionInfoCount() == 2) {
                    List<SubscriptionInfo> subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoList();
                    SubscriptionInfo simInfo = subscriptionInfo.get(1);
                    ret = simInfo.getCarrierName().toString();
                }
            } else {
                ret = "";
            }
        } catch (Exception e) {
            LogManager.getInstance().warn(e.getMessage());
        }
        return ret;
    }

    public static String getGmsVersion(final Context context) {
        if (gmsVersion == null) {
            try {
                gmsVersion = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (final PackageManager.NameNotFoundException e) {
                LogEntry logEntry = new LogEntry();
                logEntry.message = e.getMessage();
                logEntry.throwable = e;
                logEntry.timestamp = new Date().getTime();
                LogManager.getInstance().dispatch(logEntry);
            }
        }
        return gmsVersion;
    }

    /**
     * Converts the values of a JsonMap to String, and adds a JsonList of the keys that are numbered
     * after their first character
     *
     * @param jsonMap The jsonMap to convert.
     * @return a new HashMap&lt;String, String&gt; that is instantiated from the JsonMap.
     */
    public static Map<String, String> toStringMap(final JsonMap jsonMap) {
        final Map<String, String> jsonStringMap = new HashMap<String, String>();
        final List<String> listKeys = new ArrayList<String>();

        for (final String key : jsonMap.keySet()) {
            final Object value = jsonMap.get(key);
            final String stringValue;
            if (value instanceof JsonMap) {
                final JsonMap jsonMapValue = (JsonMap) value;
                stringValue = jsonMapValue.toJsonObject().toString();
                jsonStringMap.put(key, stringValue);
            } else if (value instanceof JsonList) {
                final JsonList jsonListValue = (JsonList) value;
                stringValue = jsonListValue.toJsonArray().toString();
                jsonStringMap.put(key, stringValue);
            } else {
                jsonStringMap.put(key, String.valueOf(value));
            }
            try {
                if (key != null && !key.isEmpty()) {
                    Integer.parseInt(key.substring(1));
                    listKeys.add(key);
                }
            } catch (final NumberFormatException exp) {
                // not a numbered key
            }
        }
        final JsonList listKey = new JsonList(listKeys);
        jsonStringMap.put(Constants.a(""), listKey.toJsonArray().toString());
        return jsonStringMap;
    }

    /**
     * Converts the values of a JsonMap to String, and adds a JsonList of the keys that are numbered
     * after their first character
     *
     * @param jsonMap The jsonMap to convert.
     * @return a new Bundle that is instantiated from the JsonMap.
     */
    public static Bundle toBundle(final JsonMap jsonMap) {
        final Bundle bundle = new Bundle();
        final List<String> listKeys = new ArrayList<String>();

        for (final String key : jsonMap.keySet()) {
            final Object value = jsonMap.get(key);
            final String stringValue;
            if (value instanceof JsonMap) {
                final JsonMap jsonMapValue = (JsonMap) value;
                stringValue = jsonMapValue.toJsonObject().toString();
                bundle.putString(key, stringValue);
            } else if (value instanceof JsonList) {
                final JsonList jsonListValue = (JsonList) value;
                stringValue = jsonListValue.toJsonArray().toString();
                bundle.putString(key, stringValue);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
            try {
                if (key != null && !key.isEmpty()) {
                    Integer.parseInt(key.substring(1));
                    listKeys.add(key);
                }
            } catch (final NumberFormatException exp) {
                // not a numbered key
            }
        }
        final JsonList listKey = new JsonList(listKeys);
        bundle.putString(Constants.a(""), listKey.toJsonArray().toString());
        return bundle;
    }

    public static int getDrawableId(final Context context, final String name) {
        if (name == null) {
            return 0;
        }
        final String fixedName = StringHelper.startBuilder("").append(name.replaceAll("[- ]", "_")).toString();
        return context.getResources().getIdentifier(fixedName, "drawable", context.getPackageName());
    }

    public static boolean isAndroid12Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isValidUrl(final String url) {
        return url != null && !url.isEmpty() && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
