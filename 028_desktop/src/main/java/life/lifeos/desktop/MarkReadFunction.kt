/*
 * Adapts NoticeReads.markRead into a plain function value that takes the notice key.
 */
package life.lifeos.desktop

import life.lifeos.desktop.notify.NoticeReads

internal class MarkReadFunction(
    private val reads: NoticeReads,
) : (String) -> Unit {

    override fun invoke(key: String) {
        reads.markRead(key)
    }
}
