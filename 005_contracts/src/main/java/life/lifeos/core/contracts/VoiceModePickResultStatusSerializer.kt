/*
 * Serializes VoiceModePickResultStatus through the open-enum serializer, decoding with of and
 * encoding with raw.
 */
package life.lifeos.core.contracts

internal object VoiceModePickResultStatusSerializer : OpenEnumSerializer<VoiceModePickResultStatus>(
    serialName = "VoiceModePickResultStatus",
    decode = VoiceModePickResultStatus::of,
    rawOf = { it.raw },
)
