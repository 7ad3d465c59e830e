/*
 * Opens the check hub activity after App.appOnCreate and clicks its tiles. Each click is followed
 * by an idle main looper, then the page in the fragment container is checked. The hub also has to
 * show the screen id read from a system property, keep its focus links in portrait, and still open
 * a page after a full stop and restart.
 */
package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ashy.earl.common.app.App;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** The check hub: its screen id and the page each tile opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCheckActivityTest {

    @Before
    public void setUp() {
        // What the application class does at start (through ImClient.init).
        App.appOnCreate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CheckEntry.getInstance().release();
    }

    private Fragment click(LocalCheckActivity activity, int tile) {
        // The click's fragment change runs on the main looper, so idling it lets the change happen
        // before the container is read.
        activity.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void hubShowsScreenIdAndEachTileOpensItsPage() {
        // Set before the activity is built, so the hub reads "4242" while it is created.
        ShadowSystemProperties.override("persist.sys.inst_id", "4242");
        LocalCheckActivity activity = Robolectric.buildActivity(LocalCheckActivity.class).setup().get();

        TextView screenId = activity.findViewById(R.id.screenId);
        assertEquals("Screen ID: 4242", screenId.getText().toString());
        // The network page is already shown before any tile is clicked.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof NetCheckFragment);

        Fragment speed = click(activity, R.id.speed);
        assertTrue(speed instanceof SpeedCheckFragment);
        // The speed page's view has been inflated, with its dashboard.
        assertNotNull(speed.getView().findViewById(R.id.dashboard_view));
        assertTrue(click(activity, R.id.server) instanceof ServerCheckFragment);
        assertTrue(click(activity, R.id.system) instanceof SystemCheckFragment);
        assertTrue(click(activity, R.id.net) instanceof NetCheckFragment);
    }

    @Test
    @Config(qualifiers = "port")
    public void upFromTheLowerTilesGoesToTheTileAbove() {
        LocalCheckActivity activity = Robolectric.buildActivity(LocalCheckActivity.class).setup().get();
        assertEquals(R.id.net, activity.findViewById(R.id.server).getNextFocusUpId());
        assertEquals(R.id.speed, activity.findViewById(R.id.system).getNextFocusUpId());
    }

    @Test
    public void speedTileWorksAfterTheHubWasStoppedAndStarted() {
        ActivityController<LocalCheckActivity> controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        click(controller.get(), R.id.speed);
        // Runs the hub through pause, stop, restart, start and resume before clicking speed again.
        // The page must still come up visible.
        controller.pause().stop().restart().start().resume();
        assertTrue(click(controller.get(), R.id.speed).isVisible());
    }
}
