/*
 * Serializer for TelegramMemberFilter, built from its of lookup and raw text.
 */
package life.lifeos.core.contracts

object TelegramMemberFilterSerializer : OpenEnumSerializer<TelegramMemberFilter>(
    "TelegramMemberFilter", TelegramMemberFilter::of, TelegramMemberFilter::raw,
)
