/*
 * Wires PresenceState into OpenEnumSerializer, decoding with PresenceState.of and encoding from
 * raw.
 */
package life.lifeos.core.contracts

object PresenceStateSerializer : OpenEnumSerializer<PresenceState>(
    serialName = "PresenceState",
    decode = PresenceState.Companion::of,
    rawOf = { it.raw },
)
