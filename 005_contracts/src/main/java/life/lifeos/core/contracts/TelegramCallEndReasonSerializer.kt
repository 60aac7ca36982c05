/*
 * Hands of and raw to OpenEnumSerializer as the decode and encode mappings.
 */
package life.lifeos.core.contracts

object TelegramCallEndReasonSerializer : OpenEnumSerializer<TelegramCallEndReason>(
    serialName = "TelegramCallEndReason",
    decode = TelegramCallEndReason.Companion::of,
    rawOf = { it.raw },
)
