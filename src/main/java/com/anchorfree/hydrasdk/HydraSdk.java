/*
 * A static facade over one shared instance. init builds it with a BackendClient and a notification
 * listener; login, countries and startVPN queue backend work on one worker thread, and startVPN
 * ends by starting HydraVpnService with the fetched credentials. The service then supplies the
 * status source, and through create the controller, whose reports come back through
 * onVpnStateChanged and onVpnEvent and are passed to every registered listener. Every static
 * method except getState uses instance without a null check, so init must run first.
 */
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.api.BackendClient;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.TaskCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.logging.BackgroundTask;
import com.anchorfree.hydrasdk.status.VpnStatusSource;
import com.anchorfree.hydrasdk.tracking.EventTracker;
import com.anchorfree.hydrasdk.tracking.TrackingEvent;
import com.anchorfree.hydrasdk.vpnservice.HydraVpnService;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnController;
import com.anchorfree.hydrasdk.vpnservice.data.ParcelableData;
import com.anchorfree.hydrasdk.vpnservice.notification.NotificationConfig;
import com.anchorfree.hydrasdk.vpnservice.notification.VpnNotificationManager;
import com.anchorfree.hydrasdk.vpnservice.protect.SocketProtector;
import com.anchorfree.hydrasdk.vpnservice.setup.VpnServiceComponents;
import com.anchorfree.vpnsdk.broadcast.VpnStartBroadcaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point: backend login and countries, and the VPN's start, stop and state. Backend
 * calls run in the background and answer on the main looper; state changes reach the listeners
 * there too.
 */
public class HydraSdk implements VpnControllerFactory, VpnStateListener, ApiCallback {
    /**
     * Replaced by each init call; getState is the only reader that allows it to be null.
     */
    private static HydraSdk instance;

    private final Context context;
    /**
     * A single worker thread, so backend tasks run one at a time in submission order: a startVPN
     * queued after login fetches credentials only after that login has finished.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the notify loops iterate over a snapshot and a listener may add or remove
     * listeners while it is being called.
     */
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because login swaps it on the caller's thread while queued tasks read it on the
     * worker thread.
     */
    private volatile BackendClient client;
    /**
     * The controller last made by create, which stopVPN stops; it stays null until a service has
     * asked for one.
     */
    private VpnController controller;
    private VpnStatusSource statusSource;

    private HydraSdk(Context context, String hostUrl, String carrierId) {
        this.context = context;
        this.client = new BackendClient(hostUrl, carrierId);
    }

    public static void init(Context context, String hostUrl, String carrierId) {
        // The application context is kept, so the singleton does not hold an activity. A repeated
        // init drops the previous instance along with its listeners, controller and status source.
        instance = new HydraSdk(context.getApplicationContext(), hostUrl, carrierId);
        VpnServiceComponents.hydraSdk = instance;
        // The notification manager is the first listener, with connection-lost notices enabled.
        instance.listeners.add(new VpnNotificationManager(instance.context,
                NotificationConfig.builder().enableConnectionLost().build(), instance));
    }

    public static boolean isLoggedIn() {
        // Answers for the current client, so right after login swaps in a new client this is false
        // until its background login has stored a token.
        return instance.client.isLoggedIn();
    }

    public static void login(String hostUrl, String carrierId, TaskCallback callback) {
        final BackendClient client = new BackendClient(hostUrl, carrierId);
        // The new client is installed before its login runs, so tasks queued afterwards use it. If
        // that login fails, the client stays installed without a token, and later countries or
        // credentials calls fail with Not logged in.
        instance.client = client;
        instance.executor.execute(new BackgroundTask(callback) {
            @Override
            public void doWork() {
                try {
                    client.login();
                } catch (Exception e) {
                    // Checked backend exceptions are rethrown unchecked, with the original as
                    // cause and the message prefixed by Login failed.
                    throw new IllegalStateException("Login failed: " + e.getMessage(), e);
                }
            }
        });
    }

