/*
 * A dialog that binds its list and progress bar, attaches an empty adapter, then asks the SDK for
 * countries. Both callbacks hide the progress bar: success fills the adapter and failure shows a
 * toast. A tap in the adapter comes back through onCountrySelected, which hands the country to the
 * host activity through RegionChooserInterface and dismisses the dialog. The host activity must
 * implement that interface.
 */
package com.dalvetix.vpn.hotspot.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.adapter.RegionListAdapter;

import java.util.List;

/**
 * Lists the backend's countries, with a progress bar while they load, and hands the tapped one to
 * the activity.
 */
public class RegionChooserDialog extends DialogFragment implements RegionListAdapter.OnCountrySelectedListener {
    /**
     * Callers pass this tag when showing the dialog with the fragment manager.
     */
    public static final String TAG = RegionChooserDialog.class.getSimpleName();

    @BindView(R.id.regions_recycler_view)
    RecyclerView regionsRecyclerView;
    @BindView(R.id.regions_progress)
    ProgressBar regionsProgressBar;

    public static RegionChooserDialog newInstance() {
        return new RegionChooserDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_region_chooser, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bound fields are null until this call, so it must come before any use below.
        ButterKnife.bind(this, view);
        // final so the SDK callback can reach it; this dialog is the adapter's selection listener.
        final RegionListAdapter adapter = new RegionListAdapter(this);
        regionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        regionsRecyclerView.setAdapter(adapter);
        // Stays visible until one of the two callbacks runs.
        regionsProgressBar.setVisibility(View.VISIBLE);
        HydraSdk.countries(new Callback<List<Country>>() {
            @Override
            public void success(List<Country> countries) {
                // Hidden in both branches so the bar never stays visible after the request ends.
                regionsProgressBar.setVisibility(View.GONE);
                adapter.setCountries(countries);
            }

            @Override
            public void failure(HydraException e) {
                regionsProgressBar.setVisibility(View.GONE);
                Toast.makeText(regionsRecyclerView.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCountrySelected(Country country) {
        ((RegionChooserInterface) getActivity()).onRegionSelected(country);
        // Dismissed only after the host has the country, so the choice is stored before the dialog
        // closes.
        dismiss();
    }

    /**
     * The contract a host activity implements to receive the tapped country.
     */
    public interface RegionChooserInterface {
        void onRegionSelected(Country country);
    }
}
