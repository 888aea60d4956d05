/*
 * Robolectric tests of VpnNotificationManager. State changes post or cancel notification id 1.
 * Event 181 posts notification id 2 when enabled and stores 1 under "hydra_pref_connection_lost"
 * in PrefsStore. A later state change or event 180 clears it. apiCalls counts how often the
 * manager calls the lambda given as its third argument.
 */
package com.anchorfree.hydrasdk.vpnservice.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.store.PrefsStore;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VpnNotificationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private int apiCalls;

    private VpnNotificationManager manager(NotificationConfig config) {
        // Each manager gets a lambda that increments apiCalls, so the count spans every manager
        // made in a test.
        return new VpnNotificationManager(context, config, () -> apiCalls++);
    }

    private String text(int id, String key) {
        // Fails with a NullPointerException when no notification with that id is posted, so
        // callers only use it where one should exist.
        return notifications.getNotification(id).extras.getCharSequence(key).toString();
    }

    @Test
    public void connectedNotificationFollowsTheState() throws Exception {
        VpnNotificationManager titled = manager(NotificationConfig.builder().setTitle("My VPN").build());
        titled.onVpnStateChanged(VPNState.CONNECTED);
        assertEquals("My VPN", text(1, Notification.EXTRA_TITLE));
        assertEquals("Connected", text(1, Notification.EXTRA_TEXT));
        titled.onVpnStateChanged(VPNState.PAUSED);
        // PAUSED cancels notification 1.
        assertNull(notifications.getNotification(1));

        VpnNotificationManager untitled = manager(NotificationConfig.builder().build());
        untitled.onVpnStateChanged(VPNState.CONNECTED);
        // Without a title the default "VPN Hotspot" is used.
        assertEquals("VPN Hotspot", text(1, Notification.EXTRA_TITLE));
        untitled.onVpnStateChanged(VPNState.CONNECTING_VPN);
        untitled.onVpnStateChanged(VPNState.IDLE);
        assertNull(notifications.getNotification(1));
        // Five state changes produced three calls, so not every state change calls the lambda.
        assertEquals(3, apiCalls);

        NotificationConfig.NotificationConfigBuilder builder = NotificationConfig.builder();
        // The builder has no setter for suppressed, so reflection sets the private field; a
        // suppressed config posts nothing even on CONNECTED.
        Field suppressed = builder.getClass().getDeclaredField("suppressed");
        suppressed.setAccessible(true);
        suppressed.set(builder, true);
        manager(builder.build()).onVpnStateChanged(VPNState.CONNECTED);
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void connectionLostIsShownStoredAndCleared() {
        NotificationConfig config = NotificationConfig.builder().enableConnectionLost().build();
        // Without enableConnectionLost, event 181 still stores 1 but posts no notification 2.
        manager(NotificationConfig.builder().build()).onVpnEvent(new VpnEvent(181));
        assertEquals(1, PrefsStore.getInstance(context).getLong("hydra_pref_connection_lost", 0));
        assertNull(notifications.getNotification(2));

        // Creating an enabled manager shows notification 2 at once because 1 is still stored, so
        // the constructor reads the stored value.
        VpnNotificationManager manager = manager(config);
        assertEquals("No network, waiting to reconnect", text(2, Notification.EXTRA_TEXT));
        manager.onVpnEvent(new VpnEvent(180));
        manager.onVpnStateChanged(VPNState.CONNECTED);
        assertNull(notifications.getNotification(2));
        // Default 1 is passed, so reading 0 proves 0 was written rather than the key being absent.
        assertEquals(0, PrefsStore.getInstance(context).getLong("hydra_pref_connection_lost", 1));

        manager.onVpnEvent(new VpnEvent(181));
        assertEquals("No network, waiting to reconnect", text(2, Notification.EXTRA_TEXT));
        // CONNECTING_VPN also cancels notification 2.
        manager.onVpnStateChanged(VPNState.CONNECTING_VPN);
        assertNull(notifications.getNotification(2));
        // A new enabled manager shows nothing here, so CONNECTING_VPN also cleared the stored
        // value.
        manager(config);
        assertNull(notifications.getNotification(2));

        manager.onVpnEvent(new VpnEvent(181));
        // IDLE likewise cancels notification 2 and writes 0.
        manager.onVpnStateChanged(VPNState.IDLE);
        assertNull(notifications.getNotification(2));
        assertEquals(0, PrefsStore.getInstance(context).getLong("hydra_pref_connection_lost", 1));
    }
}
