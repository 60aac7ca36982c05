package life.lifeos.core.contracts

/**
 * encode and of() are inverse through raw, including Unknown.
 */
internal object VoiceModePickResultStatusSerializer : OpenEnumSerializer<VoiceModePickResultStatus>(
    name = "VoiceModePickResultStatus",
    decode = VoiceModePickResultStatus::of,
    encode = { it.raw },
)
