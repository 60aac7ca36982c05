/*
 * Keeps Telegram's cached data on disk and tracks, for this run only, which accounts may still be
 * written and what is known of their protected chats. Every disk key starts with PREFIX:
 * per-account shelves add the account id and a dash, and the account list and served account sit
 * under their own fixed keys. A pause or forgetAll clears the in-memory state at once. The disk
 * wipe runs later on the scope, so callers rely on ticket checks in the cache to reject writes
 * that race with it. Every method is a no-op or a miss when storage is null.
 */
package life.lifeos.core.telegram

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.sync.SnapshotKind
import life.lifeos.core.sync.SnapshotShelf
import life.lifeos.core.sync.SourceStorage

/**
 * Telegram's part of the source storage: one snapshot shelf per account, the last account list
 * and the account the primary endpoint served, plus what this run knows of each account (paused
 * writes, protected chats). Without storage nothing is kept and every read misses.
 *
 * Writes carry a [ticket] taken before their data was asked for, so data of an account paused or
 * forgotten meanwhile is never written back.
 */
class TelegramDisk(
    private val storage: SourceStorage?,
    private val scope: CoroutineScope,
    private val localMedia: TelegramLocalMedia,
) {
    /**
     * One shelf per account id, created on first use and reused afterwards, so every caller shares
     * the same shelf object.
     */
    private val shelves = ConcurrentHashMap<String, SnapshotShelf>()
    /**
     * Accounts whose writes are refused; this set lives only in memory and starts empty each run.
     */
    private val paused: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Protected chat ids per account, kept in concurrent sets because callers mutate the returned
     * set directly.
     */
    private val protectedChats = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * Accounts whose protected-chat list has already been read from disk in this run.
     */
    private val protectedLoaded: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val protectedStamps = ConcurrentHashMap<String, Long>()

    /** The disk's current stamp, or null without storage. */
    fun ticket(): Long? = storage?.cache?.ticket()

    /**
     * Creating the shelf here, even for an account never seen before, lets pause and admits work
     * before anything was written.
     */
    fun shelf(accountId: String): SnapshotShelf? =
        storage?.let { disk -> shelves.computeIfAbsent(accountId) { SnapshotShelf(disk, prefix(it)) } }

    /** False without storage and while the account is paused. */
    fun writable(accountId: String): Boolean = storage != null && accountId !in paused

    /**
     * A missing shelf (no storage) counts as not admitted, so stale-ticket checks fail closed.
     */
    fun admits(accountId: String, kind: SnapshotKind, name: String, stamp: Long): Boolean =
        shelf(accountId)?.admits(kind, name, stamp) == true

    /** Whether nothing of Telegram was wiped from the disk since [stamp]. */
    fun admitsAll(stamp: Long): Boolean = storage?.cache?.admits(PREFIX, stamp) == true

    /**
     * Creates an empty set on first access; the caller owns filling it and marking it loaded.
     */
    fun protectedChats(accountId: String): MutableSet<String> =
        protectedChats.computeIfAbsent(accountId) { ConcurrentHashMap.newKeySet() }

    fun protectedLoaded(accountId: String): Boolean = accountId in protectedLoaded

    /**
     * Kept separate from the set's existence, since protectedChats creates an empty set on mere
     * access.
     */
    fun markProtectedLoaded(accountId: String) {
        protectedLoaded += accountId
    }

    /** The stamp the account's protected-chat list was last saved under. */
    fun protectedStamp(accountId: String): Long? = protectedStamps[accountId]

    /**
     * Read back by protectedStamp so a later save can tell whether the list changed.
     */
    fun protectedSaved(accountId: String, stamp: Long) {
        protectedStamps[accountId] = stamp
    }

    /** A connected account is written again; a disconnected or revoked one is paused. */
    fun noticed(accountId: String, state: TelegramAccountState) {
        // Any other state leaves the paused flag as it is.
        when (state) {
            TelegramAccountState.Connected -> paused -= accountId
            TelegramAccountState.Disconnected, TelegramAccountState.Revoked -> pause(accountId)
            else -> Unit
        }
    }

    /** Stops writing the account and drops what is kept of it, its local files included. */
    fun pause(accountId: String) {
        // Pausing comes first, so writable is already false while the drop below is still running.
        paused += accountId
        forgetKnown(accountId)
        localMedia.forget(accountId)
        val shelf = shelf(accountId) ?: return
        // The shelf is cleared asynchronously; any write still in flight carries an older ticket
        // and is refused by the cache.
        scope.launch { shelf.clear() }
    }

    /** Remembers the account the primary endpoint served, so its snapshots open before it answers. */
    suspend fun served(accountId: String, ticket: Long?) {
        // The ticket lets the cache drop this write if Telegram data was wiped after the ticket
        // was taken.
        val disk = storage ?: return
        withContext(disk.io) { disk.cache.writeText(SERVED, accountId, ticket) }
    }

    /** The account the primary endpoint last served, as remembered on disk. */
    suspend fun earliest(): String? {
        val disk = storage ?: return null
        // An empty stored text is treated the same as no entry.
        return withContext(disk.io) { disk.cache.readText(SERVED) }?.takeIf { it.isNotEmpty() }
    }

    /**
     * Stores the account list under ACCOUNTS; like every write here it is guarded by the caller's
     * ticket.
     */
    suspend fun listed(list: TelegramAccountList, ticket: Long?) {
        val disk = storage ?: return
        withContext(disk.io) { disk.cache.write(TelegramAccountList.serializer(), list, ACCOUNTS, ticket) }
    }

    /** The account list last listed, or null. */
    suspend fun accounts(): TelegramAccountList? {
        val disk = storage ?: return null
        return withContext(disk.io) { disk.cache.read(TelegramAccountList.serializer(), ACCOUNTS) }
    }

    /** Drops everything Telegram kept, for every account. */
    fun forgetAll() {
        // Clearing paused makes every account writable again; stale tickets still keep old data
        // from coming back.
        paused.clear()
        // The keys are copied first because forgetKnown removes entries from the map being walked.
        protectedChats.keys.toList().forEach(::forgetKnown)
        localMedia.forgetAll()
        val disk = storage ?: return
        // removeMatching on PREFIX covers the per-account shelves, the account list and the served
        // key, since all of them start with it.
        scope.launch { withContext(disk.io) { disk.cache.removeMatching(PREFIX) } }
    }

    /**
     * Drops only the in-memory protected-chat state; disk and media are handled by the callers.
     */
    private fun forgetKnown(accountId: String) {
        protectedChats.remove(accountId)
        protectedLoaded -= accountId
        protectedStamps.remove(accountId)
    }

    /**
     * For example, account acc gets shelf keys starting with telegram-acc-, all inside PREFIX.
     */
    private fun prefix(accountId: String) = "$PREFIX$accountId-"

    private companion object {
        const val PREFIX = "telegram-"
        const val ACCOUNTS = "telegram-accounts"
        const val SERVED = "telegram-served"
    }
}
