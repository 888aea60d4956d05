/*
 * Contract for delivering named events with a Bundle, either one-way or with a transport and a
 * callback receiving an EventResult.
 */
package com.anchorfree.hydrasdk.vpnservice.data;

import android.os.Bundle;

import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.vpnsdk.transport.MessageTransport;

public interface EventCallback {
	void onEvent(String event, Bundle bundle);
	void onEventWithCallback(String event, MessageTransport messageTransport, Bundle bundle, Callback<EventResult> callback);
}
