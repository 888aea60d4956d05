/*
 * Picks a NetworkProvider by running API level: 23 and up queries the active network, 21 and 22
 * track it by callback, and anything older gets the null provider.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import android.content.Context;
import android.os.Build;

public class NetworkProviderFactory {
    public static NetworkProvider create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowNetworkProvider(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopNetworkProvider(context);
        } else {
            return new NetworkProvider.NullNetworkProvider();
        }
    }
}
