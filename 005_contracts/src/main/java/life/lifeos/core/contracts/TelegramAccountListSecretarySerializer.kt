/*
 * Passes a serial name, TelegramAccountListSecretary.of and the raw accessor to
 * OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object TelegramAccountListSecretarySerializer : OpenEnumSerializer<TelegramAccountListSecretary>(
    "TelegramAccountListSecretary",
    TelegramAccountListSecretary::of,
    { it.raw }
)
