/*
 * Keeps a search query with its dialogs, paging cursor, loading flags and failure; a default value
 * starts loading.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog

/** Состояние поискового поля. */
data class TelegramDialogSearchState(
    val query: String = "",
    val dialogs: List<TelegramDialog> = emptyList(),
    val nextBefore: String? = null,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val failure: TelegramReadFailure? = null,
    val saved: Boolean = false,
) {
    /**
     * More pages exist only while a cursor is set.
     */
    val hasMore: Boolean get() = nextBefore != null
}
