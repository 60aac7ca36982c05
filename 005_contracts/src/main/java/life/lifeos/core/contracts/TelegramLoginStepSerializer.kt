/*
 * Gives OpenEnumSerializer TelegramLoginStep.of, which maps unmodelled raw strings to Unknown,
 * plus raw for the reverse.
 */
package life.lifeos.core.contracts

internal object TelegramLoginStepSerializer : OpenEnumSerializer<TelegramLoginStep>(
    serialName = "TelegramLoginStep",
    decode = TelegramLoginStep::of,
    rawOf = TelegramLoginStep::raw,
)
