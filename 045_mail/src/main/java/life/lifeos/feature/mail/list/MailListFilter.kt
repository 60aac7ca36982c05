package life.lifeos.feature.mail.list

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import life.lifeos.feature.mail.ThreadQuery

/**
 * The list filters: show only unread, only starred, or only messages with attachments.
 * All off by default.
 *
 * They compose into a search [query] additively (a thread only passes when it satisfies every
 * enabled filter), and when a search term is given it is appended to the filter terms.
 */
@Immutable
data class MailListFilter(
    val unreadOnly: Boolean = false,
    val starredOnly: Boolean = false,
    val withAttachments: Boolean = false,
) {

    /** How many of the filters are on. */
    val appliedCount: Int get() =
        listOf(unreadOnly, starredOnly, withAttachments).count { it }

    /**
     * The filters as search terms — `is:unread`, `is:starred`, `has:attachment` — combined
     * with the trimmed [term] when it is not blank, or with each other alone when it is.
     */
    fun query(term: String): String = listOfNotNull(
        "is:unread".takeIf { unreadOnly },
        "is:starred".takeIf { starredOnly },
        "has:attachment".takeIf { withAttachments },
        term.trim().takeIf { it.isNotEmpty() },
    ).joinToString(" ")

    /**
     * The thread query these filters pick. With a [search] the filters ride along as terms and
     * no label is set; without one the filters are the search, on top of the folder's [label].
     */
    fun threads(label: String, search: String?): ThreadQuery =
        if (search != null) ThreadQuery(search = query(search)) else {
            // An empty term adds nothing, so this is only the filter terms, e.g. "is:unread
            // has:attachment".
            val terms = query("")
            // With every filter off the terms are empty and search stays null rather than "",
            // leaving the plain label view that MailListShelf keeps on disk.
            ThreadQuery(label = label, search = terms.takeIf { it.isNotEmpty() })
        }

    /**
     * The saver's list order must match the constructor's parameter order, since restore reads the
     * booleans by position.
     */
    internal companion object {

        /** Saves and restores the filters as a list of three booleans. */
        val saver: Saver<MailListFilter, Any> = listSaver(
            save = { listOf(it.unreadOnly, it.starredOnly, it.withAttachments) },
            restore = { MailListFilter(it[0] as Boolean, it[1] as Boolean, it[2] as Boolean) },
        )
    }
}
