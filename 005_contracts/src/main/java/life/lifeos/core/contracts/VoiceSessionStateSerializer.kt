/*
 * Serializer for VoiceSessionState, given of as the string-to-value mapping and raw as the
 * reverse.
 */
package life.lifeos.core.contracts

internal object VoiceSessionStateSerializer : OpenEnumSerializer<VoiceSessionState>(
    "VoiceSessionState",
    VoiceSessionState::of,
    { it.raw },
)
