package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * SDP description payload (offer or answer).
 *
 * Wire keys, in order:
 *   sdp, type
 */
@Serializable
public data class CallSignalSdpDescription(
    val sdp: String,
    val type: CallSignalSdpDescriptionType,
)
