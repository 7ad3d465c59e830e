/*
 * Serializable list of Block entries, each holding pkg, version and method strings plus a Version
 * object built from the version string.
 */
package com.dorsazo.data

import com.dorsazo.util.Version
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Blocks(
        @JvmField val list: List<Block> = emptyList()
){
    @Serializable
    data class Block(
            @JvmField val pkg:String="",
            @JvmField val version:String="",
            @JvmField val method:String=""
    ){
        /**
         * Transient, so it is left out of the serialized form and computed again from version when
         * a Block is decoded.
         */
        @Transient
        val versionObj=Version(version)
    }

    companion object {
        val EMPTY= Blocks()
    }
}
