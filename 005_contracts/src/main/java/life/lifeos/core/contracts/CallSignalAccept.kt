package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * [CallSignal] variant: the call with [callId] was accepted.
 */
@Serializable
data class CallSignalAccept(
    val callId: String,
    @EncodeDefault val v: Long = 1,
) : CallSignal
