package app.notify;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
