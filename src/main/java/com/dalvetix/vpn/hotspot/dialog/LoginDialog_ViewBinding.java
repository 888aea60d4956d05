/*
 * Connects LoginDialog's views by id. The constructor fills the host URL and carrier id fields and
 * sends clicks on the login button to Login through a debouncing listener. unbind undoes all of
 * this and may run only once, because a second call finds target cleared and throws
 * IllegalStateException.
 */
package com.dalvetix.vpn.hotspot.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvetix.vpn.hotspot.R;

public class LoginDialog_ViewBinding implements Unbinder {
  private LoginDialog target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View loginButtonView;

  public LoginDialog_ViewBinding(final LoginDialog target, View source) {
    this.target = target;

    View view;
    target.hostUrlEditText = Utils.findRequiredViewAsType(source, R.id.host_url_ed, "field 'hostUrlEditText'", TextView.class);
    target.carrierIdEditText = Utils.findRequiredViewAsType(source, R.id.carrier_id_ed, "field 'carrierIdEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'Login'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Login();
      }
    });
  }

  @Override
  public void unbind() {
    LoginDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hostUrlEditText = null;
    target.carrierIdEditText = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
