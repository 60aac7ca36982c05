package life.lifeos.feature.telegram.search

import life.lifeos.core.telegram.TelegramDialogSearchState

/**
 * Everything the results area needs: the model, its look, and its retries,
 * taken together with `SearchActions`.
 */
internal class SearchResults(
    val chats: TelegramDialogSearchState,
    val global: GlobalSearchState,
    val look: SearchLook,
    val retries: SearchRetries
)
