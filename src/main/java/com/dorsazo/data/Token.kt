/*
 * Carries an auth token, a chat token and a timeout, which kotlinx serialization maps to JSON keys
 * and the safe-parcel methods write and read as fields 1 to 3.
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
data class Token(
    @SerialName("auth_token")
    val authToken: String,          //  认证的 token
    @SerialName("chat_token")
    val chatToken: String,
    @SerialName("auth_timeout")
    val timout: Long                //  超时时间（秒）
) : KSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The start position from writeStart must be passed to writeEnd, which closes the block
        // that readStart later measures.
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, authToken)
        SafeParcelWriter.writeString(dest, 2, chatToken)
        SafeParcelWriter.writeLong(dest, 3, timout)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    override fun toString(): String
        = "Token(authToken='$authToken', chatToken='$chatToken', timout=${(timout * 1000 - System.currentTimeMillis())}ms later)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Token> {
            override fun newArray(size: Int): Array<Token?> = arrayOfNulls(size)
            override fun createFromParcel(from: Parcel): Token {
                val endPos = SafeParcelReader.readStart(from)
                var authToken: String = ""
                var chatToken: String = ""
                var timout: Long = 0
                // Fields are matched by number, not order; unknown numbers are skipped, and absent
                // fields keep "" or 0.
                while (from.dataPosition() < endPos) {
                    val next = SafeParcelReader.readSingleInt(from)
                    val readed = when (SafeParcelReader.halfOf(next)) {
                        1 -> { authToken = SafeParcelReader.readString(from, next) ?: ""; true }
                        2 -> { chatToken = SafeParcelReader.readString(from, next) ?: ""; true }
                        3 -> { timout = SafeParcelReader.readLong(from, next); true }
                        else -> false
                    }
                    if (!readed) SafeParcelReader.skip(from, next)
                }
                // Stopping anywhere but endPos means a field overran the block, so reading fails.
                if (from.dataPosition() != endPos) throw SafeParcelReader.ReadException(endPos, from)
                return Token(authToken, chatToken, timout)
            }
        }
    }
}
