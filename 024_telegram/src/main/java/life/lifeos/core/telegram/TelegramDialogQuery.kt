package life.lifeos.core.telegram

import life.lifeos.core.network.URLQueryItem

/**
 * Селекторы экрана телеграма, собранные в один контракт запроса: все пять полей
 * превращаются в query-items в одном месте.
 */
data class TelegramDialogQuery(
    val before: String? = null,
    val folder: Int? = null,
    val archived: Boolean = false,
    val query: String? = null,
    val source: Source? = null,
) {
    enum class Source(val raw: String) {
        Account("account"),
        Bot("bot"),
    }

    init {
        require(folder == null || folder >= FIRST_FOLDER) { "папка Telegram — id от $FIRST_FOLDER" }
        // Length is checked after trimming, so surrounding spaces don't count; items() trims too
        // and sends no "q" for a blank query.
        require(query == null || query.trim().length <= 128) { "поиск — до 128 символов" }
    }

    /**
     * Null fields and archived=false are omitted; folder=3 with archived=true gives folder=3 and
     * archived=1.
     */
    fun items(): List<URLQueryItem> = listOfNotNull(
        before?.let { URLQueryItem("before", it) },
        folder?.let { URLQueryItem("folder", it.toString()) },
        if (archived) URLQueryItem("archived", "1") else null,
        query?.trim()?.takeIf { it.isNotEmpty() }?.let { URLQueryItem("q", it) },
        source?.let { URLQueryItem("source", it.raw) },
    )

    companion object {
        /** Наименьший допустимый id папки телеграма. */
        const val FIRST_FOLDER = 2
    }
}
