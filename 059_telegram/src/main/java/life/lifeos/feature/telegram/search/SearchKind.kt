package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** One search tab: a label, a test hook, and the search filter it applies. */
internal enum class SearchKind(
    val title: StringKey,
    val testKey: String,
    val filter: TelegramSearchFilter?,
) {
    /**
     * Chats is the only tab with a null filter, so it applies no search filter.
     */
    Chats(StringKeys.telegramListSearchFilterChats, "chats", null),
    Media(StringKeys.telegramListSearchFilterMedia, "media", TelegramSearchFilter.PhotoVideo),
    Links(StringKeys.telegramListSearchFilterLinks, "links", TelegramSearchFilter.Link),
}
