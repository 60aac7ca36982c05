package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
internal object NtgProtocols {

    /**
     * Copies the protocol fields into Kotlin values before the native buffers are freed.
     */
    fun read(nn: NtgNative): NtgProtocolInfo {
        val out = NtgProtocolOut()
        // The struct's own memory serves as the out buffer, so native writes land directly in it.
        check(nn, nn.getProtocol(out.pointer), "get_protocol")
        out.read() // pull the native fields into Java
        try {
            // A null array gives an empty list, and the Long length is truncated to Int.
            val versions = out.libraryVersions
                ?.getPointerArray(0, out.libraryVersionsLen.toInt())
                ?.map { it.getString(0) } ?: emptyList()
            return NtgProtocolInfo(
                minLayer = out.minLayer,
                maxLayer = out.maxLayer,
                udpP2p = out.udpP2p.toInt() != 0,
                udpReflector = out.udpReflector.toInt() != 0,
                libraryVersions = versions,
            )
        } finally {
            // Always release the native buffers from get_protocol(), even if a field read throws.
            nn.protocolFree(out.pointer)
        }
    }
}
