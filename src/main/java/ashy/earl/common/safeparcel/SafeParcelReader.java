/*
 * Decodes SafeParcelWriter's framed fields from a Parcel and checks each field's size against the
 * bytes left before reading it. Fixed-size reads demand the exact size. Variable reads record the
 * start and then jump to start plus size, so the parcel ends at the field's end whatever the
 * nested reader consumed.
 */
package ashy.earl.common.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads what SafeParcelWriter writes. A reader loops: readSingleInt() gives a field's header,
 * halfOf(header) its id, and the typed read (or skip() for an unknown id) consumes the value.
 * Malformed input throws ReadException.
 */
public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    public static class ReadException extends RuntimeException {
        public ReadException(String message, Parcel p) {
            // The current position and the total size are added to every message to locate the bad
            // field.
            super(message + " Parcel: pos=" + p.dataPosition() + " size=" + p.dataSize());
        }

        /**
         * The reading did not end at the object's end position.
         */
        public ReadException(int end, Parcel p) {
            this("Overread allowed size end=" + end + ".", p);
        }
    }

    public static int readSingleInt(Parcel p) {
        return p.readInt();
    }

    public static int halfOf(int header) {
        // The low 16 bits hold the field id, so header 0x00040003 is field 3.
        return header & 0xFFFF;
    }

    private static int readSize(Parcel p, int header) {
        // All-ones high bits mean the size follows in the next int; otherwise the high 16 bits are
        // the size, so 0x00080002 gives 8 bytes. A negative size, or one past the remaining data,
        // is rejected.
        int size = (header & 0xFFFF0000) == 0xFFFF0000 ? p.readInt() : header >>> 16;
        if (size < 0 || size > p.dataSize() - p.dataPosition()) {
            throw new ReadException("Field " + halfOf(header) + " size " + size + " is invalid.",
                    p);
        }
        return size;
    }

    private static void readSize(Parcel p, int header, int expected) {
        int size = readSize(p, header);
        // Fixed-width types must match exactly, so a field written as another type fails here
        // instead of being misread.
        if (size != expected) {
            throw new ReadException("Expected size " + expected + " got " + size
                    + " (0x" + Integer.toHexString(size) + ")", p);
        }
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int readStart(Parcel p) {
        int header = readSingleInt(p);
        if (halfOf(header) != SafeParcelWriter.OBJECT_HEADER) {
            throw new ReadException("Expected object header. Got 0x"
                    + Integer.toHexString(header), p);
        }
        int size = readSize(p, header);
        // The end is counted from just after the size, where the first field header starts.
        return p.dataPosition() + size;
    }

    public static void skip(Parcel p, int header) {
        int size = readSize(p, header);
        // Moves past the value of a field id the caller doesn't know.
        p.setDataPosition(p.dataPosition() + size);
    }

    public static int readInt(Parcel p, int header) {
        readSize(p, header, 4);
        return p.readInt();
    }

    public static long readLong(Parcel p, int header) {
        readSize(p, header, 8);
        return p.readLong();
    }

    public static boolean readBoolean(Parcel p, int header) {
        readSize(p, header, 4);
        return p.readInt() != 0;
    }

    public static double readDouble(Parcel p, int header) {
        readSize(p, header, 8);
        return p.readDouble();
    }

    public static String readString(Parcel p, int header) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        String value = p.readString();
        // Setting the position to start plus size lands exactly at the field's end, even if
        // readString() read less of it.
        p.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<String> readStringList(Parcel p, int header) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        ArrayList<String> value = p.createStringArrayList();
        p.setDataPosition(start + size);
        return value;
    }

    public static HashMap<String, String> readStringStringMap(Parcel p, int header) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        Bundle bundle = p.readBundle(SafeParcelReader.class.getClassLoader());
        p.setDataPosition(start + size);
        // The position has already moved past the field, so a null bundle still leaves the parcel
        // in step.
        if (bundle == null) return null;
        HashMap<String, String> value = new HashMap<>();
        for (String key : bundle.keySet()) {
            value.put(key, bundle.getString(key));
        }
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel p, int header,
            Parcelable.Creator<T> creator) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        T value = creator.createFromParcel(p);
        p.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> List<T> readParcelableList(Parcel p, int header,
            Parcelable.Creator<T> creator) {
        int size = readSize(p, header);
        if (size == 0) return null;
        int end = p.dataPosition() + size;
        int count = p.readInt();
        // Each element takes at least one int, so a count above the byte size can't be valid.
        if (count < 0 || count > size) throw new ReadException("Bad list size " + count, p);
        ArrayList<T> value = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // A zero marker is a null element; any other marker is followed by the item's byte
            // size and its data.
            if (p.readInt() == 0) {
                value.add(null);
                continue;
            }
            int itemSize = p.readInt();
            int itemStart = p.dataPosition();
            // Each item must end within the list, and the position is reset to the item's end
            // after the creator reads it.
            if (itemSize < 0 || itemStart + itemSize > end) {
                throw new ReadException("Bad list item size " + itemSize, p);
            }
            value.add(creator.createFromParcel(p));
            p.setDataPosition(itemStart + itemSize);
        }
        // Bytes after the last item are skipped.
        p.setDataPosition(end);
        return value;
    }
}
