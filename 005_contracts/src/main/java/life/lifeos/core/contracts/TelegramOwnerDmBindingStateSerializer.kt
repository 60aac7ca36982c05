/*
 * Maps text to a state through of and back through raw.
 */
package life.lifeos.core.contracts

public object TelegramOwnerDmBindingStateSerializer : OpenEnumSerializer<TelegramOwnerDmBindingState>(
    "TelegramOwnerDmBindingState",
    TelegramOwnerDmBindingState.Companion::of,
    { it.raw },
)
