package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent by a relaying device.
 */
@Serializable
data class CallSignalRelay(
    @SerialName("callId")
    val callId: String,
    @SerialName("v")
    @EncodeDefault
    val v: Long = 1L,
) : CallSignal
