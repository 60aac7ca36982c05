/*
 * Forwards each query string to ChatSearch.query through a (String) -> Unit callback.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.ChatSearch

internal class ChatSearchQuery(
    private val search: ChatSearch,
) : (String) -> Unit {
    override fun invoke(value: String) {
        search.query(value)
    }
}
