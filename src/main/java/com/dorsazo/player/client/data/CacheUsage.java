/*
 * Immutable cache statistics record, returned by the player service in a list and carried across
 * processes as a safe parcel. Each of the nine fields is written under its own id, 1 through 9 in
 * declaration order. The Parcel constructor behind CREATOR reads them back by id, so their order
 * on the wire does not matter and unknown ids are ignored. The totals used, reused and cached are
 * longs, and each is paired with an int count field.
 */
package com.dorsazo.player.client.data;

import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

public class CacheUsage implements SafeParcelable
{
    public final int storageType;

    /**
     * May be null, whether passed as null to the constructor or left unset when the parcel lacks
     * id 2; the same holds for mimeType and id 3.
     */
    public final String storagePath;

    public final String mimeType;

    public final long used;

    public final int usedCount;

    public final long reused;

    public final int reusedCount;

    public final long cached;

    public final int cachedCount;

    @Override
    public String toString()
    {
        // Strings are wrapped in single quotes, so a null path prints as 'null' inside the quotes.
        return "CacheUsage{" +
                "storageType=" + storageType +
                ", storagePath='" + storagePath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", used=" + used +
                ", usedCount=" + usedCount +
                ", reused=" + reused +
                ", reusedCount=" + reusedCount +
                ", cached=" + cached +
                ", cachedCount=" + cachedCount +
                '}';
    }

    public CacheUsage(
            int storageType,
            String storagePath,
            String mimeType,
            long used,
            int usedCount,
            long reused,
            int reusedCount,
            long cached,
            int cachedCount
    ) {
        this.storageType = storageType;
        this.storagePath = storagePath;
        this.mimeType = mimeType;
        this.used = used;
        this.usedCount = usedCount;
        this.reused = reused;
        this.reusedCount = reusedCount;
        this.cached = cached;
        this.cachedCount = cachedCount;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The ids here must stay in step with the switch in the Parcel constructor; reusing an id
        // for a different field would put its value into the wrong field on the reading side.
        int start = SafeParcelWriter.writeStart(dest);
        {
            SafeParcelWriter.writeInt(dest, 1, storageType);
            SafeParcelWriter.writeString(dest, 2, storagePath);
            SafeParcelWriter.writeString(dest, 3, mimeType);
            SafeParcelWriter.writeLong(dest, 4, used);
            SafeParcelWriter.writeInt(dest, 5, usedCount);
            SafeParcelWriter.writeLong(dest, 6, reused);
            SafeParcelWriter.writeInt(dest, 7, reusedCount);
            SafeParcelWriter.writeLong(dest, 8, cached);
            SafeParcelWriter.writeInt(dest, 9, cachedCount);
        }
        SafeParcelWriter.writeEnd(dest, start);
    }

    protected CacheUsage(Parcel in)
    {
        // readStart's result marks where this object's block ends, and headers are consumed until
        // the position reaches it.
        int start = SafeParcelReader.readStart(in);
        // Defaults for ids missing from the parcel: zero for every number and null for both
        // strings.
        int storageType = 0;
        String storagePath = null;
        String mimeType = null;
        long used = 0;
        int usedCount = 0;
        long reused = 0;
        int reusedCount = 0;
        long cached = 0;
        int cachedCount = 0;

        while (in.dataPosition() < start) {
            int head = SafeParcelReader.readSingleInt(in);
            int half = SafeParcelReader.halfOf(head);
            // Dispatches on the field id taken from the header; if an id appears twice, the later
            // value overwrites the earlier one.
            switch (half) {
                case 1: {
                    storageType = SafeParcelReader.readInt(in, head);
                    break;
                }
                case 2: {
                    storagePath = SafeParcelReader.readString(in, head);
                    break;
                }
                case 3: {
                    mimeType = SafeParcelReader.readString(in, head);
                    break;
                }
                case 4: {
                    used = SafeParcelReader.readLong(in, head);
                    break;
                }
                case 5: {
                    usedCount = SafeParcelReader.readInt(in, head);
                    break;
                }
                case 6: {
                    reused = SafeParcelReader.readLong(in, head);
                    break;
                }
                case 7: {
                    reusedCount = SafeParcelReader.readInt(in, head);
                    break;
                }
                case 8: {
                    cached = SafeParcelReader.readLong(in, head);
                    break;
                }
                case 9: {
                    cachedCount = SafeParcelReader.readInt(in, head);
                    break;
                }

                // Ids outside 1 to 9 are passed over with skip(in, head), so a parcel carrying
                // extra fields still parses.
                default: SafeParcelReader.skip(in, head); break;
            }
        }

        // Fields are assigned only when the reader lands exactly on the block end. Overshooting
        // means a read ran past the block, and the whole object is rejected with ReadException.
        if (in.dataPosition() == start) {

            this.storageType = storageType;
            this.storagePath = storagePath;
            this.mimeType = mimeType;
            this.used = used;
            this.usedCount = usedCount;
            this.reused = reused;
            this.reusedCount = reusedCount;
            this.cached = cached;
            this.cachedCount = cachedCount;

        } else {
            throw new SafeParcelReader.ReadException(start, in);
        }
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<CacheUsage> CREATOR = new Parcelable.Creator<CacheUsage>() {
        public CacheUsage createFromParcel(Parcel source)
        {
            return new CacheUsage(source);
        }

        public CacheUsage[] newArray(int size)
        {
            return new CacheUsage[size];
        }
    };
}
