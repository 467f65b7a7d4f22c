/*
 * Checked exception for the proxy cache; each of its three constructors appends the same fixed
 * suffix to the message.
 */
package com.obbevel.mygold.preload.videocache;

public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: 3.0.7.211222";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
