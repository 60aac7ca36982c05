/*
 * Serializes VoiceModePauseReason as its raw string; decoding via of turns unrecognized strings
 * into Unknown.
 */
package life.lifeos.core.contracts

object VoiceModePauseReasonSerializer : OpenEnumSerializer<VoiceModePauseReason>(
    serialName = "VoiceModePauseReason",
    decode = VoiceModePauseReason.Companion::of,
    rawOf = VoiceModePauseReason::raw,
)
