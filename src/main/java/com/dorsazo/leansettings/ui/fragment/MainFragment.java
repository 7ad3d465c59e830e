/*
 * Shows a TV-style browse screen of settings entries, one row per category, and opens the matching
 * screen or dialog when an entry is clicked. updateCategoryRowData turns the category map returned
 * by GlobalData into ListRows of FunctionModule items held in mCategoryRowAdapter, and the whole
 * set is rebuilt whenever an update event arrives or the engineer-mode password is accepted.
 * ItemViewClickedListener sends each click to an activity, another package's activity or a dialog.
 * The fragment registers with EventBus and the hosting MainActivity in onCreate and leaves
 * EventBus in onDestroy, so those two calls must stay paired.
 */
package com.dorsazo.leansettings.ui.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.MainActivity;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.detection.CameraDialog;
import com.dorsazo.leansettings.detection.StorageDialog;
import com.dorsazo.leansettings.detection.VoiceDetectionDialog;
import com.dorsazo.leansettings.model.EbMessageEvent;
import com.dorsazo.leansettings.model.FunctionModule;
import com.dorsazo.leansettings.model.GlobalData;
import com.dorsazo.leansettings.presenter.GridItemPresenter;
import com.dorsazo.leansettings.presenter.IconHeaderItemPresenter;
import com.dorsazo.leansettings.ui.dialog.BackLightDialog;
import com.dorsazo.leansettings.ui.dialog.BluetoothDialog;
import com.dorsazo.leansettings.ui.dialog.CustomNetCheckDialog;
import com.dorsazo.leansettings.ui.dialog.DeviceActivateDialog;
import com.dorsazo.leansettings.ui.dialog.FloatBallDialog;
import com.dorsazo.leansettings.ui.dialog.FontSizeDialog;
import com.dorsazo.leansettings.ui.dialog.HdmiDialog;
import com.dorsazo.leansettings.ui.dialog.LanguageDialog;
import com.dorsazo.leansettings.ui.dialog.NavigationDialog;
import com.dorsazo.leansettings.ui.dialog.Net4GCheckDialog;
import com.dorsazo.leansettings.ui.dialog.OneKeyRecoveryDialog;
import com.dorsazo.leansettings.ui.dialog.RebootDialog;
import com.dorsazo.leansettings.ui.dialog.RestoreFactoryDialog;
import com.dorsazo.leansettings.ui.dialog.ScreenOffTimeoutDialog;
import com.dorsazo.leansettings.ui.dialog.VolumeDialog;
import com.dorsazo.leansettings.utils.DialogUtil;
import com.dorsazo.leansettings.utils.PackageUtils;
import com.dorsazo.leansettings.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MainActivity.KeyEventListener so the host activity can pass key, long-click and touch
 * input to this fragment.
 */
