/*
 * Drives the session phase state machine and the app's foreground and background transitions.
 * start launches two background jobs. One restores the session and reports whether it came back
 * signed in, then passes each session phase to SessionPhaseDriver, which publishes into phase. The
 * other retries an unverified restore on connection recovery. Both transitions check the driver's
 * account id and do account work only when it is set.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.calls.recoverCurrent
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.session.SessionPhase

/** Session phase state machine plus foreground/background transitions. */
class SessionLifecycle(
    private val services: AppServices,
    steps: SessionSteps,
    private val push: ShellPush,
    private val scopes: ShellScopes,
) {
    /**
     * Holds Restoring until the driver publishes its first phase.
     */
    private val mutablePhase = MutableStateFlow<SessionPhase>(SessionPhase.Restoring)
    private val driver = SessionPhaseDriver(
        steps = steps,
        logger = services.logger.child("session"),
        publish = { mutablePhase.value = it },
    )
    val phase: StateFlow<SessionPhase> = mutablePhase.asStateFlow()

    init {
        // Registered once, at construction, so presence is stopped with a hidden announcement
        // before any sign-out.
        services.beforeSignOut { services.presencePulse.stop(announcingHidden = true) }
    }

    fun start() {
        scopes.background.launch {
            services.session.restore()
            services.launchSession.restored(
                services.session.currentPhase() is SessionPhase.SignedIn,
            )
            // Restore and the launch report come first, so the driver sees no phase before the
            // launch session knows the restore result.
            services.session.phases().collect(driver::handle)
        }
        scopes.background.launch {
            // Retry an unverified restore on connection recovery while no account is active.
            RecoveryRestore(
                services.connectionRecovery.signals,
                { driver.accountId != null },
                ::retryRestore,
            ).follow()
        }
    }

    suspend fun enterForeground() {
        services.sync.window.follow(services.refreshClientConfig())
        // With no account id, the only steps are following the sync window and retrying the
        // restore.
        if (driver.accountId == null) {
            retryRestore()
            return
        }
        scopes.background.launch { services.features.refresh() }
        scopes.background.launch { services.sync.shelfSweep.runIfDue() }
        services.presencePulse.start()
        services.realtime.enterForeground()
        // The call runs on the main dispatcher, and push waits until it returns.
        withContext(scopes.mainDispatcher) { services.calls.recoverCurrent() }
        push.enterForeground()
        scopes.main.launch { services.aiConsent.refresh() }
    }

    internal suspend fun retryRestore() {
        if (!services.session.retryUnverifiedRestore()) return
        // Sign-out is confirmed only when retryUnverifiedRestore returns true.
        driver.confirmSignOut()
    }

    suspend fun enterBackground() {
        services.realtime.enterBackground()
        // Realtime goes to background even without an account. Presence is stopped only when an
        // account id is set.
        if (driver.accountId == null) return
        services.presencePulse.stop(announcingHidden = true)
    }
}
