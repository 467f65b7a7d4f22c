package app.content.news.sdk.core.bus;

/** Something the news pages tell each other. */
public class Event {
    public void send() {
        EventBus.getInstance().post(this);
    }
}
