/*
 * Wraps ChatSearch.filter as a callback; a null filter is passed to the search as it is.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.feature.telegramchat.model.ChatSearch

internal class ChatSearchFilter(
    private val search: ChatSearch,
) : (TelegramSearchFilter?) -> Unit {
    override fun invoke(value: TelegramSearchFilter?) {
        search.filter(value)
    }
}
