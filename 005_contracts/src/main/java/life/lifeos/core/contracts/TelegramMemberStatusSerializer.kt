/*
 * Connects TelegramMemberStatus to OpenEnumSerializer: `of` parses raw strings, turning unlisted
 * ones into Unknown, and `raw` turns a status back into its string.
 */
package life.lifeos.core.contracts

object TelegramMemberStatusSerializer : OpenEnumSerializer<TelegramMemberStatus>(
    "TelegramMemberStatus",
    TelegramMemberStatus.Companion::of,
    { it.raw },
)
