/*
 * Connects TelegramLoginMethod to OpenEnumSerializer through its of lookup and its raw string.
 */
package life.lifeos.core.contracts

internal object TelegramLoginMethodSerializer : OpenEnumSerializer<TelegramLoginMethod>(
    serialName = "TelegramLoginMethod",
    decode = TelegramLoginMethod::of,
    rawOf = TelegramLoginMethod::raw,
)
