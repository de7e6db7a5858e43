package app.device.model;

public enum Platform {
    ANDROID
}
