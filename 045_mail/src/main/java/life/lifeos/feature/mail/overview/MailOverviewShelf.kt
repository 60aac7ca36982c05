package life.lifeos.feature.mail.overview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.sync.FirstFrameSnapshots
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.store.MailPlace
import life.lifeos.feature.mail.store.MailStoredAccess
import life.lifeos.feature.mail.store.MailStoredLabels

/**
 * MailOverviewShelf — what the mail overview reads from and keeps on disk:
 *
 *  - the stored mailboxes,
 *  - each account's labels, stored per account,
 *  - the mail access kept in the first-frame snapshots.
 *
 * The access is written in the background on [scope], so callers never wait for it.
 */
class MailOverviewShelf(
    private val disk: MailDisk,
    private val firstFrame: FirstFrameSnapshots?,
    private val scope: CoroutineScope,
) {
    /** The stored mailboxes, or null when there is no record. */
    suspend fun mailboxes(): List<MailAccount>? =
        disk.mailboxes()?.value?.accounts

    /** The access kept in the first-frame snapshots, or null when there is none. */
    fun recalled(): MailStoredAccess? = firstFrame?.read(MailStoredAccess.serializer(), FIRST_FRAME)

    /** The access last handed to a background write. */
    private var kept: MailStoredAccess? = null

    /** Keeps [access] in the first-frame snapshots in the background; does nothing without snapshots or a ticket. */
    fun keepAccess(access: MailStoredAccess, ticket: Long?) {
        val shelf = firstFrame ?: return
        // Returning before kept is set means a call without a ticket leaves no mark, so the next
        // call with a ticket still writes.
        val stamp = ticket ?: return
        // Skip the write when this access was already kept.
        if (kept == access) return
        // Marked before the write runs, so a repeat call with the same access returns at once,
        // even while that write is still pending or if it fails.
        kept = access
        // The caller returns without waiting for the write to finish.
        scope.launch { shelf.write(MailStoredAccess.serializer(), access, FIRST_FRAME, stamp) }
    }

    /** Forgets the kept access, so the next [keepAccess] writes again. */
    fun forgetKept() {
        // Without this, handing the same access again would be skipped.
        kept = null
    }

    /** An account's stored labels; null once there is no record. */
    suspend fun labels(accountId: String): List<MailLabel>? =
        disk.read(MailPlace.folders(accountId), MailStoredLabels.serializer())?.value?.labels

    /** Stores an account's labels under the given ticket. */
    suspend fun keepLabels(accountId: String, labels: List<MailLabel>, ticket: Long?) {
        disk.write(MailPlace.folders(accountId), MailStoredLabels.serializer(), MailStoredLabels(labels), ticket)
    }

    private companion object {
        /** Key of the stored access in the first-frame snapshots. */
        const val FIRST_FRAME = "mail-access"
    }
}
