/*
 * One relay server entry in native layout: JNA turns the Strings into native C strings on write,
 * flags are single bytes, and the peer tag is raw memory with a length.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure

// Field order matches the native relay-server struct; JNA computes the padding.
@Structure.FieldOrder(
    "id", "ipv4", "ipv6", "port", "username", "password",
    "turn", "stun", "tcp", "peerTag", "peerTagLen",
)
@StabilityInferred(parameters = 0)
internal class NtgRtcServer : Structure() {
    @JvmField var id: Long = 0
    @JvmField var ipv4: String = ""
    @JvmField var ipv6: String = ""
    /**
     * Only the low 16 bits survive toShort, so port 50000 is stored as -15536 with the same bits.
     */
    @JvmField var port: Short = 0
    @JvmField var username: String = ""
    @JvmField var password: String = ""
    @JvmField var turn: Byte = 0
    @JvmField var stun: Byte = 0
    @JvmField var tcp: Byte = 0
    @JvmField var peerTag: Pointer? = null
    @JvmField var peerTagLen: Long = 0
}
