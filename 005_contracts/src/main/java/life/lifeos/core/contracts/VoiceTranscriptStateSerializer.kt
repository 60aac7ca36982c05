/*
 * Serializes VoiceTranscriptState as a string, decoding through of() and encoding through raw.
 */
package life.lifeos.core.contracts

object VoiceTranscriptStateSerializer : OpenEnumSerializer<VoiceTranscriptState>(
    "VoiceTranscriptState",
    { VoiceTranscriptState.of(it) },
    { it.raw },
)
