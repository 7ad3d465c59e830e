package com.dorsazo.leansettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.NtpResponder;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.BluetoothCheckCommunicationListener;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.host.HostedApp;
import com.dorsazo.leansettings.model.FunctionModule;
import com.dorsazo.leansettings.ui.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The start command (README): starts the app as the launcher does, under Robolectric, and prints
 * the screen: the menu rows and cards, or the texts of the dialog or screen on top. Then it opens
 * the card named by -Dstart.card and presses the comma-separated -Dstart.keys, printing the screen
 * after each. A key is a KeyEvent name without KEYCODE_ (MENU, BACK, DPAD_DOWN, ENTER, ...),
 * text:XYZ (types XYZ into the focused field), click:Label (taps what shows Label: a card of the
 * main screen, a list row, or the view or its nearest clickable parent), wait:N (N seconds of real
 * time, for results from the app's threads) or remote:NAME (the remote tester's command NAME, once
 * "Network check" has opened the self-check; then it waits while the self-check runs). The
 * focused card or view is marked with >; a switch or a choice shows (on) or (off). An activity
 * that was started is followed; when it finishes, the one below is on top again.
 * Before the app starts (StartApp), the device: -Dstart.model (Build.MODEL), -Dstart.props
 * (system properties, k=v;k=v), -Dstart.wifi (networks in range, SSID|capabilities|level;...),
 * -Dstart.internet=true (the internet's pages and the NTP host, served from this machine).
 *   mvn -o -q -pl app test -Dtest=StartMain -Dstart.card="Device info" -Dstart.keys=BACK
 * Not a test (its name matches no test pattern): runs only when selected with -Dtest=StartMain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartMain.StartApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // -Dstart.internet: the JDK's own TLS on both ends, as in the tests
public class StartMain {
    private static MockWebServer internet;
    private static NtpResponder ntp;
    private Activity top;
    private ActivityController<? extends Activity> controller;
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private String locales;

    /** The device the options describe, then the app's start with the host around it (HostedApp). */
    public static class StartApp extends HostedApp {
        @Override
        public void onCreate() {
            if (!System.getProperty("start.model", "").isEmpty()) {
                ShadowBuild.setModel(System.getProperty("start.model"));
            }
            for (String prop : System.getProperty("start.props", "").split(";")) {
                int eq = prop.indexOf('=');
                if (eq > 0) {
                    ShadowSystemProperties.override(prop.substring(0, eq).trim(), prop.substring(eq + 1).trim());
                }
            }
            List<ScanResult> inRange = new ArrayList<>();
            for (String network : System.getProperty("start.wifi", "").split(";")) {
                String[] f = network.split("\\|");
                if (f.length == 3) {
                    ScanResult scan = new ScanResult();
                    scan.SSID = f[0];
                    scan.BSSID = String.format("02:00:00:00:00:%02x", inRange.size());
                    scan.capabilities = f[1];
                    scan.level = Integer.parseInt(f[2].trim());
                    inRange.add(scan);
                }
            }
            shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setScanResults(inRange);
            if (Boolean.getBoolean("start.internet")) {
                try {
                    ntp = new NtpResponder(0);
                    internet = CheckDevice.internet(request -> new MockResponse()
                            .setBody(new Buffer().write(new byte[4 << 20])), "www.baidu.com", "www.example", "cdn.example");
                } catch (Exception e) {
                    throw new IllegalStateException("the internet's stand-in can't start", e);
                }
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        try {
            run();
        } finally {
            if (internet != null) {
                CheckDevice.closeInternet(internet);
                ntp.close();
            }
        }
    }

    private void run() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dorsazo.leansettings", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        top = controller.get();
        print("start");
        String card = System.getProperty("start.card", "");
        if (!card.isEmpty()) {
            if (!openCard(card)) {
                System.out.println("No card " + card);
            }
            print("card " + card);
        }
        for (String key : System.getProperty("start.keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                press(key.trim());
                print("key " + key.trim());
            }
        }
    }

    /** Opens the main screen's card with this name, as a click on it does; false when there is none. */
    private boolean openCard(String name) {
        MainFragment fragment = (MainFragment) ((FragmentActivity) top).getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        ObjectAdapter rows = fragment.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            for (int j = 0; j < row.getAdapter().size(); j++) {
                FunctionModule module = (FunctionModule) row.getAdapter().get(j);
                if (module.functonName.equals(name)) {
                    fragment.getOnItemViewClickedListener().onItemClicked(null, module, null, row);
                    followStartedActivity();
                    return true;
                }
            }
        }
        return false;
    }

    /** An activity of this app that was started is brought up and is then the screen on top. */
    private void followStartedActivity() {
        idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        if (started == null) {
            return;
        }
        System.out.println("Started " + started);
        ComponentName component = started.getComponent() != null ? started.getComponent()
                : started.resolveActivity(top.getPackageManager());
        if (component == null || !component.getPackageName().equals(top.getPackageName())) {
            System.out.println(component == null ? "(no activity handles it)"
                    : "(handled by another app: " + component.flattenToShortString() + ")");
            return;
        }
        try {
            Class<? extends Activity> clz = Class.forName(component.getClassName()).asSubclass(Activity.class);
            below.push(controller);
            controller = Robolectric.buildActivity(clz, started).setup();
            top = controller.get();
        } catch (Exception e) {
            System.out.println("(not an activity of this app: " + e + ")");
        }
    }

    /**
     * The remote tester's command. The self-check then runs on its own threads: this waits until
     * its flow has finished or stopped at a failed step (what the check reports still reaches its
     * screen), until it has reported nothing for 30 s, or for 5 minutes at most.
     */
    private void remote(String name) throws Exception {
        BluetoothCheckCommunicationListener remote = MApplication.mBluetoothCheckCommunicationListener;
        if (remote == null) {
            System.out.println("No remote listener: open \"Network check\" first");
            return;
        }
        Activity hub = top;
        FunctionCheckListener screen = CheckEntry.getInstance().getFunctionCheckListener();
        AtomicLong reported = new AtomicLong(System.nanoTime());
        AtomicBoolean ended = new AtomicBoolean();
        CheckEntry.getInstance().setFunctionCheckListener((FunctionCheckListener) Proxy.newProxyInstance(
                FunctionCheckListener.class.getClassLoader(), new Class<?>[]{FunctionCheckListener.class},
                (proxy, method, args) -> {
                    reported.set(System.nanoTime());
                    if (method.getName().equals("onWorkFlowFinished") || method.getName().equals("onNotPass")) {
                        ended.set(true);
                    }
                    return screen == null ? null : method.invoke(screen, args);
                }));
        try {
            BluetoothCheckCommunicationListener.class.getMethod(name).invoke(remote);
            long start = System.nanoTime();
            keepPace(() -> ended.get() || hub.isFinishing()
                    || System.nanoTime() - reported.get() >= TimeUnit.SECONDS.toNanos(30)
                    || System.nanoTime() - start >= TimeUnit.MINUTES.toNanos(5));
        } catch (NoSuchMethodException e) {
            System.out.println("No remote command " + name);
        } finally {
            if (!hub.isFinishing()) {
                CheckEntry.getInstance().setFunctionCheckListener(screen);
            }
        }
    }

    /**
     * The main looper keeps pace with real time, as the app's own threads do, until done: an
     * activity that is started is followed, and one that finishes goes back to the one below.
     */
    private void keepPace(BooleanSupplier done) throws InterruptedException {
        long last = System.nanoTime();
        while (!done.getAsBoolean()) {
            Thread.sleep(200);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            if (shadowOf(top).peekNextStartedActivity() != null) {
                followStartedActivity();
            }
            StringBuilder back = new StringBuilder();
            backToBelow(back);
            if (back.length() > 0) {
                System.out.println(back + top.getClass().getSimpleName());
            }
        }
    }

    /** When the activity on top has finished, the one it was started from is on top again. */
    private void backToBelow(StringBuilder sb) {
        while (top.isFinishing() && !below.isEmpty()) {
            sb.append(top.getClass().getSimpleName()).append(" finished, then ");
            controller.pause().stop().destroy();
            controller = below.pop();
            top = controller.get();
        }
    }

    private void press(String key) throws Exception {
        View window = topWindow();
        if (key.startsWith("text:")) {
            View focus = window.findFocus();
            EditText field = focus instanceof EditText ? (EditText) focus : findEditText(window);
            field.setText(key.substring(5));
        } else if (key.startsWith("click:")) {
            click(window, key.substring(6));
        } else if (key.startsWith("wait:")) {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(Long.parseLong(key.substring(5).trim()));
            keepPace(() -> System.nanoTime() >= end);
        } else if (key.startsWith("remote:")) {
            remote(key.substring(7));
        } else {
            // Into the window on top, as the remote's keys arrive (focus moves with the D-pad).
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            Dialog dialog = showingDialog();
            boolean handled = false;
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                handled |= dialog != null ? dialog.dispatchKeyEvent(event) : top.dispatchKeyEvent(event);
                idle();
            }
            // What the window does with an unhandled D-pad key: focus moves that way.
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focus = window.findFocus();
            View next = handled || direction == 0 || focus == null ? null : focus.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        followStartedActivity();
    }

    /**
     * A tap on what shows the label: on the main screen a card of that name opens; else the view
     * itself when it is clickable, or its nearest clickable ancestor, or the row of a list (an
     * AdapterView) that holds it.
     */
    private void click(View window, String label) {
        if (top instanceof MainActivity && showingDialog() == null && openCard(label)) {
            return;
        }
        View view = findText(window, label);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            System.out.println("Nothing shows " + label);
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View topWindow() {
        Dialog dialog = showingDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    private void print(String step) {
        idle();
        StringBuilder sb = new StringBuilder("==== " + step + ": ");
        backToBelow(sb);
        // a new locale (the Language card) relaunches the activity on top, as the system does
        String now = top.getResources().getConfiguration().getLocales().toLanguageTags();
        if (locales != null && !now.equals(locales)) {
            sb.append("locale ").append(now).append(", relaunched ");
            controller.recreate();
            top = controller.get();
            idle();
        }
        locales = now;
        Dialog dialog = showingDialog();
        if (top.isFinishing()) {
            sb.append(top.getClass().getSimpleName()).append(" finished\n");
        } else if (dialog != null) {
            sb.append("dialog over ").append(top.getClass().getSimpleName()).append('\n');
            texts(dialog.getWindow().getDecorView(), sb);
        } else if (top instanceof MainActivity) {
            sb.append("MainActivity").append(App.isEngineerMode() ? " (engineer mode)" : "").append('\n');
            MainFragment fragment = (MainFragment) ((MainActivity) top).getSupportFragmentManager()
                    .findFragmentById(R.id.main_frame);
            View focus = top.getWindow().getDecorView().findFocus();
            View label = focus == null ? null : focus.findViewById(R.id.header_label);
            String focused = label != null ? ((TextView) label).getText().toString()
                    : focus instanceof TextView ? ((TextView) focus).getText().toString() : null;
            ObjectAdapter rows = fragment.getAdapter();
            for (int i = 0; i < rows.size(); i++) {
                ListRow row = (ListRow) rows.get(i);
                String header = row.getHeaderItem().getName();
                sb.append(header.equals(focused) ? "> [" : "[").append(header).append("]");
                for (int j = 0; j < row.getAdapter().size(); j++) {
                    String name = ((FunctionModule) row.getAdapter().get(j)).functonName;
                    sb.append(j == 0 ? " " : " | ").append(name.equals(focused) ? "> " + name : name);
                }
                sb.append('\n');
            }
        } else {
            sb.append(top.getClass().getSimpleName()).append('\n');
            texts(top.getWindow().getDecorView(), sb);
        }
        System.out.print(sb);
    }

    /** The texts of the shown views, one a line; a field as [text], a focused view marked with >. */
    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Checkable) {
            // a choice shows its label too (a switch has none of its own)
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : "";
            sb.append(view.isFocused() ? "> " : "  ").append(label.length() > 0 ? label + " " : "")
                    .append(((Checkable) view).isChecked() ? "(on)\n" : "(off)\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText) {
                sb.append(view.isFocused() ? "> " : "  ").append('[').append(text).append("]\n");
            } else if (text.length() > 0) {
                sb.append(view.isFocused() ? "> " : "  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The shown view with exactly this text, or null (MainActivityTest uses it too). */
    static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
