/*
 * Wraps ChatSearch.open as a no-argument callback bound to one search.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.ChatSearch

internal class ChatSearchOpen(
    private val search: ChatSearch,
) : () -> Unit {
    override fun invoke() {
        search.open()
    }
}
