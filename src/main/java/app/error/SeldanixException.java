package app.error;

public class SeldanixException extends Exception {
    public SeldanixException(String message) {
        super(message);
    }
}
