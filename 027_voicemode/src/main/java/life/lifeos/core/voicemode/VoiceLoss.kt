package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceSessionEndReason

/**
 * Why a connected call dropped (see [VoiceLoss.reason]). [offline] is a hard network loss;
 * [background] is the UI leaving the call; [relay] is whether relay candidates were gathered
 * on an ICE failure (`null` when unknown) — otherwise it was a media failure we have no deeper
 * cause for.
 */
internal data class VoiceLoss(
    val offline: Boolean,
    val background: Boolean = false,
    val relay: Boolean? = null,
) {
    /**
     * Checked in order: offline beats background, which beats relay; a relay of false counts only
     * when neither is set, and null falls through to MediaFailed.
     */
    val reason: VoiceSessionEndReason
        get() = when {
            offline -> VoiceSessionEndReason.ClientNetworkLost
            background -> VoiceSessionEndReason.Interrupted
            relay == false -> VoiceSessionEndReason.RelayUnavailable
            else -> VoiceSessionEndReason.MediaFailed
        }
}
