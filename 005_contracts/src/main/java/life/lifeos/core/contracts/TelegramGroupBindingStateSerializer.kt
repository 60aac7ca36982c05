/*
 * Connects TelegramGroupBindingState to the open-enum serializer, which decodes through of and
 * encodes through raw.
 */
package life.lifeos.core.contracts

public object TelegramGroupBindingStateSerializer : OpenEnumSerializer<TelegramGroupBindingState>(
    serialName = "TelegramGroupBindingState",
    decode = TelegramGroupBindingState::of,
    rawOf = TelegramGroupBindingState::raw,
)
