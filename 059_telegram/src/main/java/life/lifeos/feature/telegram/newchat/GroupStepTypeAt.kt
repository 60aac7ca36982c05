/*
 * Maps a list index to its contact, then applies the content-type function to it.
 */
package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramContact

internal class GroupStepTypeAt(
    private val contentType: (TelegramContact) -> Any?,
    private val items: List<TelegramContact>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
