package com.seldanix.sdk.util;

public class InvalidJsonException extends Exception {
    public InvalidJsonException(String message) {
        super(message);
    }
}
