/*
 * Robolectric tests of the SafeParcel format, using EnvInfo and its Env: a full round trip,
 * skipping field ids the reader doesn't know, and rejecting damaged data. Each test writes into
 * the one Parcel mParcel, moves back to position 0, and reads it through a CREATOR. tearDown
 * recycles the Parcel after each test.
 */
package ashy.earl.common.safeparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Parcel;

import com.dorsazo.data.EnvInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeParcelTest {
    private final Parcel mParcel = Parcel.obtain();

    @After
    public void tearDown() {
        mParcel.recycle();
    }

    private static EnvInfo.Env env() {
        // The non-ASCII name checks that multibyte characters survive string encoding.
        return new EnvInfo.Env("prod", "生产", Arrays.asList("https://a.example", "https://b.example"),
                Collections.singletonList("ntp.example"));
    }

    @Test
    public void envInfoRoundTrip() {
        // The second Env has empty lists, so encoding an empty list is covered as well.
        EnvInfo info = new EnvInfo(Arrays.asList(env(), new EnvInfo.Env("test", "", Collections.emptyList(),
                Collections.emptyList())), Collections.singletonList(
                new EnvInfo.Device("*", "X1", "*", "x1", "x1-product", "mac")));
        info.writeToParcel(mParcel, 0);
        mParcel.setDataPosition(0);

        assertEquals(info, EnvInfo.CREATOR.createFromParcel(mParcel));
        // The reader must end exactly where the data ends, with nothing left over and no reading
        // past it.
        assertEquals(mParcel.dataSize(), mParcel.dataPosition());
    }

    @Test
    public void unknownFieldIsSkipped() {
        int start = SafeParcelWriter.writeStart(mParcel);
        SafeParcelWriter.writeString(mParcel, 1, "prod");
        // Ids 40 and 41, a long and a string list, sit between the known ids. The reader must skip
        // each one by its recorded size and still read fields 1 to 4.
        SafeParcelWriter.writeLong(mParcel, 40, 7L);
        SafeParcelWriter.writeString(mParcel, 2, "生产");
        SafeParcelWriter.writeStringList(mParcel, 41, Arrays.asList("newer", "writer"));
        SafeParcelWriter.writeStringList(mParcel, 3, env().baseUrls);
        SafeParcelWriter.writeStringList(mParcel, 4, env().getNtpServers());
        SafeParcelWriter.writeEnd(mParcel, start);
        mParcel.setDataPosition(0);

        assertEquals(env(), EnvInfo.Env.CREATOR.createFromParcel(mParcel));
    }

    @Test
    public void malformedParcelIsRejected() {
        // not an object header
        mParcel.writeInt(0x00040001);
        mParcel.writeInt(1);
        mParcel.setDataPosition(0);
        assertThrows(SafeParcelReader.ReadException.class,
                () -> EnvInfo.Env.CREATOR.createFromParcel(mParcel));

        // the object's recorded size ends inside its last field
        mParcel.setDataSize(0);
        env().writeToParcel(mParcel, 0);
        mParcel.setDataPosition(4);
        // Makes the object's recorded size 4 bytes smaller, so its end falls before its last field
        // is complete.
        mParcel.writeInt(mParcel.dataSize() - 8 - 4);
        mParcel.setDataPosition(0);
        assertThrows(SafeParcelReader.ReadException.class,
                () -> EnvInfo.Env.CREATOR.createFromParcel(mParcel));

        // a field size past the end of the data
        mParcel.setDataSize(0);
        int start = SafeParcelWriter.writeStart(mParcel);
        // The next int claims 1000 bytes of field data that the object doesn't hold.
        mParcel.writeInt(0xFFFF0001);
        mParcel.writeInt(1000);
        SafeParcelWriter.writeEnd(mParcel, start);
        mParcel.setDataPosition(0);
        assertThrows(SafeParcelReader.ReadException.class,
                () -> EnvInfo.Env.CREATOR.createFromParcel(mParcel));
    }
}
