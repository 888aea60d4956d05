/*
 * Single-method contract handing a TaskCallback to whoever implements onResult.
 */
package com.anchorfree.hydrasdk.vpnservice.data;

import com.anchorfree.hydrasdk.callbacks.TaskCallback;

public interface ResultCallback {
	void onResult(TaskCallback callback);
}
