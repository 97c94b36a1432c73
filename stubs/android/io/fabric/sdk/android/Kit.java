// A stand-in for Fabric's Kit, not the real library: a part that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
