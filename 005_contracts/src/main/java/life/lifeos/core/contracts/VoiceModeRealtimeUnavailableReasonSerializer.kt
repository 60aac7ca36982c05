/*
 * Serializes VoiceModeRealtimeUnavailableReason as an open enum, decoding through Companion.of and
 * encoding through its raw property.
 */
package life.lifeos.core.contracts

object VoiceModeRealtimeUnavailableReasonSerializer : OpenEnumSerializer<VoiceModeRealtimeUnavailableReason>(
    "VoiceModeRealtimeUnavailableReason", VoiceModeRealtimeUnavailableReason.Companion::of, { it.raw },
)
