/*
 * A dialog fragment where the user enters a network name and password, picks DHCP or a static IP,
 * and hands the result to a Wi-Fi manager singleton. onCreateDialog inflates the layout and
 * initView wires the listeners. The radio group shows the static-IP fields and binds them the
 * first time, and text changes toggle the connect button by password length. On connect, the
 * static path builds a WifiConfiguration through getConfig, which uses reflection on hidden
 * framework methods and fields and returns null on bad input; the DHCP path passes the trimmed
 * name and password to connectWPA2Network.
 */
package com.dorsazo.leansettings.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorsazo.leansettings.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class CustomAddWifiNetDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnFocusChangeListener, View.OnClickListener, TextWatcher {
    private RadioGroup custom_add_mWifi_RadioGroup = null;
    private EditText custom_add_wifiname;
    private EditText custom_add_password;
    private Button custom_mConnect_Button;
    private View mView;
    /**
     * These five static-IP fields stay null until the static radio button is first checked, so
     * setStaticIpConfiguration is only reached from the static branch of onClick, after they are
     * bound.
     */
    private EditText mIpAddressView;
    private EditText mGatewayView;
    private EditText mNetworkPrefixLengthView;
    private EditText mDns1View;
    private EditText mDns2View;
    /**
     * Used for the dialog builder, the input method service and color resources; it is null only
     * when the no-argument constructor ran, which onCreate handles by dismissing.
     */
    private final Context mContext;
    /**
     * Set in initView and read later by the delayed runnables in showSoftInput and
     * hideSoftInputFromWindow.
     */
    private InputMethodManager imm = null;

    public CustomAddWifiNetDialog(Context context) {
        mContext = context;
    }

    /** For the fragment manager, which restores a shown dialog with this constructor. */
    public CustomAddWifiNetDialog() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the fragment manager restores has lost the context its constructor was given,
        // so it is closed without showing; the user opens it again.
        if (mContext == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The inflated root is kept in mView because onCheckedChanged later looks up the static-IP
        // section and fields on it.
        mView = getLayoutInflater().inflate(R.layout.custom_add_wifi_net_dialog, null);

        initView(mView);

        AlertDialog dialog = builder.
                setView(mView)
                .setCancelable(true)
                .create();
        return dialog;
    }

    /**
     * view and mView are the same inflated layout here, since onCreateDialog assigns mView before
     * calling this.
     */
    private void initView(View view) {
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        custom_add_wifiname = mView.findViewById(R.id.custom_add_wifiname);
        custom_add_wifiname.setOnFocusChangeListener(this);

        custom_add_mWifi_RadioGroup = (RadioGroup) view.findViewById(R.id.custom_add_mWifi_RadioGroup);
        custom_add_mWifi_RadioGroup.setOnCheckedChangeListener(this);

        custom_add_password = (EditText) view.findViewById(R.id.custom_add_password);
        custom_add_password.setOnFocusChangeListener(this);
        custom_add_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Typing in the password drives onTextChanged, which decides whether the connect button
        // can take focus.
        custom_add_password.addTextChangedListener(this);

        Button mCancle_Button = (Button) mView.findViewById(R.id.custom_add_mCancle_Button);
        custom_mConnect_Button = (Button) mView.findViewById(R.id.custom_add_mConnect_Button);

        mCancle_Button.setOnClickListener(this);
        custom_mConnect_Button.setOnClickListener(this);
        // The button starts unreachable by focus navigation until the password reaches eight
        // characters and setConnectButtonEnable(true) runs.
        custom_mConnect_Button.setFocusable(false);
        // White text while focused and black otherwise; any focus change replaces the color that
        // setConnectButtonEnable last applied.
        custom_mConnect_Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    custom_mConnect_Button.setTextColor(Color.WHITE);
                } else {
                    custom_mConnect_Button.setTextColor(Color.BLACK);
                }

            }
        });
    }

    /**
     * Static shows the extra section, DHCP hides it; the radio group's state is read again in
     * onClick to choose the connect path.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.custom_add_mStaticIP_RadioButton) {
            mView.findViewById(R.id.custom_add_staticip).setVisibility(View.VISIBLE);
            // The null check binds the fields and adds listeners only once, so toggling between
            // the radio buttons never registers duplicate watchers.
            if (mIpAddressView == null){
                mIpAddressView = mView.findViewById(R.id.custom_add_ipaddress);
                mIpAddressView.setOnFocusChangeListener(this);
                mIpAddressView.addTextChangedListener(this);
                mGatewayView = mView.findViewById(R.id.custom_add_gateway);
                mGatewayView.setOnFocusChangeListener(this);
                mGatewayView.addTextChangedListener(this);
                mNetworkPrefixLengthView = mView.findViewById(R.id.custom_add_network_prefix_length);
                mNetworkPrefixLengthView.setOnFocusChangeListener(this);
                mNetworkPrefixLengthView.addTextChangedListener(this);
                mDns1View = mView.findViewById(R.id.custom_add_dns1);
                mDns1View.setOnFocusChangeListener(this);
                mDns1View.addTextChangedListener(this);
                mDns2View = mView.findViewById(R.id.custom_add_dns2);
                mDns2View.setOnFocusChangeListener(this);
                mDns2View.addTextChangedListener(this);
            }
        } else if (checkedId == R.id.custom_add_mDhcpIp_RadioButton) {
            mView.findViewById(R.id.custom_add_staticip).setVisibility(View.GONE);
            try {
                WifiConfiguration config = new WifiConfiguration();
                Method setIpAssignment = null;
                Method getIpAssignment = null;

                // The IP assignment enum type cannot be named at compile time, so its class is
                // taken from the value the getter returns and DHCP is looked up by constant name.
                getIpAssignment = config.getClass().getMethod("getIpAssignment");
                Object ipAssignment = getIpAssignment.invoke(config);

                Class<?> enumClassIpAssignment = ipAssignment.getClass();

                setIpAssignment = config.getClass().getMethod("setIpAssignment", enumClassIpAssignment);

                Object DHCP = Enum.valueOf((Class) enumClassIpAssignment, "DHCP");
                setIpAssignment.invoke(config, DHCP);
            } catch (IllegalAccessException e) {
                // A missing method or failed call is only printed; the radio change itself still
                // takes effect.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the name, password and static-IP fields: gaining focus shows the keyboard and
     * losing it hides the keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showSoftInput(v);
        } else {
            hideSoftInputFromWindow(v);
        }
    }

    private void showSoftInput(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The request is made immediately with SHOW_IMPLICIT and again 200 ms later with no flags;
        // v is captured by the runnable.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(v, 0);
            }
        }, 200);
    }

    /**
     * Focus is cleared first, and the keyboard is hidden 200 ms later using the view's window
     * token at that moment.
     */
    private void hideSoftInputFromWindow(final View v) {
        v.clearFocus();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * Parses numeric text through the framework's numericToInetAddress found by reflection; the
     * result is null when the lookup or call fails, or when the address is not IPv4, since the
     * cast then throws.
     */
    private Inet4Address getIPv4Address(String text) {
        try {
            Class<?> clazz = Class.forName("android.net.NetworkUtils");
            Method numericToInetAddress = clazz.getMethod("numericToInetAddress", String.class);
            return (Inet4Address) numericToInetAddress.invoke(clazz.newInstance(), text);
        } catch (IllegalArgumentException | ClassCastException e) {
            // not a valid IPv4 address
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
                | InvocationTargetException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the SSID is set here; key management, the key and addressing are added by getConfig.
     */
    private WifiConfiguration createWifiConfiguration() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = AccessPoint.convertToQuotedString(custom_add_wifiname.getText().toString());

        return config;
    }

    /**
     * Marks the config STATIC first, then fills the static settings in the order IP and prefix,
     * gateway, then DNS. A blank IP or gateway, or a prefix outside 0 to 32, disables the connect
     * button and returns null. On success it returns the same config it was given.
     */
    private WifiConfiguration setStaticIpConfiguration(WifiConfiguration config) {
        try {
            Method setIpAssignment = null;
            Method setStaticIpConfiguration = null;
            Method getIpAssignment = null;
            Method getStaticIpConfiguration = null;

            getIpAssignment = config.getClass().getMethod("getIpAssignment");
            Object ipAssignment = getIpAssignment.invoke(config);

            Class<?> enumClassIpAssignment = ipAssignment.getClass();

            getStaticIpConfiguration = config.getClass().getMethod("getStaticIpConfiguration");
            Object mStaticIpConfiguration = getStaticIpConfiguration.invoke(config);

            setIpAssignment = config.getClass().getMethod("setIpAssignment", enumClassIpAssignment);
            Object Static = Enum.valueOf((Class) enumClassIpAssignment, "STATIC");
            setIpAssignment.invoke(config, Static);

            // A fresh configuration normally has no static settings object, so one is created by
            // reflection.
            if (mStaticIpConfiguration == null) {
                mStaticIpConfiguration = Class.forName("android.net.StaticIpConfiguration").newInstance();
            }


            // The LinkAddress(InetAddress, int) constructor is fetched reflectively to build the
            // address with its prefix.
            Constructor<?> constructor = LinkAddress.class.getConstructor(InetAddress.class, int.class);
            String ipAddr = mIpAddressView.getText().toString();

            if (TextUtils.isEmpty(ipAddr)) {
                setConnectButtonEnable(false);
                return null;
            }
            // The prefix field must hold a decimal integer. Otherwise parseInt throws
            // NumberFormatException, caught below.
            int networkPrefixLength = Integer.parseInt(mNetworkPrefixLengthView.getText()
                    .toString());
            // For example "24" passes, while "33" or "-1" disables the button and returns null
            // before any address is set.
            if (networkPrefixLength < 0 || networkPrefixLength > 32) {
                setConnectButtonEnable(false);
                return null;
            }
            // InetAddress.getByName takes either a literal or a host name; a name that cannot be
            // resolved throws UnknownHostException, caught below.
            LinkAddress linkAddress = (LinkAddress) constructor.newInstance(
                    InetAddress.getByName(ipAddr), networkPrefixLength);
            // ipAddress, gateway and dnsServers are public fields on the static settings class,
            // found with getField and written directly.
            Field field = mStaticIpConfiguration.getClass().getField("ipAddress");
            field.set(mStaticIpConfiguration, linkAddress);


            ipAddr = mGatewayView.getText().toString();

            if (TextUtils.isEmpty(ipAddr)) {
                setConnectButtonEnable(false);
                return null;
            }
            field = mStaticIpConfiguration.getClass().getField("gateway");
            field.set(mStaticIpConfiguration, InetAddress.getByName(ipAddr));


            field = mStaticIpConfiguration.getClass().getField("dnsServers");
            List<InetAddress> mDnsServers = (List<InetAddress>) field.get(
                    mStaticIpConfiguration);

            // Old DNS entries are cleared so the list holds only DNS1 then DNS2 from this attempt.
            if (mDnsServers != null) {
                mDnsServers.clear();
            }

            String dns = mDns1View.getText().toString();
            if (TextUtils.isEmpty(dns)) {
                // An empty DNS1 gets the hint string written into the field and no server added on
                // this call; the next attempt parses that text.
                mDns1View.setText(R.string.wifi_dns1_hint);
            } else {
                InetAddress dnsAddr = getIPv4Address(dns);
                if (dnsAddr != null && mDnsServers != null)
                    mDnsServers.add(dnsAddr);
            }
            // DNS2 is optional, and an entry that getIPv4Address cannot parse is skipped without
            // any message.
            if (mDns2View.length() > 0) {
                dns = mDns2View.getText().toString();
                InetAddress dnsAddr = getIPv4Address(dns);
                if (dnsAddr != null && mDnsServers != null)
                    mDnsServers.add(dnsAddr);
            }

            // Math.random returns a value in [0, 1), so the cast gives 0 to 99; for example 0.4271
            // becomes 42.
            config.networkId = (int) (Math.random() * 100);
            // The setter is looked up by the runtime class of the static settings object, which
            // must match its declared parameter type exactly.
            setStaticIpConfiguration = config.getClass().getMethod("setStaticIpConfiguration",
                    mStaticIpConfiguration.getClass());
            setStaticIpConfiguration.invoke(config, mStaticIpConfiguration);
            return config;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            setConnectButtonEnable(false);
        }
        // Null when a step failed, so no half-filled STATIC config is added.
        return null;
    }

    /**
     * Builds the WPA-PSK config, sets the key, then applies the static settings, whose null result
     * on bad input is returned unchanged.
     */
    private WifiConfiguration getConfig() {
        WifiConfiguration config = null;
        config = createWifiConfiguration();
        // A WPA/WPA2 personal network, as the DHCP path joins it through connectWPA2Network.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        // An empty password leaves preSharedKey untouched.
        if (custom_add_password.length() != 0) {
            String password = custom_add_password.getText().toString();

            // A 64-character hex string is stored raw; anything else is wrapped in double quotes,
            // so secret123 is stored as "secret123" with the quotes included.
            if (password.matches("[0-9A-Fa-f]{64}")) {
                config.preSharedKey = password;
            } else {
                config.preSharedKey = '"' + password + '"';
            }
        }
        if (custom_add_password.length() > 0) {
            WifiConfigSharedPreUtils.getInstance()
                    .putString(custom_add_password.getText().toString(), custom_add_password.getText().toString());
        }
        // A null here reaches onClick, which returns early and leaves the dialog open so the
        // fields can be corrected.
        config = setStaticIpConfiguration(config);

        return config;
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses; connect dismisses too, except when the static config could not be
        // built.
        int id = v.getId();
        if (id == R.id.custom_add_mCancle_Button) {
            dismiss();
        } else if (id == R.id.custom_add_mConnect_Button) {

            if (custom_add_mWifi_RadioGroup.getCheckedRadioButtonId() == R.id.custom_add_mStaticIP_RadioButton) {
                WifiConfiguration config = getConfig();
                if (config == null) {
                    return;
                }
                // The same config object is passed first to addNetwork and then to updateNetwork.
                AdolphWiFiManager.getInstance(mContext).addNetwork(config);
                AdolphWiFiManager.getInstance(mContext).updateNetwork(config);
            } else {
                // Unlike the static path, the DHCP path trims spaces from both the name and the
                // password.
                String ssid = custom_add_wifiname.getText().toString().trim();
                String pwd = custom_add_password.getText().toString().trim();
                AdolphWiFiManager.getInstance(mContext).connectWPA2Network(ssid, pwd);
            }
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shared by the password and the static-IP fields, yet it checks only the trimmed password;
     * for example "  abc1234 " trims to seven characters and disables the button, and typing in
     * any static field can re-enable it after setStaticIpConfiguration disabled it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String pwd = custom_add_password.getText().toString().trim();
        if (pwd.length() >= 8) {
            setConnectButtonEnable(true);
        } else {
            setConnectButtonEnable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only focusability and text color change; the click listener stays, so a direct tap still
     * reaches onClick.
     */
    private void setConnectButtonEnable(boolean enable) {
        custom_mConnect_Button.setFocusable(enable);
        custom_mConnect_Button.setTextColor(mContext.getResources().getColor(enable ? R.color.black : R.color.gray));
    }

}
