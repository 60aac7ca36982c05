package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * A content-kind tab: its label and the search filter it applies.
 */
enum class SavedSearchType(val filter: TelegramSearchFilter?, val title: StringKey, val testKey: String) {
    /**
     * All has no filter, so of(null) and any filter without a tab both return it.
     */
    All(null, StringKeys.telegramChatSearchFilterAll, "all"),
    PhotoVideo(TelegramSearchFilter.PhotoVideo, StringKeys.telegramChatSearchFilterPhotoVideo, "photo-video"),
    Document(TelegramSearchFilter.Document, StringKeys.telegramChatSearchFilterDocument, "document"),
    Link(TelegramSearchFilter.Link, StringKeys.telegramChatSearchFilterLink, "link"),
    Audio(TelegramSearchFilter.Audio, StringKeys.telegramChatSearchFilterAudio, "audio"),
    Voice(TelegramSearchFilter.Voice, StringKeys.telegramChatSearchFilterVoice, "voice"),
    ;

    /**
     * Filters must stay distinct across entries, or of returns only the first match.
     */
    companion object {
        /** The tab whose filter is [filter], or [All] when none matches. */
        fun of(filter: TelegramSearchFilter?): SavedSearchType =
            entries.firstOrNull { it.filter == filter } ?: All
    }
}
