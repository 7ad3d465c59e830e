/*
 * Dialog for joining one access point. It shows the SSID, takes a password, and lets the user
 * choose DHCP or a static IPv4 setup. The fragment is itself the listener for the radio group,
 * field focus, button clicks and text changes, so one watcher and one focus handler serve every
 * input. Choosing static binds the extra fields lazily. On connect, the static path builds a full
 * WifiConfiguration through getConfig, which fills security first and then static addressing by
 * reflection; the other path hands the trimmed password straight to the manager's connect. After
 * connecting it posts an UPDATEWIFILIST event and closes.
 */
package com.dorsazo.leansettings.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CustomWifiConnectDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnClickListener, TextWatcher{

    /**
     * Tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();
    /**
     * Set by the constructor and used for the input method service, colours and the manager
     * singleton; cleared in onDestroyView.
     */
    private Context mContext;
    /**
     * The network being joined; its ssid, networkId and security drive every config path. A null
     * value here means the dialog was restored, and onCreate closes it.
     */
    private AccessPoint accessPoint;
    /**
     * Root of the inflated layout, kept so the static fields can be found later, on the first
     * static choice.
     */
    private View mView;
    private RadioGroup mWifi_RadioGroup = null;
    private TextView custom_wifiname;
    private EditText custom_password;
    /**
     * This and the other four static fields stay null until initStaticLLayout runs.
     */
    private EditText mIpAddressView;	//ip地址
    private EditText mGatewayView;	//网关
    private EditText mNetworkPrefixLengthView;	//子网前缀长度
    private EditText mDns1View;	//DNS1
    private EditText mDns2View;	//DNS2
    private InputMethodManager imm = null;
    private Button btnConnect;
    private LinearLayout lLayoutStatic;

    /**
     * Normal entry point: the context and access point live only in fields, so a recreated
     * fragment loses them.
     */
    public CustomWifiConnectDialog(Context context,AccessPoint accessPoint)
    {
        mContext = context;
        this.accessPoint = accessPoint;
    }

    /** For the fragment manager, which restores a shown dialog with this constructor. */
    public CustomWifiConnectDialog() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the fragment manager restores has lost what its constructor was given, so it
        // is closed without showing; the user opens it again from the list.
        if (accessPoint == null) {
            setShowsDialog(false);
            dismiss();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog takes the view; initView relies on
        // mContext and accessPoint already being set.
        mView = getLayoutInflater().inflate(R.layout.customwificonntectdialog, null);
        initView(mView);

        return builder.setView(mView).setCancelable(true).create();
    }

    /**
     * Binds the name label, password and buttons, and makes this fragment their listener. The
     * password gets focus first and shows as visible text; the cancel button is made
     * non-focusable, so key focus moves between the password and connect.
     */
    private void initView(View v) {
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //WIFI名称
        custom_wifiname = (TextView) v.findViewById(R.id.custom_wifiname);
        //密码
        custom_password = (EditText) v.findViewById(R.id.custom_password);
        mWifi_RadioGroup = (RadioGroup) v.findViewById(R.id.custom_mWifi_RadioGroup);
        mWifi_RadioGroup.setOnCheckedChangeListener(this);
        custom_password.setOnFocusChangeListener(this);
        custom_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        custom_password.requestFocus();
        custom_password.addTextChangedListener(this);
        //lLayoutStatic
        lLayoutStatic = v.findViewById(R.id.lLayoutStatic);
        //取消按钮
        Button btnCancel = (Button) v.findViewById(R.id.custom_mCancle_Button);
        //连接按钮
        btnConnect = (Button) v.findViewById(R.id.custom_mConnect_Button);

        btnCancel.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnCancel.setFocusable(false);

        // Appends the SSID to the label text that comes from the layout, e.g. a label "Name: " and
        // ssid Home give "Name: Home".
        custom_wifiname.setText(String.format("%s%s", custom_wifiname.getText(), accessPoint.ssid));
    }

    /**
     * Binds the five static fields once: the null check on the IP view keeps listeners from being
     * added twice when static is chosen again. Each field shares the password's focus and text
     * listeners.
     */
    private void initStaticLLayout(){
        if (null == mIpAddressView){
            mIpAddressView = (EditText) mView.findViewById(R.id.custom_ipaddress);
            mIpAddressView.setOnFocusChangeListener(this);
            mIpAddressView.addTextChangedListener(this);

            mGatewayView = (EditText) mView.findViewById(R.id.custom_gateway);
            mGatewayView.setOnFocusChangeListener(this);
            mGatewayView.addTextChangedListener(this);

            mNetworkPrefixLengthView = (EditText) mView.findViewById(R.id.custom_network_prefix_length);
            mNetworkPrefixLengthView.setOnFocusChangeListener(this);
            mNetworkPrefixLengthView.addTextChangedListener(this);

            mDns1View = (EditText) mView.findViewById(R.id.custom_dns1);
            mDns1View.setOnFocusChangeListener(this);
            mDns1View.addTextChangedListener(this);

            mDns2View = (EditText) mView.findViewById(R.id.custom_dns2);
            mDns2View.setOnFocusChangeListener(this);
            mDns2View.addTextChangedListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Static shows the address block and makes sure its fields exist. getConfig is only
        // reached while static is checked, so the fields are bound by then.
        if(checkedId == R.id.custom_mStaticIP_RadioButton){
            lLayoutStatic.setVisibility(View.VISIBLE);
            initStaticLLayout();
        }else if(checkedId == R.id.custom_mDhcpIp_RadioButton){
            // DHCP hides the block; text already typed into the static fields stays in the views.
            lLayoutStatic.setVisibility(View.GONE);
            WifiConfiguration config = new WifiConfiguration();
            try {
                Object obj = config.getClass().getMethod("getIpAssignment").invoke(config);
                Class clazz = obj.getClass();

                Method m = config.getClass().getMethod("setIpAssignment", clazz);
                Object object = Enum.valueOf(clazz, "DHCP");
                m.invoke(config, object);
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean arg1) {
        Log.d(TAG, "[CustomWifiConnectDialog] onFocusChange arg1:" + arg1);
        // Gaining focus raises the keyboard; losing it clears focus and hides the keyboard.
        if (arg1) {
            showSoftInput(v);
        } else {
            hideSoftInputFromWindow(v);
        }
    }

    /**
     * Asks for the keyboard at once with SHOW_IMPLICIT, then asks again 200 ms later with no
     * flags, posted on the view.
     */
    private void showSoftInput(final View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.showSoftInput(v, 0);
            }
        }, 200);
    }

    /**
     * Clears focus at once, but hides the keyboard only after 200 ms, using the view's window
     * token as it is at that time.
     */
    private void hideSoftInputFromWindow(final View v) {
        // 延迟收起软键盘
        v.clearFocus();
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 200);

    }

    private Inet4Address getIPv4Address(String text) {
        try {
            Class cls = Class.forName("android.net.NetworkUtils");
            Object obj = cls.newInstance();
            Method m = cls.getMethod("numericToInetAddress", String.class);
            return (Inet4Address) m.invoke(obj, text);
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unsaved network (networkId -1) is named by its quoted SSID; a saved one is named by its
     * id, and SSID is left unset.
     */
    private WifiConfiguration createWifiConfiguration(){
        WifiConfiguration config = new WifiConfiguration();
        if(accessPoint.networkId == -1){
            config.SSID = AccessPoint.convertToQuotedString(accessPoint.ssid);
        }else{
            config.networkId = accessPoint.networkId;
        }
        return config;
    }

    /**
     * Sets IP assignment to STATIC before filling the fields. It returns null when a reflection
     * step fails, an address cannot be resolved, the IP address or gateway is empty, or the prefix
     * length is missing, not a number or outside 0..32.
     */
    private WifiConfiguration setStaticIpConfiguration(WifiConfiguration config){
        try {
            Object obj = config.getClass().getMethod("getIpAssignment").invoke(config);
            // The enum type is taken from the runtime class of the current value, so
            // setIpAssignment can be looked up with it and STATIC resolved by name.
            Class clazz = obj.getClass();

            Object object2 = config.getClass().getMethod("getStaticIpConfiguration").invoke(config);
            Method m = config.getClass().getMethod("setIpAssignment", clazz);
            Object object = Enum.valueOf(clazz, "STATIC");
            m.invoke(config, object);

            // A config that holds no StaticIpConfiguration gets a new one, built by reflection.
            if (object2 == null) {
                Class clsStaticIpConfiguration = Class.forName("android.net.StaticIpConfiguration");
                object2 = clsStaticIpConfiguration.newInstance();
            }
            Constructor<LinkAddress> constructor = LinkAddress.class.getConstructor(InetAddress.class, int.class);
            String ipadd = mIpAddressView.getText().toString();
            // By this point the config already says STATIC, but returning null keeps it from being
            // used.
            if (TextUtils.isEmpty(ipadd)) {
                setConnectButtonEnable(false);
                return null;
            }
            // An empty or non-numeric prefix throws NumberFormatException, which is caught below.
            // For example, 24 passes, while 33 and -1 fail the range test.
            int ipint = Integer.parseInt(mNetworkPrefixLengthView.getText().toString());
            if(ipint <0 || ipint > 32){
                setConnectButtonEnable(false);
                return null;
            }
            // getByName accepts literals or host names; a failed lookup ends in the
            // UnknownHostException catch and a null result.
            LinkAddress linkAddress = constructor.newInstance(InetAddress.getByName(ipadd), ipint);
            Field fIp = object2.getClass().getField("ipAddress");
            fIp.set(object2, linkAddress);

            String gateway = mGatewayView.getText().toString();
            if (TextUtils.isEmpty(gateway)) {
                setConnectButtonEnable(false);
                return null;
            }
            Field fGateWay = object2.getClass().getField("gateway");
            fGateWay.set(object2, InetAddress.getByName(gateway));

            Field fdnsServers = object2.getClass().getField("dnsServers");
            @SuppressWarnings("unchecked")
            List<InetAddress> dnsServers = (List<InetAddress>) fdnsServers.get(object2);
            // Existing DNS entries are cleared, so only the servers typed now remain.
            if (dnsServers != null) {
                dnsServers.clear();
            }
            String dns1 = mDns1View.getText().toString();
            // An empty DNS1 is filled with the hint string and adds no server on this pass. A DNS1
            // that does not parse as IPv4 is skipped.
            if (TextUtils.isEmpty(dns1)) {
                mDns1View.setText(R.string.wifi_dns1_hint);
            }else{
                Inet4Address mDns1 = getIPv4Address(dns1);
                if ( mDns1!= null &&  dnsServers != null) {
                    dnsServers.add(mDns1);
                }
            }

            // DNS2 is optional; it is added after DNS1, and only when it parses as IPv4.
            if (mDns2View.length() > 0) {
                Inet4Address mDns2 = getIPv4Address(mDns2View.getText().toString());
                if (mDns2 != null && dnsServers != null) {
                    dnsServers.add(mDns2);
                }
            }

            // The id is taken from the access point, -1 when the network is not saved yet.
            config.networkId = accessPoint.networkId;

            // The setter is found by the runtime class of the static config object. It is applied
            // last, after every field is set.
            m = config.getClass().getMethod("setStaticIpConfiguration", object2.getClass());
            m.invoke(config, object2);

            return config;
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            setConnectButtonEnable(false);
        }
        return null;
    }

    /**
     * Builds the config for a static connect: identity first, then key management and secrets by
     * accessPoint.security (0 open, 1 WEP, 2 PSK, 3 EAP, and any other value gives null), then
     * static addressing. The result is null whenever that last step fails.
     */
    private WifiConfiguration getConfig() {
        if (accessPoint == null) {
            return null;
        }

        WifiConfiguration config = createWifiConfiguration();

        switch (accessPoint.security) {
            case 0:  // WifiConfiguration.SECURITY_NONE
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case 1:  // WifiConfiguration.SECURITY_WEP
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                // WEP keys of exactly 10, 26 or 58 hex digits are kept raw as hex keys; anything
                // else is quoted as text. For example, 0123456789 stays as it is, while abc12
                // becomes "abc12".
                if (custom_password.length() != 0) {
                    int length = custom_password.length();
                    String password = custom_password.getText().toString();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;

            case 2:  // WifiConfiguration.SECURITY_PSK
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (custom_password.length() != 0) {
                    String password = custom_password.getText().toString();
                    // Exactly 64 hex digits are taken as a raw key; any other password is quoted
                    // as a passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;

            case 3:
                //WifiConfiguration.SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.enterpriseConfig = new WifiEnterpriseConfig();
                // A visible password field sets the password only if it holds text; a hidden field
                // sets whatever it holds, which may be empty.
                if (custom_password.isShown()) {
                    if (custom_password.length() > 0) {
                        config.enterpriseConfig.setPassword(custom_password.getText().toString());
                    }
                } else {
                    config.enterpriseConfig.setPassword(custom_password.getText().toString());
                }
                break;

            default:
                return null;
        }

        // A non-empty password is stored under the SSID before the static step, so it is kept even
        // if that step returns null.
        if(custom_password.length() > 0){
            WifiConfigSharedPreUtils.getInstance().putString(accessPoint.ssid, custom_password.getText().toString());
        }

        return setStaticIpConfiguration(config);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_mCancle_Button) {
            dismiss();
        } else if (id == R.id.custom_mConnect_Button) {
            // The static path builds the config through getConfig. The other path trims the
            // password, stores it under the SSID and connects. Both post a list update and then
            // close, unless the static config could not be built.
            if(mWifi_RadioGroup.getCheckedRadioButtonId() == R.id.custom_mStaticIP_RadioButton){
                WifiConfiguration staticconfig = getConfig();
                // The dialog stays open with the fields as typed, and no list update is posted.
                if (staticconfig == null) {
                    return;
                }
                // The same config is passed first to addNetwork, then to updateNetwork, on the
                // manager singleton.
                AdolphWiFiManager.getInstance(mContext).addNetwork(staticconfig);
                AdolphWiFiManager.getInstance(mContext).updateNetwork(staticconfig);
            }else{
                String pwd = custom_password.getText().toString().trim();
                //自定义连接
                if (accessPoint != null) {
                    WifiConfigSharedPreUtils.getInstance().putString(accessPoint.ssid, pwd);
                    AdolphWiFiManager.getInstance(mContext).connect(accessPoint, pwd);
                }
            }
            EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATEWIFILIST));
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Every watched field, the password and the five static ones, lands here, but only the trimmed
     * password is checked. For example, "  abc1234 " trims to 7 characters and marks connect
     * unusable, while 8 or more marks it usable.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        String pwd = custom_password.getText().toString().trim();
        if (pwd.length() < 8) {
            setConnectButtonEnable(false);

        } else {
            setConnectButtonEnable(true);
        }
    }

    /**
     * Shows the state only through focusability and text colour (white when usable, black_ivory
     * otherwise); the click listener stays attached either way.
     */
    private void setConnectButtonEnable(boolean enable){
        btnConnect.setFocusable(enable);
        btnConnect.setTextColor(mContext.getResources().getColor(enable?R.color.white:R.color.black_ivory));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Drops the context and access point, so the fragment stops holding them once its view is
     * gone; a later onCreate with no access point closes the dialog.
     */
    @Override
    public void onDestroyView() {
        accessPoint = null;
        mContext = null;

        super.onDestroyView();
    }
}
