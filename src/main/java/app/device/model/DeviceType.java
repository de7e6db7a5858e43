package app.device.model;

public enum DeviceType {
    PHONE, TABLET
}
