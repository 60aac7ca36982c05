/*
 * Resolves a search result through the search model, then opens it as a flat chat or shows the
 * failure text as a toast.
 */
package life.lifeos.feature.telegram.list

import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.telegram.search.Opened
import life.lifeos.feature.telegram.search.TelegramSearchModel

internal suspend fun openSearchResult(
    search: TelegramSearchModel,
    peer: String,
    opener: ChatOpener,
    services: AppServices,
) {
    // The chat opened is the peer that comes back in the result, not the peer passed in.
    when (val opened = search.open(peer)) {
        is Opened.Chat -> opener.peer(opened.peer)
        is Opened.Failed -> services.toasts.show(opened.text)
    }
}
