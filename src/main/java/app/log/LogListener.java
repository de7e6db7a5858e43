/*
 * Callback contract: implementers receive one LogEntry per call through onLog.
 */
package app.log;

public interface LogListener {
    void onLog(LogEntry logEntry);
}
