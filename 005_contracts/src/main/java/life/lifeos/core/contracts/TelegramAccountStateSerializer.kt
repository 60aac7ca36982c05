/*
 * Passes a serial name, TelegramAccountState.of and the raw accessor to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object TelegramAccountStateSerializer : OpenEnumSerializer<TelegramAccountState>(
    "TelegramAccountState",
    TelegramAccountState::of,
    { it.raw }
)
