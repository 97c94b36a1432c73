/*
 * Carries one virtual device id, which Gson reads from and writes to the JSON key "UID" instead of
 * the field name.
 */
package com.quatador.stardrive.Data.Model;

import com.google.gson.annotations.SerializedName;

public class UserDevice {

    @SerializedName("UID")
    private long VirtualDeviceId;

    public long getVirtualDeviceId() {
        return VirtualDeviceId;
    }

    public void setVirtualDeviceId(long mVirtualDeviceId) {
        this.VirtualDeviceId = mVirtualDeviceId;
    }
}
