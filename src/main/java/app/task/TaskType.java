package app.task;

/**
 * The periodic collection tasks; each is keyed by the request type that sets its period.
 */
public enum TaskType {
    ;

    public final String key;

    TaskType(String key) {
        this.key = key;
    }
}
