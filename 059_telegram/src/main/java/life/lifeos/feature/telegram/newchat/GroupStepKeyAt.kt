/*
 * Maps a list index to its contact, then to that contact's lazy-list key.
 */
package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramContact

internal class GroupStepKeyAt(
    private val key: (TelegramContact) -> Any,
    private val items: List<TelegramContact>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
