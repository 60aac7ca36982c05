package life.lifeos.core.contracts

/**
 * Pairs of with raw, so decoding and encoding use the same strings.
 */
object TelegramGroupMemberStatusSerializer :
    OpenEnumSerializer<TelegramGroupMemberStatus>(
        serialName = "TelegramGroupMemberStatus",
        of = TelegramGroupMemberStatus.Companion::of,
        rawOf = TelegramGroupMemberStatus::raw,
    )
