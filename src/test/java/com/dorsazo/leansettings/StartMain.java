package com.dorsazo.leansettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.model.FunctionModule;
import com.dorsazo.leansettings.ui.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app as the launcher does, under Robolectric, and prints
 * the screen: the menu rows and cards, or the texts of the dialog or screen on top. Then it opens
 * the card named by -Dstart.card and presses the comma-separated -Dstart.keys, printing the screen
 * after each. A key is a KeyEvent name without KEYCODE_ (MENU, BACK, DPAD_DOWN, ENTER, ...),
 * text:XYZ (types XYZ into the focused field) or click:Label (clicks the view showing Label).
 * The focused card or view is marked with >.
 *   mvn -o -q -pl app test -Dtest=StartMain -Dstart.card="Device info" -Dstart.keys=BACK
 * Not a test (its name matches no test pattern): runs only when selected with -Dtest=StartMain.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
    private Activity top;

    @Test
    public void start() throws Exception {
        // The device's other apps and the cloud: the host's part, not the app's.
        HostGlue host = HostGlue.install();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dorsazo.leansettings", MainActivity.class.getName());
        top = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print("start");
        String card = System.getProperty("start.card", "");
        if (!card.isEmpty()) {
            openCard(card);
            print("card " + card);
        }
        for (String key : System.getProperty("start.keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                press(key.trim());
                print("key " + key.trim());
            }
        }
    }

    private void openCard(String name) {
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
                    return;
                }
            }
        }
        System.out.println("No card " + name);
    }

    /** An activity of this app that was started is brought up and is then the screen on top. */
    private void followStartedActivity() {
        idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        if (started == null) {
            return;
        }
        System.out.println("Started " + started);
        try {
            Class<? extends Activity> clz = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class);
            top = Robolectric.buildActivity(clz, started).setup().get();
        } catch (Exception e) {
            System.out.println("(not an activity of this app: " + e + ")");
        }
    }

    private void press(String key) {
        View window = topWindow();
        if (key.startsWith("text:")) {
            View focus = window.findFocus();
            EditText field = focus instanceof EditText ? (EditText) focus : findEditText(window);
            field.setText(key.substring(5));
        } else if (key.startsWith("click:")) {
            View view = findText(window, key.substring(6));
            if (view == null) {
                System.out.println("Nothing shows " + key.substring(6));
            } else {
                view.performClick();
            }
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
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
        if (view instanceof TextView) {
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

    private static View findText(View view, String text) {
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
