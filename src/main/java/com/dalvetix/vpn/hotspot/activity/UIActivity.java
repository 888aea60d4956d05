/*
 * The VPN screen's base activity. onCreate sets the layout, binds the click handler, registers as
 * state listener and paints the button from the current state, and onDestroy unregisters. A click
 * in any state other than IDLE stops the VPN. When IDLE, it asks the system for VPN permission,
 * and onActivityResult then starts the VPN to selectedCountry, which subclasses fill in.
 */
package com.dalvetix.vpn.hotspot.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.TaskCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.dalvetix.vpn.hotspot.R;

/**
 * The VPN screen: its connect button connects to the picked country when idle and disconnects
 * otherwise, and its label follows the VPN's state.
 */
public abstract class UIActivity extends AppCompatActivity implements VpnStateListener {
    /** The picked country; null or one without a code means any. */
    protected Country selectedCountry;

    /**
     * Shared by start and stop: completion does nothing, and failure shows the SDK's message as a
     * long toast.
     */
    private final TaskCallback reportError = new TaskCallback() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(HydraException e) {
            Toast.makeText(UIActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);
        ButterKnife.bind(this);
        // Registering before reading the state means the label set next is current from the start
        // and later changes still reach it.
        HydraSdk.addVpnListener(this);
        onVpnStateChanged(HydraSdk.getState());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before destruction so the SDK stops calling back into this activity.
        HydraSdk.removeVpnListener(this);
        super.onDestroy();
    }

    @OnClick(R.id.connect_btn)
    public void onConnectBtnClick(View v) {
        // CONNECTING and every other non-IDLE state count as active, so a click there stops rather
        // than starts.
        if (HydraSdk.getState() != VPNState.IDLE) {
            HydraSdk.stopVPN(reportError);
            return;
        }
        // The user grants the VPN permission once; until then the system asks.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            // The request code is not checked in onActivityResult; only a RESULT_OK result starts
            // the VPN.
            startActivityForResult(prepare, 0);
        } else {
            // A null prepare means permission is already held, so the grant path runs directly
            // with RESULT_OK.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Maps a missing choice to the empty string. For example, selectedCountry null gives
            // "", and a country whose code is "us" gives "us".
            String country = selectedCountry == null || selectedCountry.getCountry() == null ? "" : selectedCountry.getCountry();
            HydraSdk.startVPN(country, reportError);
        }
    }

    @Override
    public void onVpnStateChanged(VPNState state) {
        ((Button) findViewById(R.id.connect_btn)).setText(state == VPNState.IDLE ? "Connect" : "Disconnect");
    }

    @Override
    public void onVpnEvent(VpnEvent vpnEvent) {
    }
}
