package app.push.handler;

/**
 * Collects device data for upstream messages; a {@link ProcessMessageTask} is made for one.
 */
public class DeviceInfoCollector {
}
