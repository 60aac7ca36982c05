/*
 * Writes each state as its raw string and reads strings back through of.
 */
package life.lifeos.core.contracts

object TelegramIntegrationStatusObservedStateSerializer :
    OpenEnumSerializer<TelegramIntegrationStatusObservedState>(
        "TelegramIntegrationStatusObservedState",
        TelegramIntegrationStatusObservedState.Companion::of,
        { it.raw },
    )
