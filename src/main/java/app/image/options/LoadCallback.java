/*
 * Receives a load's outcome: onError with the failure message, otherwise onSuccess.
 */
package app.image.options;

public interface LoadCallback {

    void onError(String message);

    void onSuccess();
}
