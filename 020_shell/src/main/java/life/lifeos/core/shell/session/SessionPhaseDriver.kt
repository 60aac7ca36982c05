/*
 * Runs session phase changes one at a time behind a mutex and publishes each handled phase through
 * the callback. A new sign-in ends any bound account, binds storage, restores snapshots, publishes
 * early, then begins. With no bound account, sign-out discards leftovers only when the signed-out
 * state is Confirmed.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.session.SignedOutState

class SessionPhaseDriver(
    private val steps: SessionSteps,
    private val logger: Logger,
    private val publish: (SessionPhase) -> Unit,
) {
    private val turn = Mutex()
    @Volatile
    var accountId: String? = null
        private set

    suspend fun handle(next: SessionPhase) = turn.withLock {
        when (next) {
            is SessionPhase.SignedIn -> signIn(next)
            SessionPhase.SignedOut -> signOut()
            SessionPhase.Restoring -> Unit
        }
        publish(next)
    }

    /**
     * Acts only when no account is bound, rerunning the leftover check.
     */
    suspend fun confirmSignOut() = turn.withLock {
        if (accountId == null) signOut()
    }

    private suspend fun signIn(next: SessionPhase.SignedIn) {
        val account = next.user.id
        // Repeating the bound account skips every step; handle still publishes once.
        if (accountId == account) return
        if (accountId != null) endCurrent()
        accountId = account
        attempt("bind_storage") { steps.bindStorage(account) }
        attempt("restore_snapshots") { steps.restoreSnapshots() }
        // Published before begin, so a new sign-in publishes this phase twice, here and again in
        // handle.
        publish(next)
        attempt("begin") { steps.begin(account) }
    }

    private suspend fun signOut() {
        // An active account is ended, and the leftover check is skipped.
        if (accountId != null) return endCurrent()
        when (steps.signedOutState()) {
            SignedOutState.Confirmed -> attempt("discard_leftovers") { steps.discardLeftovers() }
            SignedOutState.Unverified -> logger.warning(
                "orphaned_data_kept",
                mapOf("reason" to "session_unverified"),
            )
            SignedOutState.NotSignedOut -> logger.info(
                "orphaned_data_kept",
                mapOf("reason" to "phase_changed"),
            )
        }
    }

    private suspend fun endCurrent() {
        accountId = null
        attempt("end") { steps.end() }
    }

    private suspend fun attempt(name: String, step: suspend () -> Unit) {
        runIsolated(listOf(SessionStep(name, step)), logger)
    }
}
