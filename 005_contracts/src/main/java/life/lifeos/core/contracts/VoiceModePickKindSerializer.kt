package life.lifeos.core.contracts

/**
 * Unknown keeps its raw, so unrecognised kinds re-encode unchanged.
 */
internal object VoiceModePickKindSerializer : OpenEnumSerializer<VoiceModePickKind>(
    name = "VoiceModePickKind",
    decode = VoiceModePickKind::of,
    encode = { it.raw },
)
