/*
 * Serializes HandoutState through its raw string; of maps unmatched strings to Unknown rather than
 * throwing.
 */
package life.lifeos.core.contracts

internal object HandoutStateSerializer : OpenEnumSerializer<HandoutState>(
    "HandoutState", HandoutState.Companion::of, { it.raw },
)
