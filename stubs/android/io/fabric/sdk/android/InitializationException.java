// A stand-in for Fabric's InitializationException, not the real library.
package io.fabric.sdk.android;

public class InitializationException extends RuntimeException {

    public InitializationException(String detailMessage) {
        super(detailMessage);
    }
}