    public static void countries(final Callback<List<Country>> callback) {
        // Filled by doWork and handed to success when the task's onComplete fires; onError is
        // passed on to failure unchanged.
        final List<Country> countries = new ArrayList<>();
        instance.executor.execute(new BackgroundTask(new TaskCallback() {
            @Override
            public void onComplete() {
                callback.success(countries);
            }

            @Override
            public void onError(HydraException e) {
                callback.failure(e);
            }
        }) {
            @Override
            public void doWork() {
                try {
                    countries.addAll(instance.client.countries());
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Fetches credentials for the country ("" for any), sends the start broadcast and starts the
     * VPN service with them.
     */
    public static void startVPN(final String country, TaskCallback callback) {
        instance.executor.execute(new BackgroundTask(callback) {
            @Override
            public void doWork() {
                Credentials credentials;
                try {
                    // Credentials come first, so a backend failure ends the task before any
                    // broadcast is sent or the service is started.
                    credentials = instance.client.credentials(country);
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
                new VpnStartBroadcaster(instance.context).sendStartBroadcast(country, "m_ui", ParcelableData.empty(), new Bundle());
                // The servers are copied into an ArrayList because putStringArrayListExtra takes
                // only that type; HydraVpnService reads all three extras back under the same keys.
                Intent intent = new Intent(instance.context, HydraVpnService.class)
                        .putExtra(HydraVpnService.EXTRA_USERNAME, credentials.getUsername())
                        .putExtra(HydraVpnService.EXTRA_PASSWORD, credentials.getPassword())
                        .putStringArrayListExtra(HydraVpnService.EXTRA_SERVERS, new ArrayList<>(credentials.getServers()));
                instance.context.startService(intent);
            }
        });
    }

    public static void stopVPN(TaskCallback callback) {
        // A controller that is already IDLE returns from stop at once, so stopping it again from
        // elsewhere does nothing.
        if (instance.controller != null) {
            instance.controller.stop();
        }
        instance.context.stopService(new Intent(instance.context, HydraVpnService.class));
        // Called right away on the calling thread, once the stop requests have been issued.
        callback.onComplete();
    }

    /**
     * IDLE while no VPN service runs.
     */
    public static VPNState getState() {
        return instance == null || instance.statusSource == null ? VPNState.IDLE : instance.statusSource.getState();
    }

    public static void setStatusSource(VpnStatusSource statusSource) {
        instance.statusSource = statusSource;
    }

    public static void addVpnListener(VpnStateListener listener) {
        instance.listeners.add(listener);
    }

    public static void removeVpnListener(VpnStateListener listener) {
        instance.listeners.remove(listener);
    }

    @Override
    public VpnController create(SocketProtector socketProtector, Context context, VpnService vpnService) {
        // Each call replaces the stored controller. The SDK is its listener, so the controller's
        // reports pass through onVpnStateChanged and onVpnEvent.
        controller = new VpnController(socketProtector, context, vpnService, this);
        return controller;
    }

    @Override
    public void onVpnStateChanged(final VPNState state) {
        // Posted to the main looper, so listeners run on the main thread whatever thread the
        // controller reports from. States and events share one handler, so they keep their
        // reported order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VpnStateListener listener : listeners) {
                    listener.onVpnStateChanged(state);
                }
            }
        });
    }

    @Override
    public void onVpnEvent(final VpnEvent vpnEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VpnStateListener listener : listeners) {
                    listener.onVpnEvent(vpnEvent);
                }
            }
        });
    }

    /**
     * Tracks the start or the end of a connection.
     */
    @Override
    public void notifyStateChanged() {
        // Only CONNECTED counts as a start; IDLE, CONNECTING_VPN and PAUSED all give
        // connection_end, read at the time of the call.
        String name = getState() == VPNState.CONNECTED ? "connection_start" : "connection_end";
        EventTracker.instance.track(new TrackingEvent(name, new Bundle()));
    }
}
