/*
 * Holds two counts, topics and replies, as ints that start at 0 and are set without checks.
 */
package vo.renqiclick;

public class BaskCount {
    private int Topic;
    private int Reply;

    public int getTopic() {
        return Topic;
    }

    public void setTopic(int topic) {
        Topic = topic;
    }

    public int getReply() {
        return Reply;
    }

    public void setReply(int reply) {
        Reply = reply;
    }
}
