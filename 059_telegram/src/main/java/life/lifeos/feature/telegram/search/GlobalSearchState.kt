package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramMessageHit
import life.lifeos.core.contracts.TelegramPeerHit

/** What the sheet shows: the query plus each section's own compute state. */
internal data class GlobalSearchState(
    val query: String = "",
    val people: Section<TelegramPeerHit> = Section.Idle,
    val messages: Section<TelegramMessageHit> = Section.Idle,
    val peopleCommand: String? = null,
    val kind: SearchKind = SearchKind.Chats,
)
