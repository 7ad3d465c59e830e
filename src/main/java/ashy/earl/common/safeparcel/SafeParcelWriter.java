package ashy.earl.common.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * Writes an object as a framed list of fields. Each field starts with a header int: the field id
 * in the low 16 bits and the size of the value in bytes in the high 16 bits, or 0xFFFF there and
 * the size in the int that follows. The object itself is framed by writeStart()/writeEnd() as a
 * field with id OBJECT_HEADER.
 */
public final class SafeParcelWriter {
    static final int OBJECT_HEADER = 0x4F45;

    private SafeParcelWriter() {
    }

    private static void writeHeader(Parcel p, int id, int size) {
        if (size >= 0xFFFF) {
            p.writeInt(0xFFFF0000 | id);
            p.writeInt(size);
        } else {
            p.writeInt((size << 16) | id);
        }
    }

    /**
     * Writes a header whose size writeEnd() fills in; returns the position where the value starts.
     */
    private static int beginVariable(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    public static int writeStart(Parcel p) {
        return beginVariable(p, OBJECT_HEADER);
    }

    public static void writeEnd(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    public static void writeInt(Parcel p, int id, int value) {
        writeHeader(p, id, 4);
        p.writeInt(value);
    }

    public static void writeLong(Parcel p, int id, long value) {
        writeHeader(p, id, 8);
        p.writeLong(value);
    }

    public static void writeBoolean(Parcel p, int id, boolean value) {
        writeHeader(p, id, 4);
        p.writeInt(value ? 1 : 0);
    }

    public static void writeDouble(Parcel p, int id, double value) {
        writeHeader(p, id, 8);
        p.writeDouble(value);
    }

    /**
     * A null value writes no field.
     */
    public static void writeString(Parcel p, int id, String value) {
        if (value == null) return;
        int start = beginVariable(p, id);
        p.writeString(value);
        writeEnd(p, start);
    }

    public static void writeStringList(Parcel p, int id, List<String> value) {
        if (value == null) return;
        int start = beginVariable(p, id);
        p.writeStringList(value);
        writeEnd(p, start);
    }

    public static void writeStringStringMap(Parcel p, int id, Map<String, String> value) {
        if (value == null) return;
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : value.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        int start = beginVariable(p, id);
        p.writeBundle(bundle);
        writeEnd(p, start);
    }

    public static <T extends Parcelable> void writeParcelable(Parcel p, int id, T value, int flags) {
        if (value == null) return;
        int start = beginVariable(p, id);
        value.writeToParcel(p, flags);
        writeEnd(p, start);
    }

    /**
     * The list's size, then each element as 0 for null or 1 and a framed value.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel p, int id, List<T> value,
            int flags) {
        if (value == null) return;
        int start = beginVariable(p, id);
        p.writeInt(value.size());
        for (T item : value) {
            if (item == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                int itemStart = p.dataPosition();
                p.writeInt(0);
                item.writeToParcel(p, flags);
                int end = p.dataPosition();
                p.setDataPosition(itemStart);
                p.writeInt(end - itemStart - 4);
                p.setDataPosition(end);
            }
        }
        writeEnd(p, start);
    }
}
