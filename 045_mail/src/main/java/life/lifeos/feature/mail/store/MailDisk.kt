package life.lifeos.feature.mail.store

import java.io.File
import java.security.MessageDigest
import kotlin.io.deleteRecursively
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.sync.OpeningTicket
import life.lifeos.core.sync.SnapshotKind
import life.lifeos.core.sync.SnapshotShelf
import life.lifeos.core.sync.SourceSnapshot
import life.lifeos.core.sync.SourceStorage

/** Every disk read or write of the mail feature: the snapshots live in the shared cache of
 * [SourceStorage], the letters under [cacheDirectory]. */
class MailDisk(
    private val storage: SourceStorage?,
    cacheDirectory: File,
    private val scope: CoroutineScope,
    private val files: MailAttachmentFiles? = null,
) {
    private val letters = File(cacheDirectory, LETTERS)
    /**
     * The storage's own dispatcher when there is one, so these jobs run where the cache does.
     */
    private val io = storage?.io ?: Dispatchers.IO
    private val shelves = HashMap<String, SnapshotShelf>()

    /** The last sweep of attachment files down to the accounts still present. */
    internal var sweep: Job? = null
        private set

    /** The storage cache's current ticket; null when caching is off. */
    fun ticket(): Long? = storage?.cache?.ticket()

    /** An opening ticket that reads [ticket] when it is asked for. */
    fun opening() = OpeningTicket(::ticket)

    /** Takes the disk from an earlier run: deletes every letter last modified before launch. An
     * entry holding [PAGE] is a letter itself; any other entry is a folder of letters. */
    fun started(): Job {
        // Taken before the launch, so files this run writes after launch carry a later time and
        // are never swept.
        val since = System.currentTimeMillis()
        return scope.launch(io) {
            letters.listFiles().orEmpty().forEach { entry ->
                val pages = if (File(entry, PAGE).exists()) listOf(entry) else entry.listFiles().orEmpty().toList()
                pages.filter { it.lastModified() < since }.forEach { it.deleteRecursively() }
                entry.delete() // only succeeds once the entry is empty or a plain file
            }
        }
    }

    /** The account's snapshot partition, swept the first time it is opened. Null when caching is
     * off. */
    suspend fun shelf(accountId: String): SnapshotShelf? {
        val storage = storage ?: return null
        // A shelf is swept once per account, the first time it is opened, until forget or
        // forgetAll untracks it.
        shelves[accountId]?.let { return it }
        return SnapshotShelf(storage, prefix(accountId)).also {
            shelves[accountId] = it
            it.sweep()
        }
    }

    /** What sits on [place]; null when the place is unknown or caching is off. */
    suspend fun <Value> read(place: MailPlace, serializer: KSerializer<Value>): SourceSnapshot<Value>? =
        shelf(place.accountId)?.read(place.kind, place.name, serializer)

    /** Stores what was fetched onto [place]. [ticket] is the load's opening: without one nothing
     * is written. */
    suspend fun <Value> write(place: MailPlace, serializer: KSerializer<Value>, value: Value, ticket: Long?) {
        // Without a ticket the shelf is never opened, so no sweep is started by a write alone.
        if (ticket == null) return
        shelf(place.accountId)?.write(place.kind, place.name, serializer, value, ticket)
    }

    /** Every place under [kind] with the values stored there. */
    suspend fun <Value> all(accountId: String, kind: SnapshotKind, serializer: KSerializer<Value>) =
        shelf(accountId)?.all(kind, serializer) ?: emptyMap()

    /** The cache key behind one place, when any exists. */
    suspend fun keyOf(place: MailPlace) = shelf(place.accountId)?.keyOf(place.kind, place.name)

    /** Deletes what is on one place. */
    suspend fun remove(place: MailPlace) {
        shelf(place.accountId)?.remove(place.kind, place.name)
    }

    /** The persisted account list. Null when caching is off. */
    suspend fun mailboxes(): SourceSnapshot<MailStoredStatus>? {
        val storage = storage ?: return null
        return withContext(storage.io) { storage.cache.read(STATUS_SERIALIZER, STATUS) }
    }

    /**
     * Makes the disk keep only the accounts in [accounts]: every account named in [before], in the
     * persisted account list, or by [disconnected] that is not present any more is forgotten. When
     * there is something to record and a [ticket], the account list is then persisted under it.
     * Returns the ids of the forgotten accounts.
     */
    suspend fun keepMailboxes(
        before: List<MailAccount>,
        accounts: List<MailAccount>,
        ticket: Long?,
        disconnected: String? = null,
    ): List<String> {
        val present = accounts.mapTo(HashSet()) { it.id }
        val remembered =
            if (present.isEmpty()) {
                emptyList()
            } else {
                // With no account present, nothing from the earlier or persisted list is
                // forgotten; only [disconnected] can be.
                before.map { it.id } + mailboxes()?.value?.accounts.orEmpty().map { it.id }
            }
        // Deduplicated so each account is forgotten once, even when it is named in several
        // sources.
        val forgotten = (remembered + listOfNotNull(disconnected)).distinct().filter { it !in present }
        forgotten.forEach(::forget)
        // Attachment files of accounts no longer present go as well.
        if (present.isNotEmpty()) files?.let { attachments -> sweep = scope.launch(io) { attachments.keepOnly(present) } }
        // With no accounts and no disconnection, the persisted list stays as it was.
        if (present.isEmpty() && disconnected == null) return forgotten
        val storage = storage ?: return forgotten
        // Accounts are still forgotten without a ticket; only the persisting is skipped.
        ticket ?: return forgotten
        // The snapshot is stamped with the storage clock, not the system clock.
        val snapshot = SourceSnapshot(storage.now().toEpochMilli(), MailStoredStatus(accounts))
        withContext(storage.io) {
            storage.cache.write(STATUS_SERIALIZER, snapshot, STATUS, ticket)
        }
        return forgotten
    }

    /** Deletes every place of one account, across this run and runs past: its snapshots, its letter
     * directory and, when [files] is set, its stored attachments. Untracking is immediate; the
     * deletions run in the background. */
    fun forget(accountId: String): Job {
        // Untracked before the deletions start, so the next shelf() call builds a fresh shelf and
        // sweeps it again.
        shelves.remove(accountId)
        val folder = lettersOf(accountId)
        return scope.launch(io) {
            storage?.cache?.removeMatching(prefix(accountId))
            folder.deleteRecursively()
            files?.forget(accountId)
        }
    }

    /** Deletes every mail place, across this run and runs past. */
    fun forgetAll(): Job {
        // Untracked before the deletions start, as in forget.
        shelves.clear()
        return scope.launch(io) {
            storage?.cache?.removeMatching(SNAPSHOTS)
            letters.deleteRecursively()
            files?.forgetAll()
        }
    }

    /** The directory behind one account's letters, named by the account's fingerprint. */
    fun lettersOf(accountId: String) = File(letters, fingerprint(accountId))

    internal companion object {
        /** The shared cache's file prefix of every mail snapshot. */
        const val SNAPSHOTS = "mail-"

        /** Where the account list is persisted inside the cache. */
        const val STATUS = "mail-status"

        /** The directory under the cache directory that holds the letters. */
        const val LETTERS = "mail-letters"

        /** The page file inside a letter's folder. */
        const val PAGE = "index.html"

        val STATUS_SERIALIZER = SourceSnapshot.serializer(MailStoredStatus.serializer())

        /** The snapshot-file prefix of one account's snapshots. */
        fun prefix(accountId: String) = "$SNAPSHOTS$accountId-"

        /** A deterministic fingerprint of an account id, safe in a directory name. */
        fun fingerprint(value: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(value.encodeToByteArray())
                .take(FINGERPRINT_BYTES)
                .joinToString("") { "%02x".format(it) }

        // 12 bytes give 24 lowercase hex characters, since each byte formats as exactly two
        // digits.
        private const val FINGERPRINT_BYTES = 12
    }
}
