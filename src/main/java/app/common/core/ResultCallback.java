/*
 * A single-method callback that delivers one result of type T.
 */
package app.common.core;

public interface ResultCallback<T> {
    void onResult(T result);
}
