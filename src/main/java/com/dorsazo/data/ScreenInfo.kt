/*
 * Holds the screen this device is registered as, read from server JSON through
 * kotlinx.serialization and moved between components as a SafeParcel-style Parcel. writeToParcel
 * puts each property under a numbered field inside a start/end block. CREATOR reads that block
 * back and matches each field by its number, so writer and reader agree only through that shared
 * numbering. Any field missing from the parcel keeps the same default the constructor uses. An
 * empty block therefore decodes to a ScreenInfo equal to EMPTY, though not the same instance.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.server.base.KSafeParcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The screen this device is registered as. JSON keys are the server's screen keys where the
 * server has the value flat; orientation is 1..4 (horizontal, vertical, reverse horizontal,
 * reverse vertical).
 */
@Serializable
data class ScreenInfo(
    @JvmField @SerialName("env_token") val envToken: String = "",
    @JvmField @SerialName("last_version") val lastVersion: String = "",
    @JvmField @SerialName("screen_id") val id: Long = 0L,
    @JvmField @SerialName("screen_key") val key: String = "",
    @JvmField @SerialName("screen_name") val name: String = "",
    @JvmField @SerialName("screen_label") val label: String = "",
    @JvmField @SerialName("device_did") val did: String = "",
    @JvmField @SerialName("device_uid") val uid: Long = 0L,
    @JvmField val orientation: Int = 1,
    @JvmField @SerialName("physical_rotate") val physicalRotate: Boolean = false,
    @JvmField @SerialName("shop_id") val shopId: Long = 0L,
    @JvmField @SerialName("shop_name") val shopName: String = "",
    @JvmField val bind: Boolean = false,
    @JvmField @SerialName("bind_user_id") val bindUid: Long = 0L,
    @JvmField @SerialName("sg_joined") val sgJoined: Boolean = false,
    @JvmField @SerialName("play_started") val playStarted: Boolean = false,
) : KSafeParcelable() {

    /**
     * Field ids 1 to 16 follow the constructor order and must match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The position returned here is handed to writeEnd below, so the block spans exactly the
        // sixteen fields written in between.
        val start = SafeParcelWriter.writeStart(dest)
        // A non-null String is always written; the reader still turns a null string field into "",
        // which keeps the property non-null.
        SafeParcelWriter.writeString(dest, 1, envToken)
        SafeParcelWriter.writeString(dest, 2, lastVersion)
        SafeParcelWriter.writeLong(dest, 3, id)
        SafeParcelWriter.writeString(dest, 4, key)
        SafeParcelWriter.writeString(dest, 5, name)
        SafeParcelWriter.writeString(dest, 6, label)
        SafeParcelWriter.writeString(dest, 7, did)
        SafeParcelWriter.writeLong(dest, 8, uid)
        // Orientation is written unchecked, so a value outside 1..4 travels through the parcel
        // unchanged.
        SafeParcelWriter.writeInt(dest, 9, orientation)
        SafeParcelWriter.writeBoolean(dest, 10, physicalRotate)
        SafeParcelWriter.writeLong(dest, 11, shopId)
        SafeParcelWriter.writeString(dest, 12, shopName)
        SafeParcelWriter.writeBoolean(dest, 13, bind)
        SafeParcelWriter.writeLong(dest, 14, bindUid)
        SafeParcelWriter.writeBoolean(dest, 15, sgJoined)
        // A new property would take id 17 here and in createFromParcel; an older reader skips the
        // unknown id through its else branch.
        SafeParcelWriter.writeBoolean(dest, 16, playStarted)
        SafeParcelWriter.writeEnd(dest, start)
    }

    companion object {
        /**
         * Compared by identity: only this instance means "no screen info yet".
         */
        @JvmField
        val EMPTY = ScreenInfo()

        @JvmField
        val CREATOR: Parcelable.Creator<ScreenInfo> = object : Parcelable.Creator<ScreenInfo> {
            override fun newArray(size: Int): Array<ScreenInfo?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): ScreenInfo {
                // These start values mirror the constructor defaults: a parcel without field 9
                // yields orientation 1, not 0.
                var envToken = ""
                var lastVersion = ""
                var id = 0L
                var key = ""
                var name = ""
                var label = ""
                var did = ""
                var uid = 0L
                var orientation = 1
                var physicalRotate = false
                var shopId = 0L
                var shopName = ""
                var bind = false
                var bindUid = 0L
                var sgJoined = false
                var playStarted = false
                // readStart gives the data position where this object's block ends, and the loop
                // reads fields until it gets there.
                val end = SafeParcelReader.readStart(from)
                while (from.dataPosition() < end) {
                    // The header is passed to each read; halfOf extracts from it the field id that
                    // the when below dispatches on.
                    val header = SafeParcelReader.readSingleInt(from)
                    when (SafeParcelReader.halfOf(header)) {
                        // A null string field becomes "", matching the non-null constructor
                        // default.
                        1 -> envToken = SafeParcelReader.readString(from, header) ?: ""
                        2 -> lastVersion = SafeParcelReader.readString(from, header) ?: ""
                        3 -> id = SafeParcelReader.readLong(from, header)
                        4 -> key = SafeParcelReader.readString(from, header) ?: ""
                        5 -> name = SafeParcelReader.readString(from, header) ?: ""
                        6 -> label = SafeParcelReader.readString(from, header) ?: ""
                        7 -> did = SafeParcelReader.readString(from, header) ?: ""
                        8 -> uid = SafeParcelReader.readLong(from, header)
                        9 -> orientation = SafeParcelReader.readInt(from, header)
                        10 -> physicalRotate = SafeParcelReader.readBoolean(from, header)
                        11 -> shopId = SafeParcelReader.readLong(from, header)
                        12 -> shopName = SafeParcelReader.readString(from, header) ?: ""
                        13 -> bind = SafeParcelReader.readBoolean(from, header)
                        14 -> bindUid = SafeParcelReader.readLong(from, header)
                        15 -> sgJoined = SafeParcelReader.readBoolean(from, header)
                        16 -> playStarted = SafeParcelReader.readBoolean(from, header)
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // The loop stops once the position reaches or passes end, so an exact match is
                // required; a read that overshot the block throws rather than returning a garbled
                // object.
                if (from.dataPosition() != end) throw SafeParcelReader.ReadException(end, from)
                // Arguments are positional and must stay in constructor order, or two same-typed
                // fields such as key and name would silently swap.
                return ScreenInfo(envToken, lastVersion, id, key, name, label, did, uid, orientation,
                        physicalRotate, shopId, shopName, bind, bindUid, sgJoined, playStarted)
            }
        }
    }
}
