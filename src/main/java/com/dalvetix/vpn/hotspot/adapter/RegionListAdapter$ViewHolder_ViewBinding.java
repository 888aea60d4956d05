/*
 * Fills a list row holder's title and flag fields from its item view by resource id, and clears
 * both fields again in unbind. findRequiredViewAsType fails the bind if either view is missing or
 * has the wrong type. A second unbind throws because target is already null.
 */
package com.dalvetix.vpn.hotspot.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvetix.vpn.hotspot.R;

public class RegionListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RegionListAdapter.ViewHolder target;

    public RegionListAdapter$ViewHolder_ViewBinding(RegionListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.regionTitle = Utils.findRequiredViewAsType(source, R.id.region_title, "field \'regionTitle\'", TextView.class);

        target. countryImage = Utils.findRequiredViewAsType(source, R.id.countryImage, "field \'countryImage\'", ImageView.class);


   }

    @Override
    public void unbind() {
        RegionListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.regionTitle = null;
        target.countryImage = null;
    }
}
