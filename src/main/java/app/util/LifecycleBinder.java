package app.util;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Ties Rx subscriptions to a DisposableHost: added ones are disposed when the host disposes them.
 */
public final class LifecycleBinder {
    private static final Map<DisposableHost, CompositeDisposable> bags = new WeakHashMap<>();

    static synchronized CompositeDisposable bagOf(DisposableHost host) {
        CompositeDisposable bag = bags.get(host);
        if (bag == null) {
            bag = new CompositeDisposable();
            bags.put(host, bag);
        }
        return bag;
    }

    public static void add(DisposableHost host, Disposable disposable) {
        if (disposable != null) {
            host.getCompositeDisposable().add(disposable);
        }
    }

    /** Ends the subscription (null is ignored). */
    public static void dispose(DisposableHost host, Disposable disposable) {
        if (disposable != null) {
            host.getCompositeDisposable().delete(disposable);
            disposable.dispose();
        }
    }

    /** The host's lifecycle is over for this subscription: it ends. */
    public static void attachLifecycle(DisposableHost host, Disposable disposable) {
        dispose(host, disposable);
    }

    /** The subscription lives until the host's lifecycle ends. */
    public static void detachLifecycle(DisposableHost host, Disposable disposable) {
        add(host, disposable);
    }
}
