/*
 * Checks that DorsazoSystemControlManager reads back what it sets on the T963 model: backlight,
 * colour temperature, RGB gain, power-on mode, and the USB and headset switches. It also checks
 * that the USB switch works on a second model once the cached instance is cleared. setUp sets the
 * model before fetching the instance.
 */
package com.dorsazo.showtopdevelopsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zenvarel.app.SystemControlManagerFor963;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorsazoSystemControlManagerTest {
    private DorsazoSystemControlManager manager;

    @Before
    public void setUp() {
        ShadowBuild.setModel("Dorsazo_T963");
        manager = DorsazoSystemControlManager.getInstance();
    }

    @Test
    public void backlightAndColourTemperatureAreReadBackOn963() {
        manager.SetBacklight(37);
        manager.SetColorTemperature(2, 1);

        assertEquals(37, manager.GetBacklight());
        assertEquals(2, manager.getColorTemperature());
        // The backlight is also read through the 963 singleton, showing the value reached that
        // layer.
        assertEquals(37, SystemControlManagerFor963.getSingleton().GetBacklight());
    }

    @Test
    public void gainIsKeptPerColourTemperature() {
        // A gain is set under temperature 1, then another under 2. Switching back to 1 must return
        // 1500, so each temperature keeps its own gain.
        manager.SetColorTemperature(1, 1);
        manager.setRGBgain(1, 1500, 0, 0);
        manager.SetColorTemperature(2, 1);
        manager.setRGBgain(1, 700, 0, 0);

        assertEquals(700, manager.getRGBgain(1));
        manager.SetColorTemperature(1, 1);
        assertEquals(1500, manager.getRGBgain(1));
    }

    @Test
    public void powerOnModeAndGpioSwitchesAreReadBack() {
        // Each mode from 0 to 2 must read back as set.
        for (int mode = 0; mode <= 2; mode++) {
            manager.setPowerOnMode(mode);
            assertEquals(mode, manager.getPowerOnMode());
        }
        manager.setUsbDisableState(1, true);
        manager.setUsbDisableState(2, false);
        manager.setHeadsetEnable(true);

        // A state set true reads back as 1, and one set false as 0.
        assertEquals(1, manager.getUsbDisableState(1));
        assertEquals(0, manager.getUsbDisableState(2));
        assertEquals(1, manager.getHeadsetStatus());
    }

    @Test
    public void usbSwitchWorksOnAModelWithoutThePictureManager() throws Exception {
        // Clearing the cached instance makes the next getInstance build one under the other model.
        // The finally block clears it again so later tests do not receive that instance.
        Field self = DorsazoSystemControlManager.class.getDeclaredField("mDorsazoSystemControlManager");
        self.setAccessible(true);
        self.set(null, null);
        ShadowBuild.setModel("dorsazo-jk3288-c");
        try {
            DorsazoSystemControlManager.getInstance().setUsbDisableState(1, true);
            assertEquals(1, DorsazoSystemControlManager.getInstance().getUsbDisableState(1));
        } finally {
            self.set(null, null);
        }
    }
}
