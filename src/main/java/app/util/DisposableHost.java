/*
 * The default methods keep no state of their own. Each forwards to LifecycleBinder, which holds
 * one CompositeDisposable per host in a weak map.
 */
package app.util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Something (a dialog) whose Rx subscriptions end with it; see LifecycleBinder.
 */
public interface DisposableHost {
    default CompositeDisposable getCompositeDisposable() {
        return LifecycleBinder.bagOf(this);
    }

    default void addDisposable(Disposable disposable) {
        LifecycleBinder.add(this, disposable);
    }

    default void dispose(Disposable disposable) {
        LifecycleBinder.dispose(this, disposable);
    }

    /**
     * As LifecycleBinder defines them, attachLifecycle ends the subscription at once, while
     * detachLifecycle adds it to the host's bag.
     */
    default void attachLifecycle(Disposable disposable) {
        LifecycleBinder.attachLifecycle(this, disposable);
    }

    default void detachLifecycle(Disposable disposable) {
        LifecycleBinder.detachLifecycle(this, disposable);
    }
}
