/*
 * Hint kinds cross the wire as their raw string, decoded through of.
 */
package life.lifeos.core.contracts

/**
 * Unrecognized strings decode to Unknown, keeping the original text.
 */
object RealtimeHintKindSerializer : OpenEnumSerializer<RealtimeHintKind>(
    serialName = "RealtimeHintKind",
    decode = RealtimeHintKind.Companion::of,
    rawOf = { it.raw },
)
