/*
 * Passes OpenEnumSerializer the companion's of as decode and each state's raw text as rawOf.
 */
package life.lifeos.core.contracts

public object TelegramOutgoingStateSerializer : OpenEnumSerializer<TelegramOutgoingState>(
    serialName = "TelegramOutgoingState",
    decode = TelegramOutgoingState.Companion::of,
    rawOf = TelegramOutgoingState::raw,
)
