/*
 * Holds three network settings and carries them across a Parcel in the safe-parcel field format.
 * writeToParcel stores each value under field numbers 1 to 3 between start and end markers.
 * CREATOR reads them back by number, so both sides must keep the same numbering. logLevel turns
 * the stored name into an OkHttp logging level.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import okhttp3.logging.HttpLoggingInterceptor
import com.dorsazo.server.base.KSafeParcelable

data class NetCoreConfig(
    val defaultLogLevel: String,
    val defaultTrustAll: Boolean,
    val disableHttpApi: Boolean
): KSafeParcelable() {
    /**
     * The match is exact and case-sensitive, so any other name, such as "BODY" or "verbose", falls
     * back to NONE.
     */
    fun logLevel(): HttpLoggingInterceptor.Level {
        return when (defaultLogLevel) {
            "none" -> HttpLoggingInterceptor.Level.NONE
            "basic" -> HttpLoggingInterceptor.Level.BASIC
            "headers" -> HttpLoggingInterceptor.Level.HEADERS
            "body" -> HttpLoggingInterceptor.Level.BODY
            else -> HttpLoggingInterceptor.Level.NONE
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetCoreConfig> = object : Parcelable.Creator<NetCoreConfig> {
            override fun createFromParcel(parcel: Parcel): NetCoreConfig {
                var stringIndex: String? = null
                var defaultTrustAllIndex: Boolean? = null
                var disableHttpApi: Boolean? = null
                val _Parcel = SafeParcelReader.readStart(parcel)
                // Reads one field at a time until the end position returned by readStart.
                // Dispatching on the field number lets fields arrive in any order.
                while (parcel.dataPosition() < _Parcel) {
                    val _ParcelHeader = SafeParcelReader.readSingleInt(parcel)
                    // The field number taken from the header picks which value to read. The full
                    // header is still passed on so each read call can use it.
                    val parameterIndex = SafeParcelReader.halfOf(_ParcelHeader)
                    when (parameterIndex) {
                        // A null string is stored as empty here.
                        1 -> stringIndex = SafeParcelReader.readString(parcel, _ParcelHeader) ?: ""
                        2 -> defaultTrustAllIndex = SafeParcelReader.readBoolean(parcel, _ParcelHeader)
                        3 -> disableHttpApi = SafeParcelReader.readBoolean(parcel, _ParcelHeader)
                        else -> SafeParcelReader.skip(parcel, _ParcelHeader)
                    }
                }
                // Stopping past the expected end means a field overran its length, so reading
                // fails rather than returning partial data.
                if (parcel.dataPosition() != _Parcel) {
                    throw SafeParcelReader.ReadException(_Parcel, parcel)
                }
                // Fields absent from the parcel default to an empty string and false.
                return NetCoreConfig(stringIndex ?: "", defaultTrustAllIndex ?: false, disableHttpApi ?: false)
            }

            override fun newArray(size: Int): Array<NetCoreConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // These field numbers must match the ones CREATOR dispatches on.
        val _Parcel = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, defaultLogLevel)
        SafeParcelWriter.writeBoolean(dest, 2, defaultTrustAll)
        SafeParcelWriter.writeBoolean(dest, 3, disableHttpApi)
        SafeParcelWriter.writeEnd(dest, _Parcel)
    }
}
