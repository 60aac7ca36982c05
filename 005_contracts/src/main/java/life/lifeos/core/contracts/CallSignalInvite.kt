package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent by the caller to initiate a call.
 */
@Serializable
data class CallSignalInvite(
    @SerialName("callId")
    val callId: String,
    @SerialName("media")
    @Serializable(with = CallMediaSerializer::class)
    val media: CallMedia,
    @SerialName("v")
    @EncodeDefault
    val v: Long = 1L,
) : CallSignal
