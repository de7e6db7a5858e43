package app.device.model;

public enum Platform2 {
    ANDROID
}
