package life.lifeos.core.callmedia

import life.lifeos.core.contracts.CallSignalIceCandidate

/**
 * Conversions between the `sdp` / `sdpMLineIndex` / `sdpMid` triple and the
 * signaling [CallSignalIceCandidate]. An absent mid is null on the signaling
 * side and an empty string otherwise; an absent line index reads as zero.
 */
object IceForms {
    /** Builds a signaling candidate; an empty mid is sent as absent. */
    fun signal(
        sdp: String,
        sdpMLineIndex: Int,
        sdpMid: String?,
    ): CallSignalIceCandidate =
        CallSignalIceCandidate(
            candidate = sdp,
            sdpMLineIndex = sdpMLineIndex.toLong(),
            sdpMid = sdpMid?.takeIf { it.isNotEmpty() },
        )

    /**
     * A round trip keeps the engine's forms: an empty mid goes out as absent and comes back as
     * empty, and an absent index comes back as 0.
     */
    fun mid(candidate: CallSignalIceCandidate): String = candidate.sdpMid ?: ""

    fun lineIndex(candidate: CallSignalIceCandidate): Int = candidate.sdpMLineIndex?.toInt() ?: 0
}
