/*
 * Keeps a StateFlow of Telegram accounts loaded from GET /telegram/accounts, saves each loaded
 * list through follow.disk, and uses the stored snapshot only while no list has been loaded. start
 * attaches a hub watch whose hints call refresh, then restores and refreshes. stop detaches the
 * watch once every start has been matched. Both refresh and the accepted path of setPrimary
 * publish through show while holding the reading mutex, so the two never publish at the same time.
 */
package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.SetTelegramPrimaryAccount
import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SnapshotFallout

/**
 * Telegram accounts feed. The server is the account source of truth; the local
 * snapshot is only restored while no list has been loaded yet.
 */
public class TelegramAccountsFeed internal constructor(
    private val api: ApiClient,
    hints: HubWatchParts,
    private val follow: AccountsFollow,
) {
    private val logger: Logger = hints.logger
    private val watch = HubWatch(hints, Telegram.topics)
    private val reading = Mutex()
    private val mutable = MutableStateFlow(TelegramAccounts())
    /**
     * Counts active start calls so several callers can share one watch.
     */
    private val watchers = AtomicInteger()

    public val state: StateFlow<TelegramAccounts> = mutable.asStateFlow()

    public suspend fun start() {
        watchers.incrementAndGet()
        // Hub hints for the accounts topics trigger a fresh read.
        watch.attach(
            "telegram-accounts",
            this,
        ) { feed: TelegramAccountsFeed -> feed.refresh() }
        restore()
        refresh()
    }

    internal suspend fun restore() {
        // The same check runs again inside update because a refresh may publish while the disk
        // read is suspended, and a loaded list must never be replaced by the snapshot.
        if (mutable.value.list != null) return
        val stored = follow.disk.stored() ?: return
        mutable.update { current -> if (current.list == null) current.copy(list = stored) else current }
    }

    public fun stop() {
        if (watchers.decrementAndGet() <= 0) {
            // Resets to zero so unmatched stop calls cannot push the count negative.
            watchers.set(0)
            watch.detach()
        }
    }

    public suspend fun refresh() {
        reading.withLock {
            try {
                // The ticket is read before the request and passed to show, so disk.listed gets
                // the ticket from when the read began.
                val era = follow.disk.ticket()
                val endpoint = Endpoint(
                    HTTPMethod.Get,
                    "/telegram/accounts",
                    TelegramAccountList.serializer(),
                    emptyList(),
                )
                show(api.send(endpoint), era)
            } catch (error: ApiError) {
                logger.warning(
                    "telegram_accounts_failed",
                    mapOf("reason" to error.logReason),
                )
                // For OWNER_REQUIRED, the disk is switched to ownerOnly and the list is cleared. A
                // Gone fallout also clears the list. Any other error keeps the last list and only
                // sets the failure.
                val ownerRequired = error.code == OWNER_REQUIRED
                if (ownerRequired) follow.disk.ownerOnly()
                val gone = ownerRequired || SnapshotFallout.of(error) == SnapshotFallout.Gone
                mutable.update { current ->
                    current.copy(
                        list = if (gone) {
                            null
                        } else {
                            current.list
                        },
                        failure = TelegramReadFailure(error),
                    )
                }
            }
        }
    }

    public suspend fun setPrimary(
        accountId: String,
    ): TelegramWrite<TelegramAccountList> {
        // The body carries the primary id currently held in state, or null if there is none. The
        // requested accountId goes only in the path.
        val body = SetTelegramPrimaryAccount(state.value.primary?.accountId)
        val path = TelegramAccount.Chosen(accountId).path("/primary")
        val request = follow.disk.ticket()
        val write = follow.writes.direct("primary") {
            api.send(Endpoint.post<TelegramAccountList, SetTelegramPrimaryAccount>(path, body))
        }
        if (write is TelegramWrite.Refused &&
            write.refusal.code == PRIMARY_CONFLICT
        ) {
            // A primary conflict re-reads the list instead of applying anything. Other refusals
            // leave the state unchanged.
            refresh()
        } else if (write is TelegramWrite.Accepted) {
            // Takes the lock so the accepted list cannot interleave with a refresh that is
            // running.
            reading.withLock { show(write.value, request) }
            follow.primaryChanged()
        }
        return write
    }

    private suspend fun show(list: TelegramAccountList, ticket: Long?) {
        // Replaces the whole state, which also clears any earlier failure.
        mutable.value = TelegramAccounts(list = list)
        follow.disk.listed(list, ticket)
    }

    /**
     * Resets only the in-memory state. The disk snapshot and the watch are left as they are.
     */
    public fun forget() { mutable.value = TelegramAccounts() }

    public companion object {
        public const val PRIMARY_CONFLICT: String = "telegram_primary_conflict"
        private const val OWNER_REQUIRED: String = "telegram_account_owner_required"
    }
}
