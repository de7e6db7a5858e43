package push.topic;

public class Topic {
    public String topic;

    public Topic(String topic) {
        this.topic = topic;
    }
}