public class MainFragment extends BrowseSupportFragment implements MainActivity.KeyEventListener {
    private final String TAG = MainFragment.class.getName();
    /**
     * Top-level adapter holding one ListRow per category. It is created once in onCreate and
     * cleared and refilled by each updateCategoryRowData call.
     */
    private ArrayObjectAdapter mCategoryRowAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUIElements();
        setupEventListeners();
        prepareEntranceTransition();
        mCategoryRowAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mCategoryRowAdapter);
        mCategoryRowAdapter.clear();
        updateCategoryRowData();
        startEntranceTransition();
        ((MainActivity) requireActivity()).setKeyEventListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //定义处理接收方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EbMessageEvent eventMessage) {
        Log.d(TAG, "onMessageEvent: " + eventMessage.getType());
        if (eventMessage.getType() == EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA) {
            updateCategoryRowData();
        }
    }

    /**
     * Clears first, so repeated calls replace the rows instead of adding to them. Rows appear in
     * the iteration order of the map that GlobalData.initData returns, one HeaderItem per key.
     */
    private void updateCategoryRowData() {
        mCategoryRowAdapter.clear();
        Log.d(TAG, "updateCategoryRowData");
        for (Map.Entry<String, ArrayList<FunctionModule>> entry : GlobalData.initData(this).entrySet()) {
            HeaderItem gridHeader = new HeaderItem(entry.getKey());
            // Each row gets its own GridItemPresenter bound to this fragment.
            GridItemPresenter mGridPresenter = new GridItemPresenter(this);
            ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
            ArrayList<FunctionModule> list = entry.getValue();
            for (FunctionModule functionModule : list) {
                gridRowAdapter.add(functionModule.functonName);
            }
            // setItems replaces the adapter's contents with the FunctionModule objects themselves.
            // That is why the click listener receives FunctionModule instances and can read
            // jumpClass and functonName.
            gridRowAdapter.setItems(list, null);
            ListRow row = new ListRow(gridHeader, gridRowAdapter);
            mCategoryRowAdapter.add(row);
        }
    }


    /**
     * The title view exists only after the view is created, so the search affordance can be hidden
     * here and not in onCreate.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View search = getTitleViewAdapter().getSearchAffordanceView();
        search.setVisibility(View.GONE);

    }


    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK and 82 is KeyEvent.KEYCODE_MENU. Back turns engineer
     * mode off and Menu asks for the engineer password. Other keys are ignored.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            App.setEngineerMode(false);
        } else if (keyCode == 82) {
            showEngineerModeDialog();
        }
    }

    /**
     * A long click forwarded by the activity opens the same password dialog as the Menu key.
     */
    @Override
    public void onLongClick(View view) {
        showEngineerModeDialog();
    }

    /**
     * Builds an AlertDialog from the inflated layout and keeps the view reference so its buttons
     * and input field can be wired after show() returns.
     */
    private void showEngineerModeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.engineering_mode_dialog);
        AlertDialog alertDialog;
        View view1 = View.inflate(getActivity(), R.layout.engineering_mode_dialog, null);
        builder.setView(view1);
        alertDialog = builder.show();
        Button cancle_bt = (Button) view1.findViewById(R.id.engineering_mode_cancle_bt);
        Button confirm_bt = (Button) view1.findViewById(R.id.engineering_mode_bt);
        EditText engineering_mode_e = (EditText) view1.findViewById(R.id.engineering_mode_e);
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // On confirm, the typed text is compared with the password stored in the "settings"
        // preferences, falling back to a built-in default when none is saved. On a match engineer
        // mode is switched on and the rows are rebuilt right away. The dialog closes whether or
        // not the password matched, and a wrong entry gets no message.
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //执行验证
                SharedPreferences settingSp = getActivity().getSharedPreferences("settings", 0);
                String enterPassword = engineering_mode_e.getText().toString();
                String passwd = SharedPreferencesUtils.getString(settingSp, "engineering_mode_passwd", "0000");
                // TextUtils.equals is null-safe and compares exact text, so case and surrounding
                // spaces count.
                if (TextUtils.equals(enterPassword, passwd)) {
                    App.setEngineerMode(true);
                    updateCategoryRowData();
                }
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Matches the register call in onCreate. Without it EventBus would keep a reference to the
     * destroyed fragment and keep calling onMessageEvent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Sets the title, brand color and search color, and enables the category headers. Going back
     * does not collapse to the headers, because setHeadersTransitionOnBackEnabled is false.
     */
    private void setupUIElements() {
        setTitle(getString(R.string.app_name));
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(false);
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.gray));
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_opaque));
        // Every header item, whatever its type, gets a new IconHeaderItemPresenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new IconHeaderItemPresenter();
            }
        });
    }

    private void setupEventListeners() {
       setOnItemViewClickedListener(new ItemViewClickedListener());
       setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Routes clicks on FunctionModule items and ignores any other item type. A non-null jumpClass
     * takes priority. Without one, functonName is matched against string resources in the current
     * locale, so a name must equal the resolved resource text exactly. Each match opens one screen
     * and returns, and a name with no match does nothing.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof FunctionModule) {

                Log.d(TAG, "item FunctionModule:" + item);
                FunctionModule functionModule = ((FunctionModule) item);
                if (functionModule.jumpClass != null) {
                    Intent intent = new Intent(getActivity(), functionModule.jumpClass);
                    // Passes scene-transition options built from the current activity along with
                    // the launch.
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    startActivity(intent, bundle);
                    return;
                } else if (TextUtils.equals(functionModule.functonName, getString(R.string.volume_v))) {
                    new VolumeDialog(getActivity()).show();
                    return;
                } else if (TextUtils.equals(functionModule.functonName, getString(R.string.voice))) {
                    new VoiceDetectionDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.app_storage_info))) {
                    new StorageDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.reboot))) {
                    new RebootDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.language))) {
                    new LanguageDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.device_activation))) {
                    new DeviceActivateDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.restore_factory))) {
                    new RestoreFactoryDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.camera))) {
                    new CameraDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.bluetooth))) {
                    new BluetoothDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.net_ping_test))) {
                    new CustomNetCheckDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.peripheral_detection))) {
                    // Launches an activity in another package by explicit package and class names
                    // through PackageUtils.
                    PackageUtils.startActivity(getActivity(),
                            "com.dorsazo.peripheraldetection",
                            "com.dorsazo.peripheraldetection.ui.ManualDetectionActivity");
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.signal_source))) {
                    if (TextUtils.equals(Build.MODEL, "st-tvp560-01")){
                        Intent intent = new Intent();
                        intent.setFlags(0x00020000);
                        intent.addFlags(0x00010000);
                        intent.putExtra("SourceName",9);
                        intent.setComponent(new ComponentName("com.hisilicon.tvui", "com.hisilicon.tvui.MainActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }else {
                        PackageUtils.startActivity(getActivity(), "com.dorsazo.showtoptools",
                                "com.dorsazo.showtoptools.source.TvSourceDialogActivity");
                    }

                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.float_ball))) {
                    new FloatBallDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.exit))) {
                    // Finishing the host activity closes this fragment too.
                    getActivity().finish();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.one_key_recovery))) {
                    new OneKeyRecoveryDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.backlight_brightness))){
                    DialogUtil.showTextDialog(getActivity(), getString(R.string.dialog_tip), getString(R.string.backlight_tip_mes),
                            getString(R.string.signal_switch_tip_sure), getString(R.string.signal_switch_tip_cacel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new BackLightDialog(getActivity()).show();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.screen_off_timeout))) {
                    new ScreenOffTimeoutDialog(getActivity()).show();
                    return;
                }else if (isEquals(functionModule.functonName, getString(R.string.font_size))){
                    new FontSizeDialog(getActivity()).show();
                    return;
                }else if (isEquals(functionModule.functonName, getString(R.string.navigation))){
                    new NavigationDialog(getActivity()).show();
                    return;
                }else if (isEquals(functionModule.functonName, getString(R.string.hdmi_mode))){
                    new HdmiDialog(getActivity()).show();
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.net_4g))) {
                    // An implicit intent with the same action string as
                    // Settings.ACTION_DATA_ROAMING_SETTINGS, so the system picks the screen that
                    // handles it.
                    Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                    startActivity(intent);
                    return;
                } else if (isEquals(functionModule.functonName, getString(R.string.net_4g_check))) {
                    new Net4GCheckDialog(getActivity()).show();
                    return;
                }
            }
        }
    }

    /**
     * Required by setOnItemViewSelectedListener, but selection changes trigger no action.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }

    }

    /**
     * A null-safe string comparison used by the click dispatch. Two nulls count as equal, and null
     * against text does not.
     */
    private boolean isEquals(String fun, String fun2) {
        return TextUtils.equals(fun, fun2);
    }

    /**
     * Part of the KeyEventListener contract. Touch events forwarded by the activity are ignored.
     */
    @Override
    public void onTouchEvent(MotionEvent ev) {
    }
}
