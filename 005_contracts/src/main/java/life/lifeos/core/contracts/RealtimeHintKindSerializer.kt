package life.lifeos.core.contracts

/**
 * Unknown encodes back to its raw string, so unrecognised pulses round-trip unchanged.
 */
object RealtimeHintKindSerializer : OpenEnumSerializer<RealtimeHintKind>(
    name = "RealtimeHintKind",
    decode = RealtimeHintKind.Companion::of,
    encode = { it.raw },
)
