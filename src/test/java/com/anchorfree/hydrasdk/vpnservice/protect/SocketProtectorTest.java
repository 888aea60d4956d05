package com.anchorfree.hydrasdk.vpnservice.protect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocketProtectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reaches VpnService.protect, which fails for negative descriptors. */
    static class RecordingVpnService extends VpnService {
        final List<Integer> protectedDescriptors = new ArrayList<>();

        @Override
        public boolean protect(int socket) {
            protectedDescriptors.add(socket);
            return socket >= 0;
        }
    }

    @Test
    public void familiesAreProtectedTheirOwnWay() {
        RecordingVpnService vpnService = new RecordingVpnService();
        NetworkProvider provider = NetworkProviderFactory.create(context);
        Network network = provider.getNetwork();
        SocketProtector protector = new SocketProtector(vpnService, provider);

        assertTrue(protector.protect(0, 7));
        assertEquals(1, vpnService.protectedDescriptors.size());
        assertTrue(protector.protect(2, 8));
        assertTrue(shadowOf(network).isSocketBound(SocketUtils.DescriptorSetter.descriptor));
        assertTrue(protector.protect(1, 9));
        assertFalse(protector.protect(3, 10));

        int[] descriptors = {11, -1, 12};
        protector.protectAll(0, descriptors);
        assertArrayEquals(new int[]{11, -1, 12}, descriptors);
        descriptors = new int[]{13, 14};
        new SocketProtector(vpnService, new NetworkProvider.NullNetworkProvider()).protectAll(2, descriptors);
        assertArrayEquals(new int[]{-1, -1}, descriptors);
    }

    @Test
    public void factoryPicksTheProviderForTheApiLevel() {
        assertTrue(NetworkProviderFactory.create(context) instanceof MarshmallowNetworkProvider);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        assertTrue(NetworkProviderFactory.create(context) instanceof LollipopNetworkProvider);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        assertTrue(NetworkProviderFactory.create(context) instanceof NetworkProvider.NullNetworkProvider);
    }

    @Test
    public void lollipopProviderFollowsTheNetworkCallback() {
        NetworkProvider provider = new LollipopNetworkProvider(context);
        Network network = ShadowNetwork.newInstance(5);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertEquals(network, provider.getNetwork());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertEquals(null, provider.getNetwork());
    }
}
