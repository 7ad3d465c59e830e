/*
 * Builds the settings home screen menu as an ordered map from a localized section title to the
 * FunctionModule entries shown in that section. initData loads every string and drawable through
 * the given MainFragment. It chooses the entries to include from persist.sys system properties and
 * from substrings or exact values of Build.MODEL, so the same code yields different menus on
 * different boards. Insertion order is kept, so the sections come out as network, parameter
 * settings, hardware detection, then about device. Every entry uses the same background drawable,
 * and many entries have no jumpClass.
 */
package com.dorsazo.leansettings.model;

import android.os.Build;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.autodebug.ui.LocalCheckActivity;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.DeviceInfoActivity;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.applicationlist.AppsActivity;
import com.dorsazo.leansettings.check.LcdBadPointCheckActivity;
import com.dorsazo.leansettings.check.LcdGrayLevelCheckActivity;
import com.dorsazo.leansettings.display.BootOptionActivity;
import com.dorsazo.leansettings.display.DisplayActivity;
import com.dorsazo.leansettings.display.OffOptionActivity;
import com.dorsazo.leansettings.ethernet.EthernetActivity;
import com.dorsazo.leansettings.ui.activity.AdvancedSettingActivity;
import com.dorsazo.leansettings.ui.activity.PeripheralSettingActivity;
import com.dorsazo.leansettings.ui.activity.RemoteControlActivity;
import com.dorsazo.leansettings.ui.activity.TimeZoneDialogActivity;
import com.dorsazo.leansettings.ui.fragment.MainFragment;
import com.dorsazo.leansettings.wifi.WifiActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GlobalData {
  /**
   * The fragment must be attached to a context, since getString and getResources on an unattached
   * Fragment throw IllegalStateException.
   */
  public static LinkedHashMap<String, ArrayList<FunctionModule>> initData(MainFragment mainFragment) {
    // LinkedHashMap iterates in insertion order, which fixes both the section order and the entry
    // order inside each section.
    LinkedHashMap<String, ArrayList<FunctionModule>> mainDateMap = new LinkedHashMap<>();
    ArrayList<FunctionModule> networkList = new ArrayList<>();
    // When persist.sys.mobile_network is unset or false, the Wi-Fi entry is added; the check at
    // the 4G block is its exact opposite, so a device gets either the Wi-Fi entry or the two 4G
    // entries, never both.
    if (!SystemPropertiesModule.getBoolean("persist.sys.mobile_network", false)) {
      networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.wireless_network)).functonBgdrawable(mainFragment.getResources()
              .getDrawable(R.drawable.item_backgrount, null)).jumpClass(WifiActivity.class).build());
    }
    networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.wired_network)).functonBgdrawable(mainFragment.getResources()
            .getDrawable(R.drawable.item_backgrount, null)).jumpClass(EthernetActivity.class).build());
    networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.net_check)).functonBgdrawable(mainFragment.getResources()
            .getDrawable(R.drawable.item_backgrount, null)).jumpClass(LocalCheckActivity.class).build());

    // Both 4G entries and the following ping test are built without jumpClass, so their jumpClass
    // is null.
    if (SystemPropertiesModule.getBoolean("persist.sys.mobile_network", false)) {
      // 4g模块检测
      networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.net_4g_check)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
      // 4g模块
      networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.net_4g)).functonBgdrawable(mainFragment.getResources()
              .getDrawable(R.drawable.item_backgrount, null)).build());
    }
    // 网络ping 测试
    networkList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.net_ping_test)).functonBgdrawable(mainFragment.getResources()
            .getDrawable(R.drawable.item_backgrount, null)).build());
    // The key is the translated title, so if two section titles ever translated to the same text,
    // the later put would replace the earlier list.
    mainDateMap.put(mainFragment.getResources().getString(R.string.net_set), networkList);

    ArrayList<FunctionModule> parameterSetList = new ArrayList<>();
    // These are substring tests, not exact matches: for example, "dorsazo-jk3288-c" contains
    // "3288" and gets the display entry.
    if (Build.MODEL.contains("963") || Build.MODEL.contains("982") ||
            Build.MODEL.contains("v660") || Build.MODEL.contains("3288")) { //显示设置
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.display)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(DisplayActivity.class).build());
    }
    // Shown on any model containing "982", or on any model when persist.sys.show_peripheral is
    // true.
    if (Build.MODEL.contains("982") || SystemPropertiesModule.getBoolean("persist.sys.show_peripheral", false)) { //外围接口设置
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.peripheral_interface))
              .functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(PeripheralSettingActivity.class).build());
    }
    // The backlight entry has its own model list, which overlaps the display list only on "963",
    // "982" and "v660".
    if (Build.MODEL.contains("963") || Build.MODEL.contains("560") ||
            Build.MODEL.contains("351") || Build.MODEL.contains("352") ||
            Build.MODEL.contains("982") || Build.MODEL.contains("v660")) { //背光亮度
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.backlight_brightness)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    }
    // Volume is the only entry in this section added unconditionally, so the section is never
    // empty.
    parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.volume_v)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());//音量
    // This property defaults to true, so the boot option appears unless the property is explicitly
    // set false.
    if (SystemPropertiesModule.getBoolean("persist.sys.boot_option_show", true)) { //开机模式选择
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.boot_option)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(BootOptionActivity.class).build());
    }
    // Exact comparisons here: only these two full model strings get the float ball entry.
    if (TextUtils.equals(Build.MODEL, "dorsazo-jk3288-c") || TextUtils.equals(Build.MODEL, "st-jk3568-02")) { //悬浮球设置
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.float_ball)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    }
    if (SystemPropertiesModule.getBoolean("persist.sys.signal_show", false)) {
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.signal_source)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());  //信号源选择设置
    }
    // "st-tvp560-01" contains "560" but is excluded by the exact check, so it gets no off-mode
    // entry, while any other model containing "560" or "351" does.
    if ((Build.MODEL.contains("560") || Build.MODEL.contains("351"))
            && !TextUtils.equals(Build.MODEL, "st-tvp560-01")) {
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.off_mode)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(OffOptionActivity.class).build());  //关机模式选择
    }
    // Only this exact model gets the screen-off timeout and font-size entries.
    if (TextUtils.equals(Build.MODEL, "st-tb8788p1-01")) {
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.screen_off_timeout)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());  //息屏
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.font_size)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());  //系统字体大小
    }
    if (SystemPropertiesModule.getBoolean("persist.sys.hdmi_mode_show", false)) {
      parameterSetList.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.hdmi_mode)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());  //HDMI模式
    }

    mainDateMap.put(mainFragment.getResources().getString(R.string.parameter_set), parameterSetList);

    ArrayList<FunctionModule> mainFunctionItemBaens3 = new ArrayList<>();
    // The screen check and gray-level check each open their own activity; the voice entry that
    // follows has no target class.
    mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.screen)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(LcdBadPointCheckActivity.class).build()); //屏幕检测
    mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.gray_level)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(LcdGrayLevelCheckActivity.class).build()); //灰阶测试
    mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.voice)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build()); //音频检测

    // Every model except these two exact strings gets the remote-control check entry.
    if (!(TextUtils.equals(Build.MODEL, "st-tb8788p1-01") || TextUtils.equals(Build.MODEL, "st-tvp560-01"))) {
      mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.remote_control)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(RemoteControlActivity.class).build()); //遥控检测
    }

    // Storage info is always added, between the remote-control entry and the optional camera and
    // Bluetooth entries.
    mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.app_storage_info)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build()); //内存检测

    // Camera and Bluetooth checks default to hidden; each appears only when its property is true.
    if (SystemPropertiesModule.getBoolean("persist.sys.camera_show", false)) {
      mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.camera)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build()); //摄像头检测
    }
    if (SystemPropertiesModule.getBoolean("persist.sys.bluetooth_show", false)) {
      mainFunctionItemBaens3.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.bluetooth)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build()); //蓝牙检测
    }
    mainDateMap.put(mainFragment.getResources().getString(R.string.hardware_detection), mainFunctionItemBaens3);
    ArrayList<FunctionModule> mainFunctionItemBaens4 = new ArrayList<>();
    // Activation, language, reboot and exit are built without jumpClass; only device info, apps
    // and date/time name a target class.
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.device_activation)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.device_info)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(DeviceInfoActivity.class).build());
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.app_storage_app)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(AppsActivity.class).build());
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.language)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.date_time)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(TimeZoneDialogActivity.class).build());

    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.reboot)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.exit)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
    // The list is put into the map before the engineer entries are appended; the map holds the
    // same list object, so those later additions still show in this section.
    mainDateMap.put(mainFragment.getResources().getString(R.string.about_device), mainFunctionItemBaens4);

    // In engineer mode, three more entries follow exit at the end of the about-device section;
    // only advanced settings among them names a target class.
    if (App.isEngineerMode()) {
      mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.restore_factory)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
      mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.one_key_recovery)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).build());
      mainFunctionItemBaens4.add(new FunctionModule.Builder().functonName(mainFragment.getString(R.string.advanced_setting)).functonBgdrawable(mainFragment.getResources().getDrawable(R.drawable.item_backgrount, null)).jumpClass(AdvancedSettingActivity.class).build());

    }
    // Returns a new map on every call; no result is cached between calls.
    return mainDateMap;
  }
}
