/*
 * Serializable call signal carrying a call's session description; EncodeDefault writes version v
 * even at its default of 1.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class CallSignalSdp(
    val callId: String,
    val description: CallSignalSdpDescription,
    @EncodeDefault val v: Long = 1,
) : CallSignal
