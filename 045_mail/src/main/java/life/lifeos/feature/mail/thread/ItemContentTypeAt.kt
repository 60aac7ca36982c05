/*
 * Maps a list index to the content type computed for that message; an index outside the list
 * throws.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailMessage

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<MailMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
