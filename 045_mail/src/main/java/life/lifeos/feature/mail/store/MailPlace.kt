package life.lifeos.feature.mail.store

import life.lifeos.core.sync.SnapshotKind

/**
 * A per-account mail read. The [name] keys the snapshot within a kind: the label for a thread list,
 * the thread id for a thread, and empty for the label tree.
 */
data class MailPlace(
    val accountId: String,
    val kind: SnapshotKind,
    val name: String,
) {
    /**
     * These kinds are shared by every account. Since this is a data class, two places are equal
     * only when accountId, kind and name all match, so each account keeps its own snapshots.
     */
    companion object {
        val FOLDERS: SnapshotKind = SnapshotKind("folders")
        val THREADS: SnapshotKind = SnapshotKind("threads", 10)
        val THREAD: SnapshotKind = SnapshotKind("thread", 30, 2)

        /** The account's label tree. */
        fun folders(accountId: String) =
            MailPlace(accountId, FOLDERS, name = "")

        /** A page of thread headers for a label. */
        fun threads(accountId: String, label: String) =
            MailPlace(accountId, THREADS, name = label)

        /** A single thread. */
        fun thread(accountId: String, threadId: String) =
            MailPlace(accountId, THREAD, name = threadId)
    }
}
