/*
 * Wires the activity's connect button to its onConnectBtnClick handler when constructed, and
 * removes that link in unbind. The constructor must run before unbind. unbind may run only once: a
 * second call finds target already null and throws.
 */
package com.dalvetix.vpn.hotspot.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvetix.vpn.hotspot.R;

public class UIActivity_ViewBinding implements Unbinder {
    private UIActivity target;
    private View connectBtnView;

    public UIActivity_ViewBinding(UIActivity target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.connect_btn, "method 'onConnectBtnClick'");
        this.connectBtnView = view;
        // ButterKnife's debouncing listener drops a repeat click that arrives before the previous
        // one has finished being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConnectBtnClick(v);
            }

        });
    }

    @Override
    public void unbind() {
        UIActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the listener drops the anonymous class's hold on the activity, so the button no
        // longer calls into it.
        connectBtnView.setOnClickListener(null);
        connectBtnView = null;
    }
}
