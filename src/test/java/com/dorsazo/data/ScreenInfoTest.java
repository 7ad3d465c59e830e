/*
 * Round-trips a ScreenInfo through an Android Parcel and checks that the rebuilt copy equals the
 * original, so a field that is written and read out of step shows up as a mismatch.
 */
package com.dorsazo.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenInfoTest {

    /**
     * The screen module hands ScreenInfo over binder; every field must keep its own id.
     */
    @Test
    public void parcelKeepsEveryField() {
        ScreenInfo info = new ScreenInfo("env-1", "3.2", 42L, "k-42", "Hall", "lobby", "did-1",
                5L, 4, true, 9L, "Shop", true, 7L, true, true);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from past the written data.
        parcel.setDataPosition(0);

        assertEquals(info, ScreenInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
