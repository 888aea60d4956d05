/*
 * Shows and clears ongoing system notifications driven by VPN state changes and events. State
 * changes post or cancel notification id 1 for the connected state, while event code 181 records a
 * connection-lost flag in preferences and posts notification id 2. The flag lives in PrefsStore,
 * so a new instance sees a loss recorded earlier and shows it again on construction. Title, icons
 * and channel come from the optional config, each falling back to app-derived defaults when
 * absent.
 */
package com.anchorfree.hydrasdk.vpnservice.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.ResourceUtils;
import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.logging.AppInfoUtils;
import com.anchorfree.hydrasdk.logging.Logger;
import com.anchorfree.hydrasdk.store.PrefsStore;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

public class VpnNotificationManager implements VpnStateListener {

	private final Logger log = Logger.forClass(VpnNotificationManager.class);
	private final Context context;
	private final NotificationManager notificationManager;
	private final NotificationConfig config;
	private PrefsStore store;
	private final ApiCallback apiCallback;


	public VpnNotificationManager(Context context, NotificationConfig config, ApiCallback apiCallback) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.config = config;
		this.store = PrefsStore.getInstance(context);
		this.apiCallback = apiCallback;

		// A stored 1 means the loss was never cleared by a later CONNECTING_VPN, CONNECTED or IDLE
		// state, so the notice is posted again here.
		if (store.getLong("hydra_pref_connection_lost", 0L) == 1) {
			showConnectionLost();
		}
	}

	private Notification finishNotification(Notification.Builder builder){

		// Builder.build() exists from API 16; older platforms use getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return builder.build();
		} else {
			return builder.getNotification();
		}
	}

	private Notification createNotification(String body) {
		Notification.Builder notificationBuilder;
		// From Android O a notification must name a channel, so the channel id is passed to the
		// builder there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder = new Notification.Builder(context, getChannelId());
		} else {
			notificationBuilder = new Notification.Builder(context);
		}

		notificationBuilder.setSmallIcon(getSmallIconRes())
				.setContentTitle(getContentTitle())
				.setContentText(body)
				.setContentIntent(createContentIntent(context))
				.setLargeIcon(getLargeIcon())
				.setOngoing(true);

		return finishNotification(notificationBuilder);
	}

	/**
	 * Returns null when the app has no launch intent or the lookup throws; the notification is
	 * then built with no content intent.
	 */
	private PendingIntent createContentIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		try {

			Intent intent = pm.getLaunchIntentForPackage(
					context.getApplicationContext().getPackageName()
			);

			if (intent == null) {
				return null;
			}

			// SINGLE_TOP with CLEAR_TOP reuses a running instance of the launch activity and
			// clears activities above it instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_UPDATE_CURRENT makes repeated calls with request code 0 update the same
			// PendingIntent rather than create another.
			return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			log.logThrowable(e);
		}

		return null;
	}

	private void showConnectionLost() {
		log.verbose("Connection lost, wait for connection to restart");
		// The flag is saved before the config check, so it is recorded even when the notice itself
		// is disabled.
		store.edit()
				.putLong("hydra_pref_connection_lost", 1L)
				.commit();

		if (config != null && config.isConnectionLostEnabled()) {
			String connectionLostMessage = context.getString(
					ResourceUtils.getResourceId(context.getResources(), context.getPackageName(), "string",
							"state_nonetwork")
			);
			try {
				// Id 2 keeps this notice separate from the connected notice on id 1, so each can
				// be cancelled alone.
				notificationManager.notify(2, createNotification(connectionLostMessage));
			} catch (Throwable e) {
				log.logThrowable(e);
			}
		}
	}

	/**
	 * With no config the platform default channel is used.
	 */
	private String getChannelId() {
		return config != null
				? config.getChannelId()
				: NotificationChannel.DEFAULT_CHANNEL_ID;
	}

	private void manageNotification(VPNState state) {
		log.verboseFormat("manageNotification: state %s", state.toString());
		// Only CONNECTED, PAUSED and IDLE have cases; any other state leaves notification id 1 as
		// it is.
		switch (state) {
			case CONNECTED:
				// Suppression skips posting only; PAUSED and IDLE still cancel id 1.
				if (isNotificationAllowed()) {
					log.verbose("manageNotification: post notification");
					Notification notification = createNotification(
							context.getString(
									ResourceUtils.getResourceId(
											context.getResources(),
											context.getPackageName(),
											"string",
											"state_connected"
									)
							)
					);
					try {
						notificationManager.notify(1, notification);
					} catch (Throwable e) {
						log.logThrowable(e);
					}
				}
				break;
			case PAUSED:
				log.verbose("manageNotification: pause notification");
				try {
					notificationManager.cancel(1);
				} catch (Throwable e) {
					log.logThrowable(e);
				}
				break;
			case IDLE:
				log.verbose("manageNotification: cancel notification");
				try {
					notificationManager.cancel(1);
				} catch (Throwable e) {
					log.logThrowable(e);
				}
				break;
		}
	}

	private int getSmallIconRes() {
		// A configured icon of 0 counts as unset, so the named drawable lookup is used.
		if (config != null && config.getSmallIconRes() != 0) {
			return config.getSmallIconRes();
		}

		return ResourceUtils.getResourceId(context.getResources(), context.getPackageName(), "drawable",
				"ic_vpn");
	}

	private boolean isNotificationAllowed() {
		// A missing config allows notifications; only a config marked suppressed blocks them.
		return config == null || !config.isSuppressed();
	}

	private String getContentTitle() {
		// An empty or null configured title falls back to the application name.
		if (config != null && !TextUtils.isEmpty(config.getTitle())) {
			return config.getTitle();
		}

		return AppInfoUtils.getAppName(context);
	}

	private Bitmap getLargeIcon() {

		if (config != null && config.getLargeIcon() != null) {
			return config.getLargeIcon();
		}

		Drawable appIcon = AppInfoUtils.getAppIcon(context);
		// Returns null when the app icon cannot be read, leaving the notification without a large
		// icon.
		return appIcon != null ? AppInfoUtils.drawableToBitmap(appIcon) : null;
	}

	@Override
	public void onVpnEvent(VpnEvent vpnEvent) {
		// code 181 signals a lost connection
		if (vpnEvent.getCode() == 181) {
			showConnectionLost();
		}
	}

	@Override
	public void onVpnStateChanged(VPNState state) {
		manageNotification(state);

		// Only CONNECTED and IDLE are passed on to the api callback; other states are handled by
		// the notification logic alone.
		switch (state) {
			case CONNECTED:
			case IDLE:
				apiCallback.notifyStateChanged();
				break;
		}

		log.verbose("VPN state changed to " + state + " getState = " + HydraSdk.getState());
		// Starting or finishing a connection, or stopping the VPN, clears the stored flag and
		// removes notification id 2.
		if (state == VPNState.CONNECTING_VPN || state == VPNState.CONNECTED || state == VPNState.IDLE) {
			store.edit()
					.putLong("hydra_pref_connection_lost", 0L)
					.commit();
			try {
				notificationManager.cancel(2);
			} catch (Throwable e) {
				log.logThrowable(e);
			}
		}
	}
}
