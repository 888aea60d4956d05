/*
 * Assigns RegionChooserDialog's recycler view and progress bar by looking up their ids in the
 * source view, and sets both fields back to null in unbind.
 */
package com.dalvetix.vpn.hotspot.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvetix.vpn.hotspot.R;

public class RegionChooserDialog_ViewBinding implements Unbinder {
  private RegionChooserDialog target;

  public RegionChooserDialog_ViewBinding(RegionChooserDialog target, View source) {
    this.target = target;

    target.regionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.regions_recycler_view, "field 'regionsRecyclerView'", RecyclerView.class);
    target.regionsProgressBar = Utils.findRequiredViewAsType(source, R.id.regions_progress, "field 'regionsProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RegionChooserDialog target = this.target;
    // The first unbind clears target, so a second call throws here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regionsRecyclerView = null;
    target.regionsProgressBar = null;
  }
}
