package life.lifeos.core.featurekit

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.push.PushChange
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SyncTopic

/**
 * The account-preferences syncer: on whenever the active hub advertises
 * [ServerFeature.AccountPreferences].
 *
 * **Off means off.** A server that does not advertise the capability leaves purely local
 * notification/locale behaviour in charge; no account value is applied to the device.
 *
 * ## Transfer
 *
 * The first sync on a device uploads this device's explicit local choices against the
 * revision just read. A refusal also marks the transfer done; a conflict or a failure leaves
 * it for a later sync.
 *
 * ## Pending safety
 *
 * Fields this caller changes travel as pending changes and are cleared only after a
 * successful write or a refusal. A failure leaves those values pending.
 *
 * ## Conflict handling
 *
 * Compare-and-swap on the revision: a conflict re-reads the server value and re-applies the
 * pending fields to it, bounded by [ATTEMPTS].
 *
 * ## Session identity
 *
 * Every sync carries a generation; a sync started before [reset] does not apply its result.
 */
public class AccountPreferencesSync(
    private val parts: AccountPreferencesParts,
    private val device: AccountChoiceDevice,
) {
    private val logger = parts.hints.logger
    private val routes = AccountPreferencesRoutes(parts.api, logger)
    private val pending = AccountPendingChoices(parts.storage, logger)
    private val watch = HubWatch(parts.hints, setOf(SyncTopic.Account))

    /** Serializes reads, transfers and writes. */
    private val lock = Mutex()
    private val generation = AtomicInteger()
    private val mutableActive = MutableStateFlow(false)

    @Volatile private var following: Job? = null

    @Volatile private var last: AccountSnapshot? = null

    /** True once account sync has been active in this session. */
    @Volatile private var usedInSession = false

    /** Whether account-side preferences are currently governing this installation. */
    public val active: StateFlow<Boolean> = mutableActive.asStateFlow()

    /** Whether the last synced snapshot carries an account-side notification set. */
    public val accountHasNotifications: Boolean get() = last?.choices?.notifications != null

    /**
     * Follows the hub's negotiated features in [scope], activating or deactivating account
     * sync as [FEATURE] appears or disappears.
     */
    public fun start(scope: CoroutineScope) {
        // Only one collector follows the features; a second start() replaces the first.
        following?.cancel()
        following =
            scope.launch {
                // distinctUntilChanged means feature updates that keep the same membership do not
                // reactivate or re-sync.
                parts.features.features
                    .map { FEATURE in it }
                    .distinctUntilChanged()
                    .collect { on ->
                        if (on) activate() else deactivate()
                    }
            }
    }

    /** Syncs with the account while active; serialized with writes. */
    public suspend fun refresh() {
        if (!active.value) return
        lock.withLock { syncLocked() }
    }

    /** Applies a locale change to the device and, while active, sends it to the account. */
    public fun choose(change: AccountChoices) {
        device.applyLocale(change)
        if (!active.value) return // local-only: untouched beyond the device edit above
        parts.hints.scope.launch { send(change) }
    }

    /**
     * Applies a notification-set edit. While inactive the device handles it alone; while
     * active the device adopts it and it is sent to the account.
     */
    public suspend fun changeNotifications(next: PushPreferences): PushChange {
        if (!active.value) {
            return device.changeNotifications(next)
        }
        device.adoptOwnNotifications(next)
        send(AccountChoices(notifications = next.forAccount()))
        // Applied is returned whatever the write outcome. A failed write leaves the set pending
        // for a later sync.
        return PushChange.Applied
    }

    /** Ends the session. Incrementing the generation prevents an in-flight sync from
     *  applying its result to a later session. */
    public fun reset() {
        generation.incrementAndGet()
        following?.cancel()
        following = null
        watch.detach()
        mutableActive.value = false
        last = null
        // Only undo account notification state if this session used account sync.
        if (usedInSession) device.forgetNotifications()
        usedInSession = false
    }

    // MARK: - Session lifetime

    private suspend fun activate() {
        // This must be set before refresh(), which returns early while inactive.
        mutableActive.value = true
        usedInSession = true
        logger.info("account_preferences_active")
        // Bind the watch before the first read.
        watch.attach("account-preferences", this) { it.refresh() }
        refresh()
    }

    private fun deactivate() {
        // Repeat calls do nothing. Unlike reset(), this keeps the last snapshot and the device's
        // notification state.
        if (!mutableActive.value) return
        mutableActive.value = false
        watch.detach()
        logger.info("account_preferences_local")
    }

    // MARK: - Write edge (serialized, CAS)

    private suspend fun send(change: AccountChoices) {
        // Checked again because the feature may have been withdrawn between choose() launching
        // this and it running. While inactive, nothing is queued as pending.
        if (!active.value) return
        pending.add(change)
        lock.withLock { syncLocked() }
    }

    // MARK: - Sync

    private suspend fun syncLocked() {
        val started = generation.get()
        // An unreadable server value ends the sync with nothing applied and pending edits kept.
        var snapshot = routes.read() ?: return
        // A null here means the transfer hit a conflict or failure. The whole sync stops: pending
        // edits are not flushed and the device is not updated until a later sync.
        snapshot = transferOnce(snapshot) ?: return
        snapshot = flush(snapshot)
        // A reset() during the read or write bumps the generation, so the result is dropped here.
        // Anything already written to the server stays written; only the local apply and the
        // cached snapshot are skipped.
        if (started != generation.get()) return
        last = snapshot
        // Pending fields are laid over the server value so edits that failed or arrived after this
        // write still show on the device.
        device.applyAccount(snapshot.choices.overlaid(pending.current()))
    }

    /**
     * Uploads this device's explicit choices once per installation. Returns null when the
     * upload should be tried again on a later sync.
     */
    private suspend fun transferOnce(snapshot: AccountSnapshot): AccountSnapshot? {
        // Any stored value counts as done; only absence triggers the upload.
        if (parts.store.string(TRANSFERRED_KEY) != null) return snapshot
        val existing = device.explicit()
        // Nothing explicit to upload, so the transfer is marked done without a write.
        if (existing.isEmpty) {
            parts.store.setString(TRANSFERRED_KEY, DONE)
            logger.info(
                "account_preferences_transferred",
                mapOf("fields" to existing.fields),
            )
            return snapshot
        }
        val result = routes.write(existing, snapshot.revision, true)
        val transferred = when (result) {
            is AccountWrite.Written -> result.snapshot
            is AccountWrite.Refused -> snapshot
            AccountWrite.Conflict, AccountWrite.Failed -> return null
        }
        // Written or refused: the transfer is done.
        parts.store.setString(TRANSFERRED_KEY, DONE)
        logger.info(
            "account_preferences_transferred",
            mapOf("fields" to existing.fields),
        )
        return transferred
    }

    /**
     * Write pending changes with CAS. A conflict is merged by re-reading and then overlaying
     * only this client's pending fields, up to [ATTEMPTS] times. Success and a refusal clear
     * the pending edit; a failure does not.
     */
    private suspend fun flush(snapshot: AccountSnapshot): AccountSnapshot {
        var current = snapshot
        repeat(ATTEMPTS) {
            // Only fields whose pending value differs from the current server value are written.
            // Fields the server already matches are not resent.
            val unsent = pending.current().unsentAgainst(current.choices)
            if (unsent.isEmpty) {
                // Nothing differs, so the server already holds every pending value and all of them
                // can be cleared.
                pending.settle(pending.current())
                return current
            }
            when (val result = routes.write(unsent, current.revision, false)) {
                is AccountWrite.Written -> {
                    // Settle only what this write carried; newer pending edits stay for the
                    // next pass.
                    pending.settle(unsent)
                    return result.snapshot
                }
                is AccountWrite.Refused -> {
                    pending.settle(unsent)
                    return current
                }
                AccountWrite.Conflict -> {
                    // If the re-read fails, the stale snapshot is returned and the pending fields
                    // stay for the next sync.
                    val reread = routes.read() ?: return current
                    current = reread
                }
                AccountWrite.Failed -> return current
            }
        }
        // Reached after ATTEMPTS (2) conflicts in a row. The last re-read is returned and the
        // pending fields stay queued.
        return current
    }

    public companion object {
        public val FEATURE: ServerFeature = ServerFeature.AccountPreferences
        public const val TRANSFERRED_KEY: String = "lifeos.accountPreferences.transferred"
        private const val DONE = "1"

        /** Attempts at merge-then-CAS before deferring to the next sync. */
        private const val ATTEMPTS = 2
    }
}
