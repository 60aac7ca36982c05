/*
 * Maps a list index to the key computed for the message at that position.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailMessage

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<MailMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
