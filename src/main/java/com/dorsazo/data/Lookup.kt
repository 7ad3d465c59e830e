/*
 * Holds a list of server nodes and a set of delay values, and can be stored either through
 * kotlinx.serialization or through a tagged Parcel format. Each writeToParcel writes numbered
 * fields between writeStart and writeEnd, and the matching CREATOR reads them back by number until
 * it reaches the recorded end. Error counts are kept per node and per method through the report
 * calls. sortNodeOf then points each matching node's sortStatus at the counts for one method and
 * sorts by them. Count updates and sorting all hold the NODE_SORTER monitor, so the two never run
 * at the same time.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.net.NetCoreException
import com.dorsazo.server.base.KSafeParcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Lookup(
        val nodes: List<Node>,
        val delay: Delay = Delay()
): KSafeParcelable() {
    companion object {
        // Fewest API errors first, then fewest server errors, then fewest HTTP errors.
        val NODE_SORTER = Comparator<Node> { node1, node2 ->
            node1.sortStatus.let { status1 ->
                node2.sortStatus.let { status2 ->
                    when {
                        // For example, if node1 has apiError 0, serverError 3 and httpError 1, and
                        // node2 has 0, 1 and 5, the API counts tie and 3 - 1 = 2 is positive, so
                        // node2 sorts first.
                        status1.apiError != status2.apiError -> status1.apiError - status2.apiError
                        status1.serverError != status2.serverError -> status1.serverError - status2.serverError
                        else -> status1.httpError - status2.httpError
                    }
                }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lookup> = object : Parcelable.Creator<Lookup> {
            override fun newArray(size: Int) = arrayOfNulls<Lookup>(size)
            // Fields that are missing from the parcel keep their defaults, and a null list or
            // delay becomes an empty list or a default Delay.
            override fun createFromParcel(from: Parcel): Lookup {
                var nodes: List<Node> = emptyList()
                var delay = Delay()
                val end = SafeParcelReader.readStart(from)
                // Each header carries a field number that selects the target, and unknown numbers
                // are skipped, so a block holding extra fields still reads.
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    when (SafeParcelReader.halfOf(header)) {
                        MID_NODES -> nodes = SafeParcelReader.readParcelableList(from, header, Node.CREATOR) ?: emptyList()
                        MID_DELAY -> delay = SafeParcelReader.readParcelable(from, header, Delay.CREATOR) ?: Delay()
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // If the last field ran past the block's recorded end, the position no longer
                // matches, and reading fails instead of going on at a wrong offset.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return Lookup(nodes, delay)
            }
        }

        /**
         * These numbers need to be unique only within one object's block, which is why the Lookup
         * and Node ids can both start at 1. The Node ids live here and are shared by Node's reader
         * and writer.
         */
        private const val MID_NODES = 1
        private const val MID_DELAY = 2
        private const val MID_NODE_NAME = 1
        private const val MID_NODE_ID = 2
        private const val MID_NODE_IP = 3
        private const val MID_NODE_PORT = 4
        private const val MID_NODE_BASE_URL = 5
        private const val MID_NODE_C_DOMAIN = 6
        private const val MID_NODE_C_HOST = 7
        private const val MID_NODE_C_PORT = 8
    }

    /**
     * The field numbers used here must match the ones CREATOR checks, or the fields are skipped on
     * read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        this.let { target ->
            val start = SafeParcelWriter.writeStart(dest)
            SafeParcelWriter.writeParcelableList(dest, MID_NODES, target.nodes, 0)
            SafeParcelWriter.writeParcelable(dest, MID_DELAY, target.delay, 0)
            SafeParcelWriter.writeEnd(dest, start)
        }
    }

    /**
     * Filters the nodes by name and sets each match's sortStatus to its live counts for the
     * method, creating zeroed counts when none exist. It returns a new sorted list, and sortedWith
     * keeps ties in their original order. The lock stops a concurrent sort for another method from
     * changing sortStatus partway through.
     */
    fun sortNodeOf(name: String, method: String): List<Node>  {
        synchronized(NODE_SORTER) {
            return ArrayList<Node>().apply {
                nodes.forEach { node ->
                    if (node.name == name) {
                        node.sortStatus = node.status(method)
                        add(node)
                    }
                }
            }.sortedWith(NODE_SORTER)
        }
    }

    /**
     * Keeps the original order and takes no lock. Returns an empty list when no node has that
     * name.
     */
    fun nodeOf(name: String): List<Node> {
        return ArrayList<Node>().apply {
            nodes.forEach { node ->
                if (node.name == name) {
                    add(node)
                }
            }
        }
    }

    /**
     * The counters are declared in the body, so equals and hashCode of the data class compare only
     * the method.
     */
    data class StatusOfMethod(val method: String) {
        var httpError: Int = 0
        var serverError: Int = 0
        var apiError: Int = 0
    }

    @Serializable
    data class Node(
            val name: String = "",
            val id: String = "",
            val ip: String = "",
            val port: Int = 0,
            @SerialName("base_url") val baseUrl: String = "",
            @SerialName("c_domain") val cDomain: String = "",
            @SerialName("c_host") val cHost: String = "",
            @SerialName("c_port") val cPort: Int = 0
    ): KSafeParcelable() {
        /**
         * Not serialized and not parceled, so every deserialized or unparceled Node starts with no
         * counts.
         */
        @Transient
        private val mStatus = HashMap<String, StatusOfMethod>()
        /**
         * Holds zero counts until sortNodeOf assigns the status for a method.
         */
        @Transient
        internal var sortStatus = StatusOfMethod("")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            this.let { target ->
                val start = SafeParcelWriter.writeStart(dest)
                SafeParcelWriter.writeString(dest, MID_NODE_NAME, target.name)
                SafeParcelWriter.writeString(dest, MID_NODE_ID, target.id)
                SafeParcelWriter.writeString(dest, MID_NODE_IP, target.ip)
                SafeParcelWriter.writeInt(dest, MID_NODE_PORT, target.port)
                SafeParcelWriter.writeString(dest, MID_NODE_BASE_URL, target.baseUrl)
                SafeParcelWriter.writeString(dest, MID_NODE_C_DOMAIN, target.cDomain)
                SafeParcelWriter.writeString(dest, MID_NODE_C_HOST, target.cHost)
                SafeParcelWriter.writeInt(dest, MID_NODE_C_PORT, target.cPort)
                SafeParcelWriter.writeEnd(dest, start)
            }
        }

        /**
         * Returns the stored counts for the method, or creates and stores a zeroed entry. Callers
         * in this file call it while holding NODE_SORTER, because the HashMap is not synchronized.
         */
        internal fun status(method: String) = mStatus[method] ?: StatusOfMethod(method).apply {
            mStatus[method] = this
        }

        /**
         * Error types 1 to 4 count as HTTP errors, 5 as a server error and 6 as an API error. Any
         * other type is not counted.
         */
        fun reportError(method: String, error: NetCoreException) {
            when(error.type) {
                1 -> reportHttpError(method)
                2 -> reportHttpError(method)
                3 -> reportHttpError(method)
                4 -> reportHttpError(method)
                5 -> reportServerError(method)
                6 -> reportApiError(method)
            }
        }

        /**
         * Holds the same monitor as sortNodeOf, so counts cannot change while a sort is comparing
         * them.
         */
        fun reportHttpError(method: String) {
            synchronized(NODE_SORTER) { status(method).httpError++ }
        }

        fun reportServerError(method: String) {
            synchronized(NODE_SORTER) { status(method).serverError++ }
        }

        fun reportApiError(method: String) {
            synchronized(NODE_SORTER) { status(method).apiError++  }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Node> = object : Parcelable.Creator<Node> {
                override fun newArray(size: Int) = arrayOfNulls<Node>(size)
                // Starts from the same defaults as the constructor, and any null string read from
                // the parcel becomes an empty string.
                override fun createFromParcel(from: Parcel): Node {
                    var name = ""
                    var id = ""
                    var ip = ""
                    var port = 0
                    var baseUrl = ""
                    var cDomain = ""
                    var cHost = ""
                    var cPort = 0
                    val end = SafeParcelReader.readStart(from)
                    while (from.dataPosition() < end) {
                        val header = SafeParcelReader.readSingleInt(from)
                        when (SafeParcelReader.halfOf(header)) {
                            MID_NODE_NAME -> name = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_ID -> id = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_IP -> ip = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_PORT -> port = SafeParcelReader.readInt(from, header)
                            MID_NODE_BASE_URL -> baseUrl = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_C_DOMAIN -> cDomain = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_C_HOST -> cHost = SafeParcelReader.readString(from, header) ?: ""
                            MID_NODE_C_PORT -> cPort = SafeParcelReader.readInt(from, header)
                            else -> SafeParcelReader.skip(from, header)
                        }
                    }
                    // A field that overran the block leaves the position past the end, which is
                    // reported as a read failure.
                    if (from.dataPosition() != end) {
                        throw SafeParcelReader.ReadException(end, from)
                    }
                    return Node(name, id, ip, port, baseUrl, cDomain, cHost, cPort)
                }
            }
        }
    }

    /**
     * Four integer settings that default to zero, written and read as a nested block inside
     * Lookup.
     */
    @Serializable
    data class Delay(
            val redCode: Int = 0,
            val inter: Int = 0,
            val recoveryMin: Int = 0,
            val recoveryMax: Int = 0
    ): KSafeParcelable() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            this.let { target ->
                val start = SafeParcelWriter.writeStart(dest)
                SafeParcelWriter.writeInt(dest, MID_DELAY_RC, target.redCode)
                SafeParcelWriter.writeInt(dest, MID_DELAY_INTER, target.inter)
                SafeParcelWriter.writeInt(dest, MID_DELAY_REC_MIN, target.recoveryMin)
                SafeParcelWriter.writeInt(dest, MID_DELAY_REC_MAX, target.recoveryMax)
                SafeParcelWriter.writeEnd(dest, start)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Delay> = object : Parcelable.Creator<Delay> {
                override fun newArray(size: Int) = arrayOfNulls<Delay>(size)
                override fun createFromParcel(from: Parcel): Delay {
                    var redCode = 0
                    var inter = 0
                    var recoveryMin = 0
                    var recoveryMax = 0
                    val end = SafeParcelReader.readStart(from)
                    while (from.dataPosition() < end) {
                        val header = SafeParcelReader.readSingleInt(from)
                        when (SafeParcelReader.halfOf(header)) {
                            MID_DELAY_RC -> redCode = SafeParcelReader.readInt(from, header)
                            MID_DELAY_INTER -> inter = SafeParcelReader.readInt(from, header)
                            MID_DELAY_REC_MIN -> recoveryMin = SafeParcelReader.readInt(from, header)
                            MID_DELAY_REC_MAX -> recoveryMax = SafeParcelReader.readInt(from, header)
                            else -> SafeParcelReader.skip(from, header)
                        }
                    }
                    // Same end-of-block check as in the other readers.
                    if (from.dataPosition() != end) {
                        throw SafeParcelReader.ReadException(end, from)
                    }
                    return Delay(redCode, inter, recoveryMin, recoveryMax)
                }
            }

            /**
             * These ids are scoped to the Delay block only, so they can reuse 1 to 4 without
             * clashing with Lookup's ids.
             */
            private const val MID_DELAY_RC = 1
            private const val MID_DELAY_INTER = 2
            private const val MID_DELAY_REC_MIN = 3
            private const val MID_DELAY_REC_MAX = 4
        }
    }
}
