/*
 * Chooses on creation between logging in and picking a region. If the SDK already has a session,
 * the region chooser opens at once. Otherwise LoginDialog calls back into onLogin, which stores
 * the host and carrier in the application's preferences, logs in, and opens the chooser on
 * success. The picked country goes into selectedCountry, inherited from UIActivity, where the
 * connect button reads it.
 */
package com.dalvetix.vpn.hotspot.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.TaskCallback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.dalvetix.vpn.hotspot.MainApplication;
import com.dalvetix.vpn.hotspot.dialog.LoginDialog;
import com.dalvetix.vpn.hotspot.dialog.RegionChooserDialog;

/**
 * Logs in through LoginDialog when not logged in, then offers the region list.
 */
public class MainActivity extends UIActivity implements LoginDialog.LoginCallback, RegionChooserDialog.RegionChooserInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the VPN layout and registers the state listener before either dialog
        // is shown.
        super.onCreate(savedInstanceState);
        if (HydraSdk.isLoggedIn()) {
            showRegionDialog();
        } else {
            LoginDialog.newInstance().show(getSupportFragmentManager(), LoginDialog.TAG);
        }
    }

    @Override
    public void onLogin(String host_url, String carrier_id) {
        ((MainApplication) getApplication()).getPreferences().edit()
                .putString(MainApplication.HOST_KEY, host_url)
                .putString(MainApplication.CARRIER_KEY, carrier_id)
                .apply();
        HydraSdk.login(host_url, carrier_id, new TaskCallback() {
            @Override
            public void onComplete() {
                showRegionDialog();
            }

            @Override
            public void onError(HydraException e) {
                // A failed login only shows the SDK's message; this callback does not open either
                // dialog.
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDialogDone() {
    }

    @Override
    public void onRegionSelected(Country country) {
        // Only records the choice; nothing connects until the user taps the connect button.
        selectedCountry = country;
    }

    private void showRegionDialog() {
        // The login callback can arrive while the activity is already finishing; the dialog is not
        // shown in that case.
        if (!isFinishing()) {
            RegionChooserDialog.newInstance().show(getSupportFragmentManager(), RegionChooserDialog.TAG);
        }
    }
}
