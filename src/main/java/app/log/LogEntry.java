/*
 * Holds one log record and fills in defaults lazily: level INFO, an empty message, empty extras,
 * and a formatted line cached on first use.
 */
package app.log;

import java.util.IllegalFormatException;

public class LogEntry {

    public long timestamp;
    public LogLevel level;
    public LogExtras extras;
    public String message;
    public Object[] args;
    public String cachedLine;
    public Throwable throwable;
    public boolean related;

    /**
     * Gets the text already formatted with arguments
     */
    public String getMessageText() {
        // Null args become an empty array. A message whose format specifiers do not fit the args,
        // such as "%d" with no args, throws IllegalFormatException and is returned unformatted.
        try {
            String fmt = getMessage();
            if (args == null) {
                args = new Object[0];
            }
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return getMessage();
        }
    }

    public String getFormattedLine() {
        // Computed only once, so later changes to message, level or args do not update a line that
        // is already cached.
        if (cachedLine == null) {
            String lowerCase = getLevel().toString().toLowerCase();
            cachedLine = String.format("", Character
                    .toUpperCase(lowerCase.charAt(0)), lowerCase
                    .substring(1), getMessageText());
        }
        return cachedLine;

    }

    public LogExtras getExtras() {
        if (this.extras == null) {
            this.extras = new LogExtras();
        }
        return extras;
    }

    public LogLevel getLevel() {
        if (this.level == null) this.level = LogLevel.INFO;
        return this.level;
    }

    public String getMessage() {
        if (message == null)
            message = "";
        return message;
    }
}
