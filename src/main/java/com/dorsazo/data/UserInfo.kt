/*
 * Holds a user id and an api key that travel two ways: as kotlinx.serialization data under the
 * names user_id and api_key, and through an Android Parcel. writeToParcel stores each value under
 * a numbered field id between writeStart and writeEnd, and CREATOR reads them back by the same
 * ids, so both sides must change together.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
        @JvmField
        @SerialName("user_id")
        val userId: Long,
        @JvmField
        @SerialName("api_key")
        val apiKey: String
) : KSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeLong(dest, 1, userId)
        SafeParcelWriter.writeString(dest, 2, apiKey)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
            override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): UserInfo {
                val readStart = SafeParcelReader.readStart(from)
                // Values left here when the parcel lacks a field; with no id 2 the result has an
                // empty api key.
                var userId = 0L
                var apiKey = ""
                // The value from readStart marks where this object's data ends, and each pass
                // reads one header and its field.
                while (from.dataPosition() < readStart) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match the ones used in writeToParcel
                    when (SafeParcelReader.halfOf(header)) {
                        // A field id not listed below goes to skip, which leaves the loop at the
                        // next header.
                        1 -> userId = SafeParcelReader.readLong(from, header)
                        // A null string read becomes an empty string, because apiKey is non-null.
                        2 -> apiKey = SafeParcelReader.readString(from, header) ?: ""
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // Any end position other than readStart means a field read went past this object's
                // data, so an exception is thrown rather than returning a half-read object.
                if (from.dataPosition() != readStart) {
                    throw SafeParcelReader.ReadException(readStart, from)
                }
                return UserInfo(userId, apiKey)
            }
        }
    }
}
