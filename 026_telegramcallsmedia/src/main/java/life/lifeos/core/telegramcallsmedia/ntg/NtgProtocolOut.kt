/*
 * JNA view of what getProtocol writes; after read(), a flag byte is true when nonzero, and
 * libraryVersions points to libraryVersionsLen string pointers, released by protocolFree.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("minLayer", "maxLayer", "udpP2p", "udpReflector", "libraryVersions", "libraryVersionsLen")
@StabilityInferred(parameters = 0)
internal class NtgProtocolOut : Structure() {
    @JvmField var minLayer: Int = 0
    @JvmField var maxLayer: Int = 0
    @JvmField var udpP2p: Byte = 0
    @JvmField var udpReflector: Byte = 0
    @JvmField var libraryVersions: Pointer? = null
    @JvmField var libraryVersionsLen: Long = 0
}
