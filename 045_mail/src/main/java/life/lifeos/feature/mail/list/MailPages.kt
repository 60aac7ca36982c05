package life.lifeos.feature.mail.list

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.MailThreadPage
import life.lifeos.core.contracts.MailThreadSummary

/**
 * Reading a mailbox list page by page, until there is no next cursor or [read]'s page count is
 * reached. The result holds all threads read and, as [Read.head], the threads of the first
 * [MailListShelf.PAGES] pages only.
 */
@Stable
internal object MailPages {

    suspend fun read(count: Int, page: suspend (cursor: String?) -> MailThreadPage): Read {
        val threads = mutableListOf<MailThreadSummary>()
        var head: List<MailThreadSummary> = emptyList()
        var cursor: String? = null
        var read = 0
        // The do-while reads at least one page even when count is zero or less.
        do {
            val answer = page(cursor)
            threads += answer.threads
            read += 1
            // head stops growing after PAGES pages, e.g. with PAGES = 2 and count = 5 it holds
            // pages 1 and 2.
            if (read <= MailListShelf.PAGES) head = unique(threads)
            cursor = answer.nextCursor
        } while (cursor != null && read < count)
        // cursor is non-null when count stopped the loop first.
        return Read(threads = unique(threads), head = head, cursor = cursor, pages = read)
    }

    /** Drops repeated threads by id, keeping the first of each. */
    fun unique(threads: List<MailThreadSummary>): List<MailThreadSummary> =
        threads.distinctBy { it.id }

    @Stable
    internal class Read(
        val threads: List<MailThreadSummary>,
        val head: List<MailThreadSummary>,
        val cursor: String?,
        val pages: Int,
    )
}
