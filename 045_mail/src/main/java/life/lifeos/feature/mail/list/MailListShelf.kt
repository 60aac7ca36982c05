package life.lifeos.feature.mail.list

import life.lifeos.core.sync.SourceSnapshot
import life.lifeos.feature.mail.ThreadQuery
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.store.MailPlace
import life.lifeos.feature.mail.store.MailStoredList

/**
 * The disk end of the list: restores, keeps and drops the saved threads of a label.
 *
 * Only the unfiltered, cursorless view of a label is kept; queries with a search or a cursor have
 * no place on disk, so [restore], [keep] and [drop] do nothing for them. At most [PAGES] pages are
 * recorded as kept.
 */
internal class MailListShelf(
    private val disk: MailDisk,
    private val accountId: String,
) {

    suspend fun restore(query: ThreadQuery): SourceSnapshot<MailStoredList>? =
        place(query)?.let { disk.read(it, MailStoredList.serializer()) }

    /** Writes the head of [read] and its page count, capped at [PAGES], passing [ticket] to the write. */
    suspend fun keep(query: ThreadQuery, read: MailPages.Read, ticket: Long?) {
        val place = place(query) ?: return
        // The page count is capped, e.g. 5 pages read are stored as 2; head already holds only the
        // first PAGES pages.
        disk.write(
            place,
            MailStoredList.serializer(),
            MailStoredList(threads = read.head, pages = read.pages.coerceAtMost(PAGES)),
            ticket,
        )
    }

    suspend fun drop(query: ThreadQuery) {
        place(query)?.let { disk.remove(it) }
    }

    /**
     * Only a label with neither a search nor a cursor maps to a place; anything else gets null,
     * which makes restore, keep and drop do nothing.
     */
    private fun place(query: ThreadQuery): MailPlace? {
        val label = query.label ?: return null
        return if (query.search != null || query.cursor != null) null else MailPlace.threads(accountId, label)
    }

    companion object {
        /** How many pages deep the kept list goes. */
        const val PAGES = 2
    }
}
