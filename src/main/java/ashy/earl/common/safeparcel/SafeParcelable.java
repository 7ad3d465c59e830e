package ashy.earl.common.safeparcel;

import android.os.Parcelable;

/**
 * A Parcelable written with SafeParcelWriter and read with SafeParcelReader, so that fields can be
 * added or dropped between versions.
 */
public interface SafeParcelable extends Parcelable {
}
