/*
 * Wires VoiceSessionEndReason's of and raw into an OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object VoiceSessionEndReasonSerializer : OpenEnumSerializer<VoiceSessionEndReason>(
    "VoiceSessionEndReason",
    VoiceSessionEndReason.Companion::of,
    VoiceSessionEndReason::raw,
)
