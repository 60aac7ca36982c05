package life.lifeos.feature.mail.source

import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.contracts.MailLabelKind
import life.lifeos.core.contracts.MailLabelRole
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.sources.SourceFolder
import life.lifeos.core.featurekit.sources.SourceLabel
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.overview.MailOverviewState

/**
 * The mailbox structure: one entry per account with its unread count, the folder rail of one account, and which folder a pick lands on.
 */
object MailFolders {
    /** The folder a pick falls back to when it is not among the loaded labels. */
    const val INBOX = "INBOX"

    /** Titled folders shown only when the server actually offers them, in the order they are kept. The title is the bundled key ([SourceLabel.Key]), so each locale labels them. */
    private val KNOWN = listOf(
        Known(MailLabelRole.Inbox, StringKeys.nativeMailFoldersInbox, IconName.INBOX),
        Known(MailLabelRole.Starred, StringKeys.nativeMailFoldersStarred, IconName.STAR),
        Known(MailLabelRole.Important, StringKeys.nativeMailFoldersImportant, IconName.FLAG),
        Known(MailLabelRole.Sent, StringKeys.nativeMailFoldersSent, IconName.SENT),
        Known(MailLabelRole.Drafts, StringKeys.nativeMailFoldersDrafts, IconName.DRAFTS),
        Known(MailLabelRole.Spam, StringKeys.nativeMailFoldersSpam, IconName.MAIL_JUNK),
        Known(MailLabelRole.Trash, StringKeys.nativeMailFoldersTrash, IconName.TRASH),
    )

    /**
     * Pairs a role with the bundled title key and icon its folder gets.
     */
    private class Known(
        val role: MailLabelRole,
        val title: StringKey,
        val icon: IconName,
    )

    /** One entry per connected account. An account without an unread number shows zero. */
    fun mailboxes(overview: MailOverviewState): List<SourceFolder> = overview.accounts.map { account ->
        SourceFolder(
            id = account.id,
            label = SourceLabel.Named(account.address),
            icon = IconName.MAIL,
            unread = overview.unread[account.id]?.toInt() ?: 0,
        )
    }

    /**
     * The folder rail one account shows: the known system labels, matched by role, lead in their fixed order, then the user labels alphabetically.
     */
    fun labels(labels: List<MailLabel>): List<SourceFolder> {
        // The order follows KNOWN, not the server's. A role the server lacks is skipped, and when
        // several labels share a role only the first is used.
        val system = KNOWN.mapNotNull { known ->
            labels.firstOrNull { it.role == known.role }?.let { label ->
                SourceFolder(label.id, SourceLabel.Key(known.title), known.icon, label.threadsUnread.toInt())
            }
        }
        // Only user labels follow, so any other label whose role is not in KNOWN appears nowhere.
        // Sorting ignores case and is stable: beta, Alpha, alpha gives Alpha, alpha, beta.
        val own = labels
            .filter { it.kind == MailLabelKind.User }
            .sortedBy { it.name.lowercase() }
            .map {
                // User labels have no bundled key, so their own name is the title.
                SourceFolder(
                    id = it.id,
                    label = SourceLabel.Named(it.name),
                    icon = IconName.TAG,
                    unread = it.threadsUnread.toInt(),
                )
            }
        // An empty label list gives an empty rail.
        return system + own
    }

    /**
     * The folder a pick lands on: the pick itself when the loaded labels contain it, otherwise [INBOX].
     */
    fun labelOf(pick: String?, labels: List<MailLabel>): String =
        pick?.takeIf { labels.any { label -> label.id == it } } ?: INBOX

    /**
     * Whether the labels have loaded and none of them is the pick.
     */
    fun missing(pick: String?, labels: List<MailLabel>): Boolean =
        pick != null && labels.isNotEmpty() && labels.none { it.id == pick }
}
