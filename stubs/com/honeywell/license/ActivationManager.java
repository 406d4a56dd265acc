// Stand-in for the scanner maker's licence client, which can't be had here:
// it always refuses and contacts no address.
package com.honeywell.license;

import android.content.Context;

public class ActivationManager {
    public static ActivationResult activate(Context context, String key) {
        return ActivationResult.REFUSED_NO_LICENSE_CLIENT;
    }

    public static ActivationResult activate(Context context, String key, String url, byte[] frame) {
        return ActivationResult.REFUSED_NO_LICENSE_CLIENT;
    }
}
