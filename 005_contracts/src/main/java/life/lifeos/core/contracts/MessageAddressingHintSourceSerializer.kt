/*
 * Wires the source's of parser and raw accessor into OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object MessageAddressingHintSourceSerializer : OpenEnumSerializer<MessageAddressingHintSource>(
    serialName = "MessageAddressingHintSource",
    decode = MessageAddressingHintSource.Companion::of,
    rawOf = { it.raw },
)
