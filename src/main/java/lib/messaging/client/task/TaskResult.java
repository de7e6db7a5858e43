package lib.messaging.client.task;

public enum TaskResult {
    SUCCESS, FAIL, RESCHEDULE
}
