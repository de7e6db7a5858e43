package app.log;

/**
 * Log severity levels, from lowest to highest.
 */
public enum LogLevel {
    TRACE,

    DEBUG,

    INFO,

    WARN,

    ERROR,

    FATAL
}
