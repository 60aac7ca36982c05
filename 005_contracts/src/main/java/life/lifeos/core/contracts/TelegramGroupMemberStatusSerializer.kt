/*
 * Connects the member status to kotlinx serialization by passing OpenEnumSerializer the
 * companion's of function and the raw property.
 */
package life.lifeos.core.contracts

object TelegramGroupMemberStatusSerializer :
    OpenEnumSerializer<TelegramGroupMemberStatus>(
        serialName = "TelegramGroupMemberStatus",
        decode = TelegramGroupMemberStatus.Companion::of,
        rawOf = TelegramGroupMemberStatus::raw,
    )
