/*
 * Round-trips TelegramIntegrationState through raw strings; unlisted values such as "connected"
 * become Unknown.
 */
package life.lifeos.core.contracts

internal object TelegramIntegrationStateSerializer : OpenEnumSerializer<TelegramIntegrationState>(
    "TelegramIntegrationState",
    TelegramIntegrationState.Companion::of,
    TelegramIntegrationState::raw,
)
