package app.push;

public class PushException extends Exception {
    public PushException(final String message) {
        super(message);
    }

    public PushException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
