package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent by the callee to decline an incoming invite.
 */
@Serializable
data class CallSignalReject(
    @SerialName("callId")
    val callId: String,
    @SerialName("v")
    @EncodeDefault
    val v: Long = 1L,
) : CallSignal
