package app.content.news.sdk.core.page;

/** A page's data side; view is the page while it is shown. */
public abstract class BasePresenter {
    protected Object view;

    public void attach(Object view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }
}
