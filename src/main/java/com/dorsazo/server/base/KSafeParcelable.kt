/*
 * Base class and Kotlin helpers for SafeParcelable types that write and read a block of numbered
 * fields. To write, a subclass calls writeTo with a lambda that calls the writeSafe* extensions,
 * each tagging one value with a field number. To read, readFrom walks the block one header at a
 * time and passes each field key to a callback that uses the readSafe* extensions. kcreator turns
 * a reader function into the Parcelable.Creator that Android needs.
 */
package com.dorsazo.server.base

import android.os.Parcel
import android.os.Parcelable
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import ashy.earl.common.safeparcel.SafeParcelable
import java.util.ArrayList
import java.util.HashMap

abstract class KSafeParcelable : SafeParcelable {
    /**
     * Returning 0 declares no special contents, such as file descriptors, under the Android
     * Parcelable contract.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Runs action with dest as its receiver between writeStart and writeEnd. The position that
     * writeStart returns is passed back to writeEnd so the block can be closed around everything
     * action wrote. Whatever action returns is ignored.
     */
    fun writeTo(dest: Parcel, action: Parcel.() -> Any?) {
        val startPosition = SafeParcelWriter.writeStart(dest)
        dest.action()
        SafeParcelWriter.writeEnd(dest, startPosition)
    }

    fun Parcel.writeSafeString(pos: Int, value: String?) {
        SafeParcelWriter.writeString(this, pos, value)
    }

    fun Parcel.writeSafeStringList(pos: Int, value: List<String?>?) {
        SafeParcelWriter.writeStringList(this, pos, value)
    }

    fun <T : Parcelable> Parcel.writeSafeParcelableList(pos: Int, value: List<T?>?, flags: Int = 0) {
        SafeParcelWriter.writeParcelableList(this, pos, value, flags)
    }

    fun Parcel.writeSafeInt(pos: Int, value: Int) {
        SafeParcelWriter.writeInt(this, pos, value)
    }

    fun Parcel.writeSafeLong(pos: Int, value: Long) {
        SafeParcelWriter.writeLong(this, pos, value)
    }

    fun Parcel.writeSafeBoolean(pos: Int, value: Boolean) {
        SafeParcelWriter.writeBoolean(this, pos, value)
    }

    fun Parcel.writeSafeDouble(pos: Int, value: Double) {
        SafeParcelWriter.writeDouble(this, pos, value)
    }

    fun <T : Parcelable> Parcel.writeParcelable(pos: Int, value: T?, flags: Int = 0) {
        SafeParcelWriter.writeParcelable(this, pos, value, flags);
    }

    fun Parcel.writeSafeStringStringMap(pos: Int, value: Map<String, String>) {
        SafeParcelWriter.writeStringStringMap(this, pos, value)
    }

    companion object {
        /**
         * Reads one block as written by writeTo. action receives the parcel, the field key that
         * halfOf takes from the header, and the raw header, which the readSafe* calls need. action
         * must return true only when it consumed that field, because false makes the loop skip it.
         * Unknown keys are passed over this way.
         */
        fun readFrom(from: Parcel, action: (parcel: Parcel, key: Int, header: Int) -> Boolean) {
            val endPos = SafeParcelReader.readStart(from)
            while (from.dataPosition() < endPos) {
                val header = SafeParcelReader.readSingleInt(from);
                val key = SafeParcelReader.halfOf(header)
                val handled = action(from, key, header)
                if (!handled) {
                    SafeParcelReader.skip(from, header)
                }
            }
            // The loop stops once the position reaches or passes endPos. A field read that
            // overshoots instead of landing exactly on endPos ends up here as a ReadException.
            if (from.dataPosition() != endPos) {
                throw SafeParcelReader.ReadException(endPos, from)
            }
        }

        fun Parcel.readSafeString(header: Int): String? {
            return SafeParcelReader.readString(this, header)
        }

        fun Parcel.readSafeStringList(header: Int): ArrayList<String>? {
            return SafeParcelReader.readStringList(this, header)
        }

        fun <T : Parcelable> Parcel.readSafeParcelableList(header: Int, creator: Parcelable.Creator<T>): List<T>? {
            return SafeParcelReader.readParcelableList(this, header, creator)
        }

        fun Parcel.readSafeInt(header: Int): Int {
            return SafeParcelReader.readInt(this, header)
        }

        fun Parcel.readSafeLong(header: Int): Long {
            return SafeParcelReader.readLong(this, header)
        }

        fun Parcel.readSafeBoolean(header: Int): Boolean {
            return SafeParcelReader.readBoolean(this, header)
        }

        fun Parcel.readSafeDouble(header: Int): Double {
            return SafeParcelReader.readDouble(this, header)
        }

        fun <T : Parcelable> Parcel.readSafeParcelable(header: Int, creator: Parcelable.Creator<T>): T? {
            return SafeParcelReader.readParcelable(this, header, creator)
        }

        fun Parcel.readSafeStringStringMap(header: Int): HashMap<String, String>? {
            return SafeParcelReader.readStringStringMap(this, header)
        }

        /**
         * createFromParcel simply delegates to reader. newArray returns size null slots.
         */
        inline fun <reified T : SafeParcelable> kcreator(noinline reader: (from: Parcel) -> T): Parcelable.Creator<T> {
            return object : Parcelable.Creator<T> {
                override fun newArray(size: Int): Array<T?> {
                    return arrayOfNulls(size);
                }

                override fun createFromParcel(from: Parcel): T {
                    return reader(from);
                }
            }
        }
    }
}
