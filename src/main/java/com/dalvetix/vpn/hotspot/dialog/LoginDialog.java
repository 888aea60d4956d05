/*
 * Shows a login dialog with a host URL field and a carrier id field, fills both from the
 * application's shared preferences when the view is created, and passes the two values to the
 * hosting activity through LoginCallback. The activity becomes the callback in onAttach only if it
 * implements the interface, and the reference is dropped in onDetach. ButterKnife binds the fields
 * and the login button in onViewCreated, so the fields can be used only after that call, and Login
 * then runs at once, which dismisses the dialog.
 */
package com.dalvetix.vpn.hotspot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvetix.vpn.hotspot.MainApplication;
import com.dalvetix.vpn.hotspot.R;

public class LoginDialog extends DialogFragment {
    public static final String TAG = LoginDialog.class.getSimpleName();

    @BindView(R.id.carrier_id_ed)
    EditText carrierIdEditText;
    @BindView(R.id.host_url_ed)
    TextView hostUrlEditText;

    /**
     * Builds the fragment with an empty argument bundle; the class never reads any arguments.
     */
    public static LoginDialog newInstance() {

        Bundle args = new Bundle();

        LoginDialog fragment = new LoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts a fixed default in place of either field left empty, then calls onLogin before
     * onDialogDone and dismisses the dialog. Text made only of spaces is not empty, so it is
     * passed on unchanged.
     */
    @OnClick(R.id.login_btn)
    public void Login() {
        String host_url = hostUrlEditText.getText().toString();
        if (host_url.equals("")) {
            host_url = "https://backend.northghost.com";
        }
        String carrier_id = carrierIdEditText.getText().toString();
        if (carrier_id.equals("")) {
            carrier_id = "YOUR_CARRIER_ID";
        }
        listener.onLogin(host_url, carrier_id);
        listener.onDialogDone();
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container);

        return view;
    }

    public interface LoginCallback {
        void onDialogDone();

        void onLogin(String host_url, String carrier_id);
    }

    LoginCallback listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginCallback) {
            listener = (LoginCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Keys missing from the store give the same defaults that Login uses, so an empty store
        // still yields a full pair of values.
        SharedPreferences sharedPreferences = ((MainApplication) getActivity().getApplication()).getPreferences();
        String stored_host = sharedPreferences.getString("com.northghost.afvclient.STORED_HOST_KEY", "https://backend.northghost.com");
        hostUrlEditText.setText(stored_host);
        String stored_carrier = sharedPreferences.getString("com.northghost.afvclient.CARRIER_ID_KEY", "YOUR_CARRIER_ID");
        carrierIdEditText.setText(stored_carrier);
        hostUrlEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Log in right away with the stored or default values.
        Login();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature must be requested before the dialog's content is set, and that happens
        // only after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
