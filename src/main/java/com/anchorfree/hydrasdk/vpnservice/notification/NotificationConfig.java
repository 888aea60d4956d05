/*
 * Settings for the VPN notification: title, suppression, icons, channel id and whether the
 * lost-connection notice is shown. Values are copied once from the builder and read by
 * package-private getters, so only code in this package sees them. The builder can set only the
 * title and the lost-connection switch; suppressed, largeIcon, smallIconRes and channelId keep
 * false, null, 0 and null.
 */
package com.anchorfree.hydrasdk.vpnservice.notification;

import android.graphics.Bitmap;

public class NotificationConfig {

	private final String title;
	private final boolean suppressed;
	private final Bitmap largeIcon;
	/**
	 * Zero means no icon chosen; the notification manager then falls back to the drawable named
	 * ic_vpn.
	 */
	private int smallIconRes = 0;
	private final boolean connectionLostEnabled;
	private final String channelId;

	private NotificationConfig(NotificationConfigBuilder builder) {
		this.title = builder.title;
		this.largeIcon = builder.largeIcon;
		this.suppressed = builder.suppressed;
		this.smallIconRes = builder.smallIconRes;
		this.connectionLostEnabled = builder.connectionLostEnabled;
		this.channelId = builder.channelId;
	}

	public static NotificationConfigBuilder builder() {
		return new NotificationConfigBuilder();
	}

	String getTitle() {
		return title;
	}

	boolean isSuppressed() {
		return suppressed;
	}

	Bitmap getLargeIcon() {
		return largeIcon;
	}

	int getSmallIconRes() {
		return smallIconRes;
	}

	boolean isConnectionLostEnabled() {
		return connectionLostEnabled;
	}

	String getChannelId() {
		return channelId;
	}

	public static final class NotificationConfigBuilder {
		private String title;
		private boolean suppressed;
		private Bitmap largeIcon;
		private int smallIconRes;
		private boolean connectionLostEnabled;
		private String channelId;

		private NotificationConfigBuilder() {
		}

		/**
		 * One-way switch: once called, the built config enables the lost-connection notification.
		 */
		public NotificationConfigBuilder enableConnectionLost() {
			connectionLostEnabled = true;
			return this;
		}

		public NotificationConfigBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public NotificationConfig build() {
			return new NotificationConfig(this);
		}
	}
}
