// A stand-in for the Facebook SDK's Sharer, not the real library.
package com.facebook.share;

public interface Sharer {

    /** What a share that went through reports. */
    class Result {
    }
}
