package life.lifeos.core.telegram

import life.lifeos.core.network.URLQueryItem

/**
 * Paging options for the history migrated into a chat from an upgraded basic group:
 * `migrated=1` selects that history, `beforeMigrated` pages it.
 */
data class TelegramMigratedPaging(
    /** Id to page the migrated history before; null for the first page. */
    val before: Long? = null,
) {
    /**
     * The query items for this paging call: always `migrated=1`, plus `beforeMigrated` when
     * [before] is set.
     */
    internal fun items(): List<URLQueryItem> =
        listOf(URLQueryItem("migrated", "1")) +
            listOfNotNull(before?.let { URLQueryItem("beforeMigrated", "$it") })
}
