/*
 * Immutable transition description, holding a type and a duration, that is passed across process
 * boundaries. writeToParcel writes each field under a numeric id inside a block opened by
 * writeStart and closed by writeEnd. The Parcel constructor, reached through CREATOR, reads the
 * ids back in any order.
 */
package com.dorsazo.player.client.data;

import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnimationInfo implements SafeParcelable
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
    }

    public static final int TYPE_ALPHA = 1;
    public static final int TYPE_SLIDE_CENTER_TO_RIGHT = 2;
    public static final int TYPE_SLIDE_CENTER_TO_LEFT = 3;
    public static final int TYPE_PUSH_BOTTOM_TO_TOP = 4;
    public static final int TYPE_PUSH_TOP_TO_BOTTOM = 5;

    /**
     * Unknown codes map to "unknow-" plus the number, so 0 gives "unknow-0".
     */
    public static String typeToString(@Type int type)
    {
        switch (type) {
            case TYPE_ALPHA: return "alpha";
            case TYPE_SLIDE_CENTER_TO_RIGHT: return "slide-center-to-right";
            case TYPE_SLIDE_CENTER_TO_LEFT: return "slide-center-to-left";
            case TYPE_PUSH_BOTTOM_TO_TOP: return "push-bottom-to-top";
            case TYPE_PUSH_TOP_TO_BOTTOM: return "push-top-to-bottom";
        }
        return  "unknow-" + type;
    }

    @Type
    public final int type;

    public final long duration;

    @Override
    public String toString()
    {
        return "AnimationInfo{" +
                "type=" + typeToString(type) +
                ", duration=" + duration +
                '}';
    }

    public AnimationInfo(
            @Type int type,
            long duration
    ) {
        this.type = type;
        this.duration = duration;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        int start = SafeParcelWriter.writeStart(dest);
        // Field ids 1 and 2 must match the cases in the Parcel constructor.
        SafeParcelWriter.writeInt(dest, 1, type);
        SafeParcelWriter.writeLong(dest, 2, duration);
        SafeParcelWriter.writeEnd(dest, start);
    }

    protected AnimationInfo(Parcel in)
    {
        // The value readStart returns serves as the end position of this object's block, and the
        // loop reads headers until the parcel position reaches it.
        int start = SafeParcelReader.readStart(in);
        // These defaults apply when a field id is absent: type TYPE_ALPHA and duration 0.
        int type = TYPE_ALPHA;
        long duration = 0;
        while (in.dataPosition() < start) {
            int head = SafeParcelReader.readSingleInt(in);
            int half = SafeParcelReader.halfOf(head);
            // halfOf(head) yields the field id. Ids this reader does not know are skipped, and if
            // an id repeats, the last value read is kept.
            switch (half) {
                case 1: type = SafeParcelReader.readInt(in, head); break;
                case 2: duration = SafeParcelReader.readLong(in, head); break;
                default: SafeParcelReader.skip(in, head); break;
            }
        }
        // Finishing past the block end means a field read overran the block, so the parcel is
        // rejected.
        if (in.dataPosition() != start) {
            throw new SafeParcelReader.ReadException(start, in);
        }
        this.type = type;
        this.duration = duration;
    }

    public static final Parcelable.Creator<AnimationInfo> CREATOR = new Parcelable.Creator<AnimationInfo>() {
        public AnimationInfo createFromParcel(Parcel source)
        {
            return new AnimationInfo(source);
        }
        public AnimationInfo[] newArray(int size)
        {
            return new AnimationInfo[size];
        }
    };
}
