package com.seldanix.sdk;

/**
 * The call behind which the SDK keeps its strings. Each call returns its argument as it is.
 */
public final class Constants {

    public static String a(String value) {
        return value;
    }

    public static String get(String value) {
        return value;
    }
}
