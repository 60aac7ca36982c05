/*
 * Serializes VoiceModePickKind through the open-enum serializer, decoding with of and encoding
 * with raw.
 */
package life.lifeos.core.contracts

internal object VoiceModePickKindSerializer : OpenEnumSerializer<VoiceModePickKind>(
    serialName = "VoiceModePickKind",
    decode = VoiceModePickKind::of,
    rawOf = { it.raw },
)
