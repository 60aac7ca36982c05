/*
 * Gives OpenEnumSerializer TelegramCommandState.of to decode raw strings and raw to map each state
 * back to its string.
 */
package life.lifeos.core.contracts

object TelegramCommandStateSerializer : OpenEnumSerializer<TelegramCommandState>(
    serialName = "TelegramCommandState",
    decode = TelegramCommandState::of,
    rawOf = TelegramCommandState::raw,
)
